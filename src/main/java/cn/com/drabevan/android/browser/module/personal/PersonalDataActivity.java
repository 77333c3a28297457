/*
 * Shows the logged-in account's avatar, display name, username and phone, and sends a tap on the
 * phone row either to confirming the existing number or to binding a new one. The views are looked
 * up once in findViewById, but their content is filled in onResume from the stored account.
 * Because of that, a number bound on another screen shows up on return. Without a stored login the
 * screen closes itself.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.common.CircularImage;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 个人资料：头像、昵称、账号、手机号（点击绑定或更换手机号）
 */
public class PersonalDataActivity extends BaseFragmentActivity implements View.OnClickListener {
	private CircularImage mHeadIV;
	private TextView mNicknameTV;
	private TextView mUsernameTV;
	private TextView mPhoneTV;
	private View mPhoneLayout;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.personal_data_activity);
	}

	@Override
	protected void findViewById() {
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getTitleTV().setText("个人资料");
		actionBar.getActionLeftIV().setText("返回");
		actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		actionBar.getActionRightIV().setVisibility(View.GONE);
		mHeadIV = (CircularImage) findViewById(R.id.personal_data_head);
		mNicknameTV = (TextView) findViewById(R.id.personal_data_nickname);
		mUsernameTV = (TextView) findViewById(R.id.personal_data_username);
		mPhoneTV = (TextView) findViewById(R.id.personal_data_phone);
		mPhoneLayout = findViewById(R.id.personal_data_phone_layout);
	}

	@Override
	protected void setListener() {
		actionBar.getActionLeftIV().setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the login was cleared while this screen was in the background, it finishes here
		// instead of showing old data.
		Account account = AccountUtils.getLoginAccount(this);
		if (!AccountUtils.isLogin(this) || account == null) {
			finish();
			return;
		}
		// Reset to the default head on every resume before the photo URL goes to the loader, so
		// the view starts from the placeholder each time.
		mHeadIV.setImageResource(R.drawable.personal_def_head);
		UniversalImageLoader.load(account.getPhotoUrl(), mHeadIV);
		mNicknameTV.setText(account.getDisplayName());
		mUsernameTV.setText(account.getUsername());
		// A null or empty mobile shows the unbound label; for example mobile "" displays 未绑定.
		mPhoneTV.setText(TextUtils.isEmpty(account.getMobile()) ? "未绑定" : account.getMobile());
		Mofang.onResume(this, "个人资料页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionLeftIV) {
			finish();
		} else if (v.getId() == R.id.personal_data_phone_layout) {
			// The stored account is read again at click time; a non-empty mobile leads to
			// confirming that number, while a missing account or an empty mobile both lead to
			// binding.
			Account account = AccountUtils.getLoginAccount(this);
			if (account != null && !TextUtils.isEmpty(account.getMobile())) {
				IntentUtils.startActivity(this, ConfirmPhoneActivity.class, null);
			} else {
				IntentUtils.startActivity(this, BindPhoneActivity.class, null);
			}
		}
	}
}
