/*
 * Screen that hosts an InfoArticleFragment under a white action bar. loadViewLayout reads the
 * intent extras and installs the fragment. The left action closes the screen, and the right action
 * asks the fragment to share. getTerminal reads id and type from that fragment. Resume and pause
 * are reported to Mofang with this page's label.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

import com.velrelin.android.basic.Mofang;

public class InfoArticleActivity extends BaseFragmentActivity {

	private boolean isRead;

	protected String id;

	protected int mArticleType = 0;// 所要用到的参数

	protected Terminal terminal;
	private InfoArticleFragment fragment;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pcautobuy_comments_activity_layout);
		// When key_bean is missing, the plain id extra is read instead. Only the terminal goes
		// into the fragment's arguments, so that fragment receives null in this case. id and
		// mArticleType stay on the activity as protected fields.
		terminal = (Terminal) getIntent().getSerializableExtra("key_bean");
		if(terminal == null){
			id = getIntent().getStringExtra("id");
		}
		mArticleType = getIntent().getIntExtra("key_type",0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_bean",terminal);
		fragment = (InfoArticleFragment) Fragment.instantiate(getApplicationContext(),InfoArticleFragment.class.getName(),bundle);
		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the risk of the transaction being lost if the activity is later restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.contentLL,fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
	}
	
	@Override
	protected void findViewById() {
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		
		actionBar.getTitleTV().setText("");
		actionBar.getActionLeftIV().setText(R.string.return_text);
		actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoArticleActivity.this.finish();
			}
		});
		actionBar.getActionRightIV().setVisibility(View.VISIBLE);
		actionBar.getActionRightIV().setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.app_share_icon_dark);
		// setCompoundDrawables uses the drawable's bounds as given. Without these bounds the share
		// icon would have zero size and not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		actionBar.getActionRightIV().setCompoundDrawables(null, null, drawable, null);

	}

	@Override
	protected void setListener() {
		actionBar.getActionRightIV().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare();
			}
		});
	}

	@Override
	protected void init() {
	}
	/******************************************** 初始化显示对象 **************************************/

	private void initView() {

	}

	/********************************* 生命周期重写 *****************************************************/
	@Override
	public void onResume() {
		super.onResume();
		// Each onResume report is paired with the Mofang.onPause call in onPause.
		Mofang.onResume(this,"资讯文章页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/************************************** 逻辑 **********************************************/
	private void onShare() {
		// The null check keeps a share tap from failing if the fragment was not created.
		if (fragment != null) {
			fragment.gotoShareActivity();
		}
	}

	private void onCollect(ImageView collect) {
		if (collect != null) {
			collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	protected void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public Terminal getTerminal(){
		// Each call to the returned Terminal queries the fragment at that moment, so values
		// reflect its current state. The fragment must already have been set by loadViewLayout.
		return new Terminal() {
			@Override
			public String getTerminalId() {
				return fragment.getTerminalId();
			}
			@Override
			public int getTerminalType() {
				return fragment.getTerminaType();
			}
		};
	}
}
