/*
 * Runs the first step of password recovery, where the user enters a phone number and passes an
 * image captcha. A text watcher strips dashes, validates the number, and regroups it as 3-4-rest
 * digits. The commit button is enabled only once the number is valid and the inline captcha has
 * been passed. Submitting calls PersonalBiz.findBackPassword with the dash-free account and
 * imageCookie. When the server asks for a captcha again, a dialog collects it, and secondSend
 * resubmits with the saved token and captchaCookie. Both success paths open PasswordResetActivity,
 * and a result code of 10 from that screen is passed back to this screen's caller.
 */
package cn.com.drabevan.android.browser.module.password;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.CaptchaDialog;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.personal.PersonalBiz;
import cn.com.drabevan.android.browser.module.personal.ToastAnimation;
import cn.com.drabevan.android.browser.module.utils.TextUtils;
import cn.com.drabevan.android.browser.widget.ImageCaptchaView;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import org.json.JSONObject;

public class PasswordFindBackActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etPhone;
	private Button btnCommit;
	private ImageView ivClearPhone;

	private String token;
	/**
	 * Recomputed from the dash-free text on every edit; it gates the commit button in both the
	 * watcher and imageListener, and drives the focus-loss warning.
	 */
	private boolean isMoblieCorrect;
	/**
	 * Set when the inline captcha check passes and sent with the first request; nothing here
	 * clears it, so it stays until a later passed check replaces it.
	 */
	private String imageCookie;
	/**
	 * Cookie from the latest dialog captcha load; secondSend pairs it with the typed dialog text,
	 * so it must match the image currently shown.
	 */
	private String captchaCookie;
	private String account;

	private CaptchaDialog dialog;
	private RelativeLayout rlResult;
	private TextView tvResult;
	private View rootView;
	private ImageCaptchaView imageCaptchaView;
	/**
	 * Digit count before the current edit; afterTextChanged compares it to skip formatting when no
	 * digit changed.
	 */
	private int lastLen;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_password_find_back);
	}

	@Override
	protected void findViewById() {

		etPhone = (EditText) findViewById(R.id.et_input_account);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		ivClearPhone = (ImageView) findViewById(R.id.iv_clear_account);
		rlResult = (RelativeLayout) findViewById(R.id.id_result_ll);
		tvResult = (TextView) findViewById(R.id.tv_result_tip);
		rootView = findViewById(R.id.root_view);

		imageCaptchaView = (ImageCaptchaView) findViewById(R.id.image_captcha);
		imageCaptchaView.setFullMode();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.iv_app_back).setOnClickListener(this);

		ivClearPhone.setOnClickListener(this);
		etPhone.addTextChangedListener(phoneTextWatcher);
		etPhone.setOnFocusChangeListener(phoneFocusListener);

		btnCommit.setOnClickListener(this);
		imageCaptchaView.setCaptchaListener(imageListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetches a fresh inline captcha each time the screen becomes visible, including on return
		// from the reset screen.
		imageCaptchaView.getCaptcha();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the root from holding focus so the keyboard opens for the input; onTouchEvent
		// makes it focusable again.
		rootView.setFocusable(false);
		rootView.setFocusableInTouchMode(false);
		SoftInputUtils.openSoftInput(this);
		Mofang.onResume(this, "密码找回");
	}

	@Override
	protected void init() {
		setText();
	}

	private void setText() {
		// Setting the text runs phoneTextWatcher, so a prefilled number is validated and grouped
		// with dashes at once.
		String phone = getIntent().getStringExtra("phone");
		if (phone != null && !"".equals(phone)) {
			etPhone.setText(phone);
			etPhone.setSelection(phone.length());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_app_back:
			onBackPressed();
			break;
		case R.id.iv_clear_account:
			// Clearing runs the watcher, which hides the clear icon and disables commit.
			etPhone.setText("");
			break;
		case R.id.btn_commit:
			if(!NetworkUtils.isNetworkAvailable(this)){
				ToastUtils.show(this, "网络异常");
				return;
			}
			// 点击提交按钮，提交手机号码
			account = etPhone.getText().toString().replace("-", "");
			PersonalBiz.findBackPassword(account, imageCookie,
					new PersonalBiz.CallBack() {
						@Override
						public void onSuccess(int status, JSONObject jsonObj) {
							String message = jsonObj.optString("desc");
							switch (status) {
							case 10:// 发送短信成功
								Mofang.onEvent(PasswordFindBackActivity.this, "password_recovery", "密码找回_提交手机号码成功");
								String mobileToken = jsonObj.optString("mobileToken");
								String mobile = jsonObj.optString("mobile");
								Intent intent = new Intent(
										PasswordFindBackActivity.this,
										PasswordResetActivity.class);
								intent.putExtra("mobileToken", mobileToken);
								intent.putExtra("mobile", mobile);
								// Request code 1; the reply is handled in onActivityResult by
								// result code only.
								startActivityForResult(intent, 1);
								break;
							case 8:// 需要图形验证码验证
								token = jsonObj.optString("token");// 必须参数，后续二次发送必须携带
								// Loads the dialog image asynchronously through
								// dialogCaptchaListener, which also stores captchaCookie.
								PersonalBiz
										.getImageCaptcha(dialogCaptchaListener);
								SoftInputUtils.openSoftInput(PasswordFindBackActivity.this);
								// The dialog is built once and reused; later rounds reshow it and
								// clear the previous entry.
								if (dialog == null) {// 弹出输入图形验证码弹窗
									dialog = DialogUtils.showCaptchaDialog(PasswordFindBackActivity.this,
											new CaptchaDialog.OnClickEvent() {
												@Override
												public void onCaptchaClick() {
													PersonalBiz
															.getImageCaptcha(dialogCaptchaListener);// 获取图形验证码
												}

												@Override
												public void onSubmitClick() {
													// 二次发送短信
													String pw = dialog
															.getCaptcha();
													if (pw == null
															|| "".equals(pw)) {
														ToastUtils.show(
																PasswordFindBackActivity.this,
																"请输入验证码");
													} else {
														secondSend(token,
																pw,captchaCookie);
													}
												}
											});
								} else {
									dialog.show();
									dialog.clearCaptchaEdit();
								}
								break;
							case -1:// 手机号格式错误
								Mofang.onEvent(PasswordFindBackActivity.this, "password_recovery", "密码找回_提交手机号码失败");
								showToast("请输入有效的手机号码");
								imageCaptchaView.getCaptcha();
								// Commit stays off until a new inline check passes, or until an
								// edit while imageCookie is still set from an earlier pass.
								btnCommit.setEnabled(false);
								break;
							default:
								Mofang.onEvent(PasswordFindBackActivity.this, "password_recovery", "密码找回_提交手机号码失败");
								showToast(message);
								imageCaptchaView.getCaptcha();
								btnCommit.setEnabled(false);
								break;
							}
						}

						@Override
						public void onFailure(String errorMsg) {
							ToastUtils.show(PasswordFindBackActivity.this,
									"网络异常");
						}
					});

			break;
		}
	}

	private ImageCaptchaView.CaptchaListener imageListener = new ImageCaptchaView.CaptchaListener() {
		@Override
		public void onCheck(boolean right, String cookie) {
			// Failed checks change nothing: the button state and imageCookie keep their previous
			// values.
			if (right) {
				// A passed captcha enables commit only if the current number is also valid.
				btnCommit.setEnabled(isMoblieCorrect);
				imageCookie = cookie;
			}
		}

		@Override
		public void onClose() {

		}

		@Override
		public void onException(String message) {
			ToastUtils.show(PasswordFindBackActivity.this, message);
		}
	};

	/**
	 * Resubmits with the status-8 token, the typed captcha and the dialog's cookie. Code 10
	 * repeats the first path but also dismisses the dialog and hides the keyboard. Codes -5, -3
	 * and 13 reload the dialog image and keep the dialog open. Any other code only shows a toast.
	 */
	private void secondSend(String token, String pw, String cookie) {
		PersonalBiz.findBackPassword2(token, pw, cookie, new PersonalBiz.CallBack() {
			@Override
			public void onSuccess(int code, JSONObject jsonObject) {
				String message = jsonObject.optString("desc");
				switch (code) {
				case 10:// 发送短信成功
					if (dialog != null) {
						dialog.dismiss();
					}
					SoftInputUtils.closedSoftInput(PasswordFindBackActivity.this);
					Mofang.onEvent(PasswordFindBackActivity.this, "password_recovery", "密码找回_提交手机号码成功");
					// This local shadows the token field, which keeps the value from the status-8
					// response.
					String token = jsonObject.optString("mobileToken");
					String mobile = jsonObject.optString("mobile");
					Intent intent = new Intent(PasswordFindBackActivity.this,
							PasswordResetActivity.class);
					intent.putExtra("mobileToken", token);
					intent.putExtra("mobile", mobile);
					startActivityForResult(intent, 1);
					break;
				case -5:
				case -3:
				case 13:// 验证码出错时重新获取图形验证码
					ToastUtils.show(PasswordFindBackActivity.this, message);
					PersonalBiz.getImageCaptcha(dialogCaptchaListener);
					break;
				default:
					Mofang.onEvent(PasswordFindBackActivity.this, "password_recovery", "密码找回_提交手机号码失败");
					ToastUtils.show(PasswordFindBackActivity.this, message);
					break;
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				ToastUtils.show(PasswordFindBackActivity.this, "网络异常");
			}
		});
	}

	private PersonalBiz.LoadCaptchaListener dialogCaptchaListener = new PersonalBiz.LoadCaptchaListener() {
		@Override
		public void onSuccess(final String captchaCookies, final Bitmap bitmap) {
			// The cookie is stored at once, while the bitmap is applied through runOnUiThread
			// because it touches the dialog view.
			captchaCookie = captchaCookies;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setCaptcha(bitmap);
				}
			});
		}

		@Override
		public void onFailure() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtils.show(PasswordFindBackActivity.this, "获取验证码失败");
				}
			});
		}
	};

	/**
	 * 当获得焦点时显示清除按钮，并且判断手机号是否正确
	 */
	View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus hides the clear icon and warns only for non-empty input that fails
			// validation; empty input passes silently.
			if (!hasFocus) {// 没有焦点
				ivClearPhone.setVisibility(View.GONE);
				if (!isMoblieCorrect) {
					if(etPhone.length()>0){
						showToast("手机号码错误，请输入有效的手机号码");
					}
				}
			} else {
				ivClearPhone
						.setVisibility(etPhone.getText().length() > 0 ? View.VISIBLE
								: View.GONE);
			}
		}
	};

	/**
	 * 判断手机号是否正确并且显示隐藏清除按钮
	 */
	private TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Counting without dashes means inserting or removing a dash alone leaves the count
			// unchanged.
			lastLen = s.toString().replace("-", "").length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// INVISIBLE keeps the icon's layout space, while the focus listener uses GONE.
			ivClearPhone.setVisibility(editable.length() == 0 ? View.INVISIBLE : View.VISIBLE);// 显示清除按钮
			isMoblieCorrect = TextUtils.isMobileNumber(editable.toString()
					.replace("-", ""));
			if(isMoblieCorrect&& !android.text.TextUtils.isEmpty(imageCookie)){
				btnCommit.setEnabled(true);
			}else{
				btnCommit.setEnabled(false);
			}
			
			Log.e("lcn", "afterTextChanged");
			int len = editable.toString().replace("-", "").length();
			// editable.replace inside formatNumber runs the watcher again, but the digit count
			// matches lastLen then, so formatting does not loop. For example, typing the fourth
			// digit of "1381" changes the count from 3 to 4, which gives "138-1".
			if (len != lastLen) {
				formatNumber(editable);
			}
		}
	};

	/*
	 * 格式化手机号码输入框
	 */
	private void formatNumber(Editable editable) {
		// Regroups from the dash-free digits: "13812345678" becomes "138-1234-5678" and "13812"
		// becomes "138-12". Input of three or fewer digits is left untouched.
		String str = editable.toString().replace("-", "");
		int len = str.length();
		if (len > 7) {
			str = str.substring(0, 3) + "-" + str.substring(3, 7) + "-"
					+ str.substring(7);
			editable.replace(0, editable.length(), str);
		} else if (len > 3) {
			str = str.substring(0, 3) + "-" + str.substring(3);
			editable.replace(0, editable.length(), str);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is acted on: the submitted account is added to the returned data,
		// which is passed to the caller with code 100 before this screen finishes.
		if (resultCode == 10) {
			data.putExtra("account", account);
			setResult(100, data);
			finish();
		}
	}
	

	/**
	 * Shows the tip in the layout's own result bar, animated for 3000 ms by ToastAnimation, rather
	 * than as a system toast.
	 */
	private void showToast(String tip) {
		tvResult.setText(tip);
		ToastAnimation mAnimation = new ToastAnimation();
		mAnimation.setDuration(3000);
		rlResult.startAnimation(mAnimation);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by any view reach here; on press, the root becomes focusable again
		// and the keyboard is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			rootView.setFocusable(true);
			rootView.setFocusableInTouchMode(true);
			SoftInputUtils.closedSoftInput(this);
		}
		return super.onTouchEvent(event);
	}
}
