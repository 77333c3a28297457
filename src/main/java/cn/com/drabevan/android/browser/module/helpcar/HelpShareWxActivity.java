/*
 * Acts as a share sheet for a vote. A share wrapper is built from the "voteId" and "text" Intent
 * extras. The friend and circle rows each leave the sheet, call the wrapper with 0 or 1, and log
 * an event. Cancel and the back key both finish and start ChooseHelpCarActivity through
 * IntentUtils.startActivitySingleTop.
 */
package cn.com.drabevan.android.browser.module.helpcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.MFSnsShareWrap;
import cn.com.fentara.android.browser.utils.ShareUtil;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;

/**
 * 帮我选车分享用的Activity
 */
public class HelpShareWxActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView tvShareCancel;
	private RelativeLayout reShareFriend;
	private RelativeLayout reShareCirFriend;
	/**
	 * Read from the "voteId" extra and passed to the wrapper as the share id.
	 */
	private String voteId; //投票的id也是分享的id
	private String text;
	private ShareUtil.WeixinShareClass weixinShareClass;
	MFSnsShareWrap mfSnsShareWrap = null;
	MFSnsShareContent content;
	MFSnsShareListener shareListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout id is looked up at runtime by type and name through MFSnsConfig, not through
		// R.
		setContentView(MFSnsConfig.getIdByReflection(this, "layout", "helpcar_share_wx"));
		context = this;
		voteId = getIntent().getStringExtra("voteId");
		text = getIntent().getStringExtra("text");

		content = (MFSnsShareContent)getIntent().getSerializableExtra("content");

		mfSnsShareWrap = new MFSnsShareWrap(context, "http://img.example/app/vote.png", text, " #"+context.getResources().getString(R.string.app_name_share)+"#", "最后我在这几款车之间纠结，到底买哪款呢？快来帮帮我！",voteId);

		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		reShareFriend = (RelativeLayout)findViewById(R.id.re_friend);
		reShareCirFriend = (RelativeLayout)findViewById(R.id.re_circlefriend);
		tvShareCancel = (TextView)findViewById(R.id.share_cancel);
		reShareFriend.setOnClickListener(this);
		reShareCirFriend.setOnClickListener(this);
		tvShareCancel.setOnClickListener(this);

		content = (MFSnsShareContent)getIntent().getSerializableExtra("content");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.re_friend:
				// finish only marks the activity as finishing, so the share call below still runs
				// after navigation starts.
				shareCancel();
				/*发消息给微信好友*/
				mfSnsShareWrap.WeiXinClick(0);
				com.velrelin.android.basic.Mofang.onEvent(context,"choice_car","发给微信好友");
				break;
			case R.id.re_circlefriend:
				shareCancel();
				/*发消息到朋友圈*/
				mfSnsShareWrap.WeiXinClick(1);
				com.velrelin.android.basic.Mofang.onEvent(context,"choice_car","发到朋友圈");
				break;
			case R.id.share_cancel://取消，并跳回帮我选车页
				shareCancel();
				break;
			default:
				break;
		}

	}

	private void shareCancel(){
		HelpShareWxActivity.this.finish();
		Intent intent = new Intent();
		intent.setClass(context, ChooseHelpCarActivity.class);
		IntentUtils.startActivitySingleTop(context, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of back is handled, and returning true consumes it so the
		// default back behaviour does not run. Repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {//返回键位
			HelpShareWxActivity.this.finish();
			Intent intent = new Intent();
			intent.setClass(context, ChooseHelpCarActivity.class);
			IntentUtils.startActivitySingleTop(context, intent);
			return true;
		} else {
			return  super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
