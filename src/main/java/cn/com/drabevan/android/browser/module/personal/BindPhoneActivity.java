/*
 * Hosts the phone-binding screen by setting the layout and placing a BindPhoneFragment into its
 * content area. The title says bind or change depending on whether the logged-in account already
 * has a mobile number, and the left action-bar button closes the activity.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView mTitleTV;
	private Button mTopLeftBtn;
	private BindPhoneFragment fragment;
	@Override
	protected void findViewById() {
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setText("返回");
		//设置标题
		mTitleTV = (TextView)findViewById(R.id.titleTV);
		//获取用户信息
		Account account = AccountUtils.getLoginAccount(mContext);
		// An empty or null mobile means no number is bound yet, so the title offers binding
		// instead of changing.
		if(TextUtils.isEmpty(account.getMobile())){
			mTitleTV.setText("绑定手机号");
		}else{
			mTitleTV.setText("更换手机号");
		}
		//左侧
		mTopLeftBtn  = (Button)findViewById(R.id.actionLeftIV);
		mTopLeftBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_phone);
		// The fragment is created with no arguments because it reads its session from AccountUtils
		// itself.
		fragment = (BindPhoneFragment) Fragment.instantiate(getApplicationContext(), BindPhoneFragment.class.getName(),null);
		// commitAllowingStateLoss lets the replace go through even after state was saved, so it
		// can be lost on restore.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.contentLL, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void setListener() {
		actionBar.getActionLeftIV().setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left action-bar button gets this listener in setListener, so this is the one
		// case that acts.
		case R.id.actionLeftIV:
			finish();
			break;

		default:
			break;
		}
		
	}
	
}
