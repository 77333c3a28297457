/*
 * Runs the phone-and-password login screen and a WeChat login that both end in the one shared
 * loginResult callback. Text watchers keep the phone number shown as 3-4-rest groups joined by
 * hyphens. They enable the login button only while the number passes TextUtils.isMobileNumber and
 * the password is longer than seven characters. Every route that sends the number strips the
 * hyphens first. When a login fails with error code 4, the screen fetches an image captcha and
 * keeps its cookie in captchaCookie. A reused CaptchaDialog then retries through loginWithCaptcha
 * and reports back to the same callback.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.common.CaptchaDialog;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.password.PasswordFindBackActivity;
import cn.com.drabevan.android.browser.module.register.RegisterActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.TextUtils;
import cn.com.drabevan.android.browser.rongim.RongImManager;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText etAccount, etPassword;
	private ImageView ivClearAccount, ivClearPassword;
	private CheckBox cbPswVisitable, cbAgreeService;
	private TextView tvTip, tvAgreeService;
	private Button btnLogin;
	private RelativeLayout rlResultTip;
	/**
	 * Validity flags for the two fields, each updated by its own watcher. The login button is
	 * enabled only when both are true.
	 */
	private boolean isMobileNum, isPassword;
	private View rootView;
	private boolean fromBindPhone;
	private ProgressBar progressBar;
	private InputMethodManager inputManager;
	/**
	 * Digit count (hyphens ignored) recorded just before an account edit, so afterTextChanged can
	 * tell whether any digits changed.
	 */
	private int lastLen;
	/**
	 * Cookie from the latest captcha fetch, sent with the captcha answer so it can be matched to
	 * the image.
	 */
	private String captchaCookie;
	/**
	 * Created on the first error code 4, then re-shown and cleared on later ones instead of being
	 * built again.
	 */
	private CaptchaDialog dialog;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
	}

	private void initWechatApi() {
		final IWXAPI api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		if (!api.isWXAppInstalled()) {
			// Hides the whole third-party login row when the WeChat app is not installed.
			$(R.id.rl_third_login).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the focusability that onTouchEvent gives the root view, so the keyboard opened
		// below goes to an input field.
		rootView.setFocusable(false);
		rootView.setFocusableInTouchMode(false);
		// 打开输入法
		SoftInputUtils.openSoftInput(this);
		Mofang.onResume(this, "登录页");
	}

	private TextWatcher accountTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Hyphens are excluded so that inserting or removing separators alone does not count
			// as a change.
			lastLen = s.toString().replace("-", "").length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			isMobileNum = TextUtils.isMobileNumber(s.toString()
					.replace("-", ""));
			ivClearAccount.setVisibility(s.length() == 0 ? View.INVISIBLE
					: View.VISIBLE);
			// Runs on every edit so the button tracks the latest state of both fields.
			btnLogin.setEnabled(isMobileNum && isPassword);
			// 添加分隔符
			Log.e("lcn","afterTextChanged");
			int len = s.toString().replace("-", "").length();
			// formatNumber replaces the whole text, which fires this watcher again. On that second
			// pass the digit count is unchanged, so formatting stops instead of looping. Deleting
			// only a hyphen also leaves the count unchanged, so the text is not regrouped then.
			if (len != lastLen) {
				formatNumber(s);
			}
		}
	};

	private TextWatcher pswTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Length is the only password rule: eight or more characters count as valid.
			isPassword = s.length() > 7;
			ivClearPassword.setVisibility(s.length() == 0 ? View.INVISIBLE
					: View.VISIBLE);
			cbPswVisitable
					.setVisibility(s.length() == 0 ? View.INVISIBLE
							: View.VISIBLE);
			btnLogin.setEnabled(isMobileNum && isPassword);
		}
	};

	private void setText() {
		SpannableString spannableString = new SpannableString("我同意“太平洋网络服务条款及使用协议”");
		// Colours characters 3 up to 19 (end exclusive), which runs from the opening quote mark
		// through the closing one.
		spannableString.setSpan(new ForegroundColorSpan(
				0xFFF12F49), 3, 19,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreeService.setText(spannableString);
	}

	@Override
	protected void findViewById() {
		etAccount = $(R.id.et_input_account);
		etPassword = $(R.id.et_input_password);
		ivClearAccount = $(R.id.iv_clear_account);
		ivClearPassword = $(R.id.iv_clear_password);
		cbPswVisitable = $(R.id.cb_password_visitable);
		btnLogin = $(R.id.btn_login);
		tvAgreeService = $(R.id.tv_agree_pcservice);
		cbAgreeService = $(R.id.cb_agree_pcservice);
		rlResultTip = $(R.id.id_result_ll);
		tvTip = $(R.id.tv_result_tip);
		progressBar = $(R.id.app_progressbar);
		rootView = $(R.id.root_view);
		Intent intent = getIntent();
		if (intent != null) {
			String number = intent.getStringExtra("number");
			fromBindPhone = intent.getBooleanExtra("bindPhone", false);
			if (!android.text.TextUtils.isEmpty(number)) {
				// A number passed in by the caller is grouped directly and marked valid without
				// running isMobileNumber on it.
				etAccount.setText(number);
				formatNumber(etAccount.getText());
				isMobileNum = true;
			}
		}
	}

	@Override
	protected void setListener() {
		etAccount.addTextChangedListener(accountTextWatcher);
		etAccount.setOnFocusChangeListener(actFocusChangeListener);
		ivClearAccount.setOnClickListener(this);
		etPassword.addTextChangedListener(pswTextWatcher);
		etPassword.setOnFocusChangeListener(pswFocusChangeListener);
		ivClearPassword.setOnClickListener(this);
		cbPswVisitable.setOnCheckedChangeListener(mOnCheckedChangeListener);
		$(R.id.iv_app_back).setOnClickListener(this);
		$(R.id.tv_register).setOnClickListener(this);
		$(R.id.tv_forget_password).setOnClickListener(this);
		$(R.id.iv_wechat_login).setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvAgreeService.setOnClickListener(this);
	}

	@Override
	protected void init() {
		setText();
		initWechatApi();
	}

	/**
	 * Strips hyphens and regroups the digits. For example, "13812345678" becomes "138-1234-5678"
	 * and "13812" becomes "138-12". With three digits or fewer the text is left as it is.
	 */
	private void formatNumber(Editable s) {
		String open_number = s.toString().replace("-", "");
		int len = open_number.length();
		if (len > 7) {
			open_number = open_number.substring(0, 3) + "-"
					+ open_number.substring(3, 7) + "-"
					+ open_number.substring(7);
			s.replace(0, s.length(), open_number);
		} else if (len > 3) {
			open_number = open_number.substring(0, 3) + "-"
					+ open_number.substring(3);
			s.replace(0, s.length(), open_number);
		}
	}

	private <T extends View> T $(int id) {
		// Unchecked cast: a view of the wrong type fails with ClassCastException where the result
		// is assigned.
		return (T) findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_app_back: // 后退
			onBackPressed();
			break;
		case R.id.tv_register: // 跳转注册页面
			jumpToRegister();
			break;
		case R.id.iv_clear_account: // 清空用户名
			etAccount.setText("");
			break;
		case R.id.iv_clear_password: // 清空密码
			etPassword.setText("");
			break;
		case R.id.btn_login: // 登录
			login();
			break;
		case R.id.tv_agree_pcservice: // 太平洋服务条款
			jumpToPcService();
			break;
		case R.id.tv_forget_password: // 忘记密码
			jumpToFindBackPassword();
			break;
		case R.id.iv_wechat_login: // 微信
			wechatLogin();
			break;
		default:
			break;
		}
	}

	// 微信登录
	private void wechatLogin() {
		progressBar.setVisibility(View.VISIBLE);
		// If the SNS SDK already holds an authorization, its stored user is bound directly.
		// Otherwise the SSO flow runs first, and its success callback binds the user it returns.
		if (MFSnsUtil.isAuthorized(this, 5)) {
			MFSnsUser wxUser = MFSnsUtil.getOpenUser(this, 5);
			if (wxUser != null) {
				AccountUtils.checkBind(this, wxUser, 4, loginResult);
			}
		} else {
			MFSnsAuthListener mWXAuthListener = new MFSnsAuthListener() {

				@Override
				public void onSucceeded(Context context, MFSnsUser mUser) {
					Log.e("LoginActivity", "weixin onSucceeded");
						AccountUtils.checkBind(LoginActivity.this, mUser, 4,
								loginResult);
				}

				@Override
				public void onFail(Context context, String errMessage) {
					Log.e("LoginActivity", "weixin onFail " + errMessage);
					// Failure only hides the spinner, leaving the user on this screen.
					progressBar.setVisibility(View.GONE);
				}
			};
			MFSnsSSOLogin mn = MFSnsSSOLogin.getInstance();
			mn.SSOLogin(this, 5, mWXAuthListener);
			Log.e("LoginActivity", "wechatLogin");
		}
	}

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				etPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				etPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			CharSequence text = etPassword.getText();
			if (text != null) {
				Spannable spanText = (Spannable) text;
				// Moves the cursor to the end of the password after the show/hide transformation
				// is swapped.
				Selection.setSelection(spanText, text.length());
			}
		}
	};

	private View.OnFocusChangeListener pswFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean isFocus) {
			if (isFocus) {
				ivClearPassword
						.setVisibility(etPassword.getText().length() == 0 ? View.INVISIBLE
								: View.VISIBLE);
				cbPswVisitable
						.setVisibility(etPassword.getText().length() == 0 ? View.INVISIBLE
								: View.VISIBLE);
			} else {
				ivClearPassword.setVisibility(View.INVISIBLE);
				cbPswVisitable.setVisibility(View.INVISIBLE);
				// Leaving the password field with text that is too short shows the format warning.
				// An empty field stays silent.
				if(!isPassword && etPassword.length() > 0){
					showToast("密码格式错误，请重新输入密码");
				}
			}
		}
	};

	private View.OnFocusChangeListener actFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean isFocus) {
			if (isFocus) {
				ivClearAccount
						.setVisibility(etAccount.getText().length() == 0 ? View.INVISIBLE
								: View.VISIBLE);
			} else {
				ivClearAccount.setVisibility(View.INVISIBLE);
				// Same rule for the account field: text that fails the mobile-number check
				// triggers the warning.
				if(!isMobileNum && etAccount.length() > 0){
					showToast("手机号码错误，请输入有效的手机号码");
				}
			}
		}
	};

	/**
	 * 显示提醒消息
	 * 
	 * @param tip
	 *            提醒内容
	 */
	private void showToast(String tip) {
		tvTip.setText(tip);
		ToastAnimation mAnimation = new ToastAnimation();
		// The tip banner is driven by a ToastAnimation over 3000 ms instead of a system Toast.
		mAnimation.setDuration(3000);
		rlResultTip.startAnimation(mAnimation);
	}

	private void jumpToFindBackPassword() {
		Intent intent = new Intent(this, PasswordFindBackActivity.class);
		// Passes the displayed text, hyphens included, to the password recovery screen.
		intent.putExtra("phone", etAccount.getText().toString());
		startActivityForResult(intent, 2);

	}

	private void jumpToRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, 1);
	}

	private void jumpToPcService() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "太平洋网络服务条款");
		intent.putExtra("url", HttpURLs.PCONLINE_SERVICE);
		startActivity(intent);
		Mofang.onResume(this, "太平洋网络服务条款");
	}

	private void login() {
		progressBar.setVisibility(View.VISIBLE);
		SoftInputUtils.closedSoftInput(this);
		// The agreement checkbox must be ticked. Otherwise the spinner shown just above is hidden
		// again and no request is made.
		if (!cbAgreeService.isChecked()) {
			ToastUtils.show(this, "请先勾选我同意太平洋服务条款及使用协议", Toast.LENGTH_SHORT);
			progressBar.setVisibility(View.GONE);
			return;
		} else {
			// Hyphens are removed from the number and surrounding spaces from the password before
			// the request.
			String username = etAccount.getText().toString().replace("-", "");
			String password = etPassword.getText().toString().trim();
			AccountUtils.login(this, username, password, loginResult);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch that reaches the activity makes the root view focusable and closes the
			// keyboard.
			rootView.setFocusable(true);
			rootView.setFocusableInTouchMode(true);
			SoftInputUtils.closedSoftInput(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Swaps in custom exit animations after the default back handling.
		overridePendingTransition(R.anim.sham_translate, R.anim.bottom_fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so the register screen (request 1) and the recovery
		// screen (request 2) can both return credentials for an automatic login.
		if (resultCode == 100) {
			String username = data.getStringExtra("account");
			String password = data.getStringExtra("password");
			progressBar.setVisibility(View.VISIBLE);
			AccountUtils.login(this, username, password, loginResult);
		}
	}

	private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

		@Override
		public void onSuccess(Account account) {

			// When the screen was opened with the bindPhone flag, the existing RongIm session is
			// logged out before reconnecting.
			if(fromBindPhone){
				RongImManager.getInstants().logout();
			}
			RongImManager.getInstants().connect();
			Mofang.onEvent(LoginActivity.this, "login", "登录成功");
			Log.e("LoginActivity", "onSuccess account->" + account);
			// UI changes are posted to the main thread because this callback may arrive on another
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					if (dialog != null) {
						dialog.dismiss();
					}
					ToastUtils.show(LoginActivity.this, "登录成功");

				}
			});
			// 跳转到绑定手机号
			if (android.text.TextUtils.isEmpty(account.getMobile())) {
				IntentUtils.startActivity(LoginActivity.this,
						BindPhoneActivity.class, null);
			}
			finish();
		}

		@Override
		public void onFailure(final int errorCode, final String errorMessage) {
			Mofang.onEvent(LoginActivity.this, "login", "登录失败");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					// Error code 4 leads to the captcha flow. Any other code dismisses a captcha
					// dialog that may be open.
					if (errorCode == 4) {
						// 获取验证码
						PersonalBiz.getImageCaptcha(captchaListener);
						if (dialog == null) {
							dialog = DialogUtils.showCaptchaDialog(
									LoginActivity.this,
									new CaptchaDialog.OnClickEvent() {
										@Override
										public void onSubmitClick() {
											String username = etAccount
													.getText().toString()
													.replace("-", "");
											String password = etPassword.getText().toString();
											// Reads the shared field, which already holds the
											// dialog by the time submit can be clicked.
											String captcha = dialog.getCaptcha();
											if (captcha != null
													&& !"".equals(captcha)) {
												// The dialog closes before the retry, so a further
												// code 4 failure re-shows it with cleared input.
												dialog.dismiss();
												AccountUtils.loginWithCaptcha(
														LoginActivity.this,
														username,
														password,
														captcha,
														captchaCookie,
														loginResult);
												progressBar
														.setVisibility(View.VISIBLE);
											} else {
												ToastUtils.show(
														LoginActivity.this,
														"请输入验证码");
											}

										}
										@Override
										public void onCaptchaClick() {
											// Tapping the image requests a new captcha, which
											// replaces both the bitmap and captchaCookie.
											PersonalBiz.getImageCaptcha(captchaListener);
										}
									});
						} else {
							dialog.show();
							dialog.clearCaptchaEdit();
						}
						SoftInputUtils.openSoftInput(LoginActivity.this);
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					// The server's error message is shown for every failure, captcha case
					// included.
					ToastUtils.show(LoginActivity.this, errorMessage);
					Log.e("LoginActivity", "onFailure errorCode->" + errorCode
							+ ",errorMessage->" + errorMessage);
				}
			});
		}
	};

	private PersonalBiz.LoadCaptchaListener captchaListener = new PersonalBiz.LoadCaptchaListener() {

		@Override
		public void onSuccess(String captchaCookies, final Bitmap captcha) {
			// The cookie is stored right away, before the UI post, so a submit can use it even if
			// the image is still being set.
			captchaCookie = captchaCookies;
			Log.e("LoginActivity", "captchaCookie received");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// If no dialog exists yet, the bitmap is dropped. The cookie is still kept.
					if (dialog != null) {
						dialog.setCaptcha(captcha);
					}
				}
			});
		}

		@Override
		public void onFailure() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows the failure drawable in place of a captcha image.
					dialog.setCaptcha(R.drawable.captcha_fail);
					ToastUtils.show(LoginActivity.this, "获取验证码失败");
				}
			});

		}
	};

}
