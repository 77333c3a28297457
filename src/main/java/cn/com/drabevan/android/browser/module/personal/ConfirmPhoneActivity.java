/*
 * Shows the logged-in account's mobile number and a button that opens BindPhoneActivity to change
 * it. onResume reads the number again, so a change saved there shows up on return. It also closes
 * the screen once the user is no longer logged in.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.fentara.android.browser.utils.IntentUtils;

/**
 * 确认手机号
 */
public class ConfirmPhoneActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView mTitleTV;
	private Button mTopLeftBtn;
	private TextView mPhoneNum;
	private Button mChangePhone;
	@Override
	protected void findViewById() {
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setText("返回");
		//设置标题
		mTitleTV = (TextView)findViewById(R.id.titleTV);
		mTitleTV.setText("确认手机号");
		//左侧
		mTopLeftBtn  = (Button)findViewById(R.id.actionLeftIV);
		mTopLeftBtn.setVisibility(View.VISIBLE);
		mPhoneNum = (TextView) this.findViewById(R.id.phone_num);
		mChangePhone = (Button)this.findViewById(R.id.change_phone);
		// Fills in the number on first lookup; onResume repeats this so the text stays current
		// after returning.
		mPhoneNum.setText("您的手机号："+AccountUtils.getLoginAccount(this).getMobile());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a login there is no account number to show, so the screen closes instead.
		if (AccountUtils.isLogin(this)) {
			mPhoneNum.setText("您的手机号："+AccountUtils.getLoginAccount(this).getMobile());
		} else {
			finish();
		}
		
	}


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_confirm_phone);
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void setListener() {
		actionBar.getActionLeftIV().setOnClickListener(this);
		// The right action-bar item is only disabled here and gets no click listener.
		actionBar.getActionRightIV().setEnabled(false);
		mChangePhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_phone:
			// No extras are passed, because BindPhoneActivity picks its title from the saved
			// account.
			IntentUtils.startActivity(this, BindPhoneActivity.class,null);
			break;
		case R.id.actionLeftIV:
			finish();
			break;
		default:
			break;
		}
		
	}
	
}
