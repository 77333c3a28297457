/*
 * Shows the comment list by hosting a CommentsFragment in the contentLL container. The fragment
 * gets the launch intent's extras as its arguments. The action bar gets a title, a left return
 * button that finishes the activity, and a right switch. Back presses go to the fragment first,
 * and each switch change is forwarded to the fragment's callBack.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

import com.velrelin.android.basic.Mofang;

public class CommentsActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener{
	private CommentsFragment fragment;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pcautobuy_comments_activity_layout);
		// An empty Bundle stands in for missing extras, so the fragment always receives non-null
		// arguments.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			bundle = new Bundle();
		fragment = (CommentsFragment) Fragment.instantiate(this,
				CommentsFragment.class.getName(), bundle);
		// commitAllowingStateLoss commits even after the activity's state has been saved instead
		// of throwing, so this fragment change can be lost if state is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentLL, fragment).commitAllowingStateLoss();
		this.actionBar.getTitleTV().setText(R.string.comment_txt);
		this.actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		this.actionBar.getActionLeftIV().setText(R.string.return_text);
		this.actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		this.actionBar.getActionLeftIV().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentsActivity.this.finish();
					}
				});
		// The switch is unchecked before this activity becomes its listener, so this initial
		// setting never reaches fragment.callBack.
		this.actionBar.getActionRightSwitch().setChecked(false);
		this.actionBar.getActionRightSwitch().setOnCheckedChangeListener(this);
		this.actionBar.getActionRightSwitch().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void findViewById() {}
	@Override
	protected void setListener() {}
	@Override
	protected void init() {}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(this, "评论");
	}
	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// A true result from backPressed means the fragment handled the press, and the activity
		// then stays open.
		boolean back = false;
		if (fragment != null)
			back =  fragment.backPressed();
		if (!back)
			super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switch changes made before the fragment exists are dropped.
		if ( fragment != null)
			fragment.callBack(isChecked);
	}


}
