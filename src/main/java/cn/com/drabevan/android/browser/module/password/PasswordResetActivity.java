/*
 * Drives a password reset for a phone number passed in the intent. Two text watchers keep
 * isCaptcha and isPassword current, and the finish button is enabled only while both hold.
 * Finishing first checks the SMS code with mobileToken, then resets the password with the message
 * returned by that check, and on success hands the password back to the caller. Resending a code
 * goes through the image captcha view and then getSMS, which may open a captcha dialog, replace
 * mobileToken and restart the countdown that a background thread drives through mHandler.
 */
package cn.com.drabevan.android.browser.module.password;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.common.CaptchaDialog;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.personal.PersonalBiz;
import cn.com.drabevan.android.browser.module.personal.ToastAnimation;
import cn.com.drabevan.android.browser.widget.ImageCaptchaView;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPhone;//手机号码
    private EditText etCaptcha;//验证码
    private EditText etPassword;//密码
    private Button btnCaptcha;//获取验证码
    private Button btnFinish;//完成重置
    private ImageView ivClearCaptcha;//清除验证码
    private ImageView ivClearPassword;//清除密码
    private CheckBox cbPassword;//密码可见
    private TextView tvTip;
    private RelativeLayout rlResultTip;
    private View rootView;
    private ImageCaptchaView imageCaptchaView;//图片验证

    /**
     * Set by the password watcher when the field holds 8 or more characters; the finish button
     * needs it together with isCaptcha.
     */
    private boolean isPassword;//密码是否符合规范
    /**
     * True only when the SMS code field holds exactly 6 characters, so 5 or 7 characters both
     * leave it false.
     */
    private boolean isCaptcha;
    private String mobile;
    /**
     * Read from the intent in init and sent with both the code check and the resend request;
     * replaced by the returned value when a resend succeeds with status 10.
     */
    private String mobileToken;
    /**
     * Created on the first status -5 reply and kept afterwards, so later prompts only show it
     * again and clear its input.
     */
    private CaptchaDialog dialog;
    /**
     * Image captcha cookie stored by captchaListener and sent with the dialog's typed answer in
     * getSMS.
     */
    private String cookie;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_password_reset);
    }

    @Override
    protected void findViewById() {
        tvPhone = (TextView) findViewById(R.id.tv_phone_number);
        etCaptcha = (EditText) findViewById(R.id.et_input_captcha);
        etPassword = (EditText) findViewById(R.id.et_input_password);
        btnCaptcha = (Button) findViewById(R.id.btn_captcha);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        ivClearCaptcha = (ImageView) findViewById(R.id.iv_clear_captcha);
        ivClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        cbPassword = (CheckBox) findViewById(R.id.cb_password_visitable);
        tvTip = (TextView) findViewById(R.id.tv_result_tip);
        rlResultTip = (RelativeLayout) findViewById(R.id.id_result_rl);
        rootView = findViewById(R.id.root_view);//主布局
        imageCaptchaView = (ImageCaptchaView) findViewById(R.id.image_captcha);
        imageCaptchaView.setNeedHide(true); //验证码验证成功后隐藏布局
        imageCaptchaView.setToastMode();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this,"密码重置");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_app_back).setOnClickListener(this);
        btnCaptcha.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        ivClearCaptcha.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);

        etCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked here; the code's content is checked later by
                // checkMobileCaptcha.
                isCaptcha = editable.length() == 6;
                // Recomputed on every edit, so deleting one digit from a valid code disables the
                // button again.
                btnFinish.setEnabled(isCaptcha && isPassword);
                ivClearCaptcha.setVisibility(editable.length() <= 0 ? View.GONE : View.VISIBLE);
            }
        });

        etCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivClearCaptcha.setVisibility(etCaptcha.getText().length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    ivClearCaptcha.setVisibility(View.GONE);
                    // On leaving the field, a partly typed code such as 4 digits shows the error
                    // tip, while an empty field shows nothing.
                    if (!isCaptcha && etCaptcha.length() > 0) {
                        showToast("验证码错误，请输入正确的验证码");
                    }
                }
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //密码规范 8位以上
                isPassword = editable.length() >= 8;
                btnFinish.setEnabled(isPassword && isCaptcha);
                ivClearPassword.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                // The visibility checkbox depends only on the text being non-empty, so unlike the
                // clear icon it stays visible after focus leaves.
                cbPassword.setVisibility(editable.length() <= 0 ? View.GONE : View.VISIBLE);

            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivClearPassword.setVisibility(etPassword.getText().length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    ivClearPassword.setVisibility(View.GONE);
                    // Same rule as the code field: 1 to 7 characters on focus loss show the format
                    // tip, and an empty field shows nothing.
                    if (!isPassword && etPassword.length() > 0){
                        showToast("密码格式错误，请重新输入密码");
                    }
                }
            }
        });


        cbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isCheck) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text; the cast holds because an EditText's text is Editable, which is
                // Spannable.
                CharSequence charSequence = etPassword.getText();
                if (charSequence != null) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        imageCaptchaView.setCaptchaListener(imageCaptchaListener);

    }

    @Override
    protected void init() {
        // No request is sent here: the sent tip and the countdown lock on the resend button appear
        // as soon as the screen opens.
        showToast("验证码已发送，请留意短信");
        startCounter();
        Intent intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        mobileToken = intent.getStringExtra("mobileToken");
        tvPhone.setText(mobile);
        // The root view is made non-focusable so that it cannot take focus while the keyboard
        // opens; onTouchEvent turns this back on.
        rootView.setFocusable(false);
        rootView.setFocusableInTouchMode(false);
        SoftInputUtils.openSoftInput(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_app_back:
                onBackPressed();
                break;

            case R.id.iv_clear_password:
                etPassword.setText("");
                break;

            // A resend starts with the image captcha view rather than an SMS request; the SMS is
            // requested only after that view reports a correct answer.
            case R.id.btn_captcha:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, "网络异常");
                    return;
                }
                SoftInputUtils.closedSoftInput(this);
                imageCaptchaView.setVisibility(View.VISIBLE);
                imageCaptchaView.getCaptcha();
                break;

            case R.id.iv_clear_captcha:
                etCaptcha.setText("");
                break;

            case R.id.btn_finish:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, "网络异常");
                    return;
                }
                //1.检查验证码是否正确
                PersonalBiz.checkMobileCaptcha(mobileToken, etCaptcha.getText().toString(), new PersonalBiz.CallBack() {
                    @Override
                    public void onSuccess(int status, JSONObject jsonObject) {
                        int code = jsonObject.optInt("code");
                        // On code 0 the message field is passed on as the credential for
                        // resetPassword; on any other code it is the error text shown to the user.
                        String message = jsonObject.optString("message");
                        if (code == 0) {
                            // The password is trimmed here, after the watcher has counted its
                            // untrimmed length.
                            final String password = etPassword.getText().toString().trim();
                            //2.重置密码
                            PersonalBiz.resetPassword(password, message, new PersonalBiz.CallBack() {
                                @Override
                                public void onSuccess(int status, JSONObject jsonObject) {
                                    String desc = jsonObject.optString("desc");
                                    // This step judges success by the status argument, while the
                                    // code check used the code field of the JSON.
                                    if (status == 0) {
                                        Mofang.onEvent(PasswordResetActivity.this,"password_reset","密码重置成功");
                                        ToastUtils.show(PasswordResetActivity.this, "您已成功重置密码并自动登录");

                                        Intent data = new Intent();
                                        data.putExtra("password", password);
                                        // Result code 10 with the password extra tells the caller
                                        // that the reset finished; the back button path sets no
                                        // result here.
                                        setResult(10, data);
                                        finish();
                                    } else {
                                        Mofang.onEvent(PasswordResetActivity.this,"password_reset","密码重置失败");
                                        showToast(desc);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    ToastUtils.show(PasswordResetActivity.this, "网络异常");
                                }
                            });
                        } else {
                            showToast(message);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        ToastUtils.show(PasswordResetActivity.this, "网络异常");
                    }
                });
                break;
        }
    }


    /**
     * 发送验证码
     */
    private void getSMS(String captcha, String cookie) {
        // The reply is routed by status: -5 means an image captcha is required, 10 means the SMS
        // was sent, and any other status shows desc.
        PersonalBiz.resendSMSCaptcha(captcha, cookie, mobileToken, new PersonalBiz.CallBack() {
            @Override
            public void onSuccess(int status, JSONObject jsonObject) {
                String desc = jsonObject.optString("desc");
                if (status == -5) {
                    //出现图片验证码 弹框
                    showCaptchaDialog();

                } else if (status == 10) {
                    // The new token replaces the old one, so the next code check uses the token of
                    // the latest SMS.
                    mobileToken = jsonObject.optString("mobileToken");
                    if (dialog != null) dialog.dismiss();
                    showToast("验证码已发送,，请留意短信");
                    startCounter();
                } else {
                    showToast(desc);
                    // The dialog may not exist yet, or may already be hidden, so it is dismissed
                    // only when it is showing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(PasswordResetActivity.this, "网络异常");
            }
        });
    }

    /**
     * 获取验证码
     */
    private void showCaptchaDialog() {
        // On the first call the image is requested before the dialog exists; captchaListener fills
        // the image in on the UI thread once it has loaded.
        PersonalBiz.getImageCaptcha(captchaListener);
        if (dialog == null) {
            dialog = DialogUtils.showCaptchaDialog(this, new CaptchaDialog.OnClickEvent() {
                @Override
                public void onCaptchaClick() {
                    PersonalBiz.getImageCaptcha(captchaListener);
                }

                @Override
                public void onSubmitClick() {
                    // Sends the typed answer with the cookie saved from the latest image load, so
                    // tapping the image for a new one also changes the cookie that is sent.
                    getSMS(dialog.getCaptcha(), cookie);
                }
            });
        } else {
            dialog.show();
            dialog.clearCaptchaEdit();
        }

    }

    /**
     * 显示消息提示
     */
    private void showToast(String tip) {
        // Messages go to the layout's tip bar, which is animated for 3000 ms, instead of to a
        // system toast.
        tvTip.setText(tip);
        ToastAnimation mAnimation = new ToastAnimation();
        mAnimation.setDuration(3000);
        rlResultTip.startAnimation(mAnimation);

    }

    /**
     * Created on the thread that builds the activity, so messages from the countdown thread are
     * handled there and can update the button; msg.what carries the seconds left.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Values above 0 show the remaining seconds; both 0 and the final -1 restore the
            // resend label and enable the button.
            if (msg.what > 0) {
                btnCaptcha.setText(msg.what + "s");
            } else {
                btnCaptcha.setText("重新获取");
                btnCaptcha.setEnabled(true);
            }
        }
    };

    private void startCounter() {
        btnCaptcha.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The post-decrement sends 60, 59 … 0 and then -1, one per second. At i == 0 the
                // test passes and -1 is sent, then the test -1 >= 0 fails. That makes 62 messages,
                // and the button unlocks about 60 seconds after the start.
                int i = 61;
                while (i-- >= 0) {
                    mHandler.sendEmptyMessage(i);
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    /**
     * 输入图形验证码监听
     */
    private ImageCaptchaView.CaptchaListener imageCaptchaListener = new ImageCaptchaView.CaptchaListener() {
        @Override
        public void onCheck(boolean right, String cookie) {
            // The cookie argument goes unused; the SMS request is sent with an empty captcha
            // string and an empty cookie string.
            if (right) {
                //验证成功调用重新获取验证码接口
                getSMS("", "");
            }
        }

        @Override
        public void onException(String message) {
            ToastUtils.show(PasswordResetActivity.this, message);
        }

        @Override
        public void onClose() {

        }
    };

    /**
     * 图片验证码加载监听
     */
    PersonalBiz.LoadCaptchaListener captchaListener = new PersonalBiz.LoadCaptchaListener() {
        @Override
        public void onSuccess(String captchaCookie, final Bitmap bitmap) {
            // Saved before the UI update, so a submit from the dialog sends the cookie that
            // matches the image just received.
            cookie = captchaCookie;
            // Posted to the UI thread because the dialog is a view; runOnUiThread runs the update
            // directly if this is already the UI thread.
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
                    // A fallback image takes the captcha's place and a toast reports the failure;
                    // cookie keeps its previous value.
                    dialog.setCaptcha(R.drawable.captcha_fail);
                    ToastUtils.show(PasswordResetActivity.this, "获取验证码失败");
                }
            });
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press on empty space makes the root view focusable again and closes the keyboard, so
        // focus can leave the inputs and their focus listeners can run their checks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            SoftInputUtils.closedSoftInput(this);
        }
        return super.onTouchEvent(event);
    }
}
