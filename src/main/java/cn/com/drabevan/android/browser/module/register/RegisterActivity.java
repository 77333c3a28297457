/*
 * Runs the phone registration screen, where the user enters a phone number, an SMS code and a
 * password and registers through RegisterService. Text watchers recompute three validity flags on
 * every edit and enable the register button only when all three hold. Focus listeners show a tip
 * when a field is left non-empty but invalid. Getting a code takes three steps: a local check and
 * confirmMobileNum on the number, then a passed ImageCaptchaView, and only then the SMS request. A
 * successful send starts a countdown on the code button, driven by the counter Runnable through
 * mHandler and sharing timeOut and isSend with the phone watcher.
 */
package cn.com.drabevan.android.browser.module.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.personal.ToastAnimation;
import cn.com.drabevan.android.browser.module.utils.TextUtils;
import cn.com.drabevan.android.browser.widget.ImageCaptchaView;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.utils.app.SoftInputUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**手机注册
 * */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText etPhone;//手机号码输入框
    private EditText etPassword;//密码输入框
    private EditText etCaptcha;//验证码输入框
    private Button btnRegister;//注册按钮
    private Button btnCaptcha;//获取验证码
    private TextView tvPCService;//太平洋网络服务条款
    private CheckBox cbPCService;//是否同意服务条款
    private ImageView ivClearPhone;//清除手机账号
    private ImageView ivClearPassword;//清除密码
    private ImageView ivClearCaptcha;//清除验证码输入框内容
    private RelativeLayout rlTip;//注册提醒
    private TextView tvTip;//提醒的文本
    private CheckBox cbPassword;//密码的可视性
    private ImageCaptchaView imageCaptchaView;
    /**
     * True when the dash-stripped phone text passes TextUtils.isMobileNumber; set only by
     * phoneTextWatcher.
     */
    private boolean isMobileNum;
    /**
     * True only when the code field holds exactly 6 characters.
     */
    private boolean isCaptcha;
    /**
     * True when the password has at least 8 characters.
     */
    private boolean isPassword;
    /**
     * While true, the phone watcher keeps the code button disabled even for a valid number; the
     * counter clears it when the countdown ends.
     */
    private boolean isSend;//验证码是否已发送
    /**
     * Starts one above the displayed range: the first counter tick decrements to 60 and shows
     * "60s". The counter resets it to 61 after the last tick.
     */
    private int timeOut = 61;
    private View rootView;

    /**
     * Bound to the thread that creates the activity, so counter ticks update the code button
     * there. Message 0 shows the remaining seconds; message 1 re-enables the button with the retry
     * label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btnCaptcha.setText(timeOut + "s");
                    Log.e("RegisterActivity", "timeOut=" + timeOut);
                    break;
                case 1:
                    btnCaptcha.setEnabled(true);
                    btnCaptcha.setText("重新获取");
                    break;
            }
        }
    };
    /**
     * Only a passed image check (m_Right true) leads to the SMS request; a failed check does
     * nothing here. The button is disabled first, so a second tap cannot send again while the
     * request is pending.
     */
    private ImageCaptchaView.CaptchaListener captchaListener = new ImageCaptchaView.CaptchaListener() {
        @Override
        public void onCheck(boolean m_Right, String duration) {
            if (m_Right) {
                btnCaptcha.setEnabled(false);
                // formatNumber inserts dashes for display, so they are removed before sending;
                // "138-1234-5678" becomes "13812345678".
                String phoneNumber = etPhone.getText().toString().replace("-", "");
                Log.e("RegisterActivity", "phone->" + phoneNumber);
                RegisterService.getPhoneCaptcha(phoneNumber, new RegisterService.RegisterListener() {
                    @Override
                    public void onSuccess(JSONObject mResponseJson) {
                        isSend = true;
                        // Starts the countdown. The button stays disabled until the counter sends
                        // message 1, because isSend also blocks phoneTextWatcher from re-enabling
                        // it.
                        mHandler.post(counter);
                        showToast("验证码已发送，请留意短信");
                    }

                    @Override
                    public void onFailure(int type, String errorDesc) {
                        // A failed send re-enables the button right away, since no countdown was
                        // started.
                        btnCaptcha.setEnabled(true);
                        ToastUtils.show(RegisterActivity.this, errorDesc);
                        Log.e("RegisterActivity", "code->" + type + ",content->" + errorDesc);
                    }
                });
            }
        }

        @Override
        public void onClose() {

        }

        @Override
        public void onException(String errMsg) {
            ToastUtils.show(RegisterActivity.this, errMsg);
        }
    };
    private View.OnFocusChangeListener phoneFocusListen = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ivClearPhone.setVisibility(etPhone.getText().length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                // An empty field gives no tip on losing focus; only non-empty invalid input does.
                if (!isMobileNum && etPhone.length() > 0) {
                    showToast("手机号码错误，请输入有效的手机号");
                }
                ivClearPhone.setVisibility(View.GONE);
            }
        }
    };
    private View.OnFocusChangeListener captchaFocusListen = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ivClearCaptcha.setVisibility(etCaptcha.getText().length() > 0 ? View.VISIBLE : View.GONE);
            } else {
                if (!isCaptcha && etCaptcha.length() > 0) {
                    showToast("验证码错误，请输入正确的验证码");
                }
                ivClearCaptcha.setVisibility(View.GONE);
            }
        }
    };
    private View.OnFocusChangeListener pswFocusListen = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ivClearPassword.setVisibility(etPassword.getText().length() > 0 ? View.VISIBLE : View.GONE);
                cbPassword.setVisibility(etPassword.getText().length() > 0 ? View.VISIBLE : View.GONE);

            } else {
                if (!isPassword && etPassword.length() > 0) {
                    showToast("密码格式错误，请重新输入密码");
                }
                ivClearPassword.setVisibility(View.GONE);
                cbPassword.setVisibility(View.GONE);
            }
        }
    };
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the digit count before the edit, without dashes, so afterTextChanged can
            // tell a real edit from its own reformatting.
            lastLen = s.toString().replace("-", "").length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            isMobileNum = TextUtils.isMobileNumber(s.toString().replace("-", ""));
            ivClearPhone.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            // The code button is enabled only for a valid number and while no countdown is
            // running.
            btnCaptcha.setEnabled(isMobileNum && !isSend);
            btnRegister.setEnabled(isMobileNum && isPassword && isCaptcha);
            Log.e("lcn", "afterTextChanged");
            int length = s.toString().replace("-", "").length();
            // formatNumber's s.replace fires this watcher again. The digit count is then
            // unchanged, so this check stops the second pass from formatting again and looping.
            if (length != lastLen) {
                formatNumber(s);
            }
        }
    };
    private TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            ivClearCaptcha.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            // Uses the field's own text, which is the same text as s, to require exactly 6
            // characters; 5 or 7 both leave the register button disabled.
            isCaptcha = etCaptcha.getText().length() == 6;
            btnRegister.setEnabled(isMobileNum && isPassword && isCaptcha);
        }
    };
    private TextWatcher pswTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A length above 7 means "12345678" (8 characters) passes and "1234567" does not.
            isPassword = etPassword.getText().length() > 7;
            ivClearPassword.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            cbPassword.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            btnRegister.setEnabled(isMobileNum && isPassword && isCaptcha);
        }
    };
    /**
     * Runs once per second while timeOut is above 1. With timeOut at 2, it decrements to 1, shows
     * "1s" and posts again. On the next run it resets timeOut to 61, clears isSend and sends
     * message 1.
     */
    private Runnable counter = new Runnable() {
        @Override
        public void run() {
            if (timeOut > 1) {
                timeOut--;
                mHandler.sendEmptyMessage(0);
                mHandler.postDelayed(counter, 1000);
            } else {
                timeOut = 61;
                isSend = false;
                mHandler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Digit count captured in beforeTextChanged for comparison in afterTextChanged.
     */
    private int lastLen;

    public RegisterActivity() {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void findViewById() {
        etPhone = (EditText) findViewById(R.id.et_input_account);
        etCaptcha = (EditText) findViewById(R.id.et_input_captcha);
        etPassword = (EditText) findViewById(R.id.et_input_password);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnCaptcha = (Button) findViewById(R.id.btn_captcha);
        tvPCService = (TextView) findViewById(R.id.tv_agree_pcservice);
        cbPCService = (CheckBox) findViewById(R.id.cb_agree_pcservice);
        ivClearPhone = (ImageView) findViewById(R.id.iv_clear_account);
        ivClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        ivClearCaptcha = (ImageView) findViewById(R.id.iv_clear_captcha);
        rlTip = (RelativeLayout) findViewById(R.id.id_result_ll);
        tvTip = (TextView) findViewById(R.id.tv_result_tip);

        cbPassword = (CheckBox) findViewById(R.id.cb_password_visitable);
        imageCaptchaView = (ImageCaptchaView) findViewById(R.id.image_captcha);
        // Both settings are applied before setListener attaches captchaListener and before the
        // view is shown from getCaptcha.
        imageCaptchaView.setNeedHide(true);
        imageCaptchaView.setToastMode();
        rootView = findViewById(R.id.root_view);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_app_back).setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnCaptcha.setOnClickListener(this);
        ivClearPhone.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        ivClearCaptcha.setOnClickListener(this);
        etPhone.addTextChangedListener(phoneTextWatcher);
        etPassword.addTextChangedListener(pswTextWatcher);
        etCaptcha.addTextChangedListener(captchaWatcher);
        etPhone.setOnFocusChangeListener(phoneFocusListen);
        etCaptcha.setOnFocusChangeListener(captchaFocusListen);
        etPassword.setOnFocusChangeListener(pswFocusListen);
        tvPCService.setOnClickListener(this);
        cbPassword.setOnCheckedChangeListener(this);

        imageCaptchaView.setCaptchaListener(captchaListener);
    }

    @Override
    protected void init() {
        setText();
        // Keeps the root from taking focus at start; onTouchEvent makes it focusable again after a
        // touch.
        rootView.setFocusable(false);
        rootView.setFocusableInTouchMode(false);
        SoftInputUtils.openSoftInput(this);
    }

    /**
     * Shows text in the in-page tip layout through a 3000 ms ToastAnimation, unlike
     * ToastUtils.show, which the other branches use.
     */
    private void showToast(String text) {
        tvTip.setText(text);
        ToastAnimation mAnimation = new ToastAnimation();
        mAnimation.setDuration(3000);
        rlTip.startAnimation(mAnimation);
    }

    /**
     * Rewrites the whole Editable as groups of 3-4-rest digits. For example, "13812345678" becomes
     * "138-1234-5678", "13812" becomes "138-12", and 3 or fewer digits are left as typed.
     */
    private void formatNumber(Editable s) {
        String number = s.toString().replace("-", "");
        int length = number.length();
        if (length > 7) {
            number = number.substring(0, 3) + "-" + number.substring(3, 7) + "-" + number.substring(7);
            s.replace(0, s.length(), number);
        } else if (length > 3) {
            number = number.substring(0, 3) + "-" + number.substring(3);
            s.replace(0, s.length(), number);
        }
    }

    /**
     * 设置协议的样式
     */
    private void setText() {
        SpannableString spanStr = new SpannableString("我同意" + "“太平洋网络服务条款及使用协议”");
        // Colours characters 3 to 19, which is everything after the 3-character prefix, both quote
        // marks included, with an opaque ARGB colour.
        spanStr.setSpan(new ForegroundColorSpan(0xFFF12F49), 3, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPCService.setText(spanStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_app_back:
                onBackPressed();
                break;
            case R.id.iv_clear_account:
                etPhone.setText("");
                break;
            case R.id.iv_clear_password:
                etPassword.setText("");
                break;
            case R.id.tv_agree_pcservice:
                jumpToPcService();
                break;
            case R.id.btn_captcha:
                getCaptcha();
                break;
            case R.id.iv_clear_captcha:
                etCaptcha.setText("");
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    /**
     * 跳转到太平洋服务条款
     */
    private void jumpToPcService() {
        Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
        intent.putExtra("title", "太平洋网络服务条款");
        intent.putExtra("url", HttpURLs.PCONLINE_SERVICE);
        startActivity(intent);
    }

    /**
     * 注册
     */
    private void register() {
        // The agreement box is checked before the network, and neither check runs until the button
        // is enabled by the watchers.
        if (!cbPCService.isChecked()) {
            showToast("请先勾选我同意太平洋服务条款及使用协议");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            //检查网络
            ToastUtils.show(this, "网络异常");
        } else {
            final String userphone = etPhone.getText().toString().replace("-", "");
            final String password = etPassword.getText().toString();
            String mobileVcode = etCaptcha.getText().toString();
            // The empty username argument is not sent; registerByPhone uses the mobile number as
            // the username.
            RegisterService.registerByPhone(userphone, mobileVcode, "", password, new RegisterService.RegisterListener() {
                @Override
                public void onSuccess(JSONObject mResponseJson) {
                    // registerByPhone passes any parsed reply to onSuccess, so the success
                    // decision is made here: status 0 succeeds and anything else shows desc as a
                    // tip.
                    int RegisterStatus = mResponseJson.optInt("status");
                    String statusMsg = mResponseJson.optString("desc");
                    if (RegisterStatus == 0) {//注册成功
                        //记录注册成功的数据
                        Mofang.onEvent(RegisterActivity.this, "register", "注册成功");
                        Intent intent = new Intent();
                        intent.putExtra("account", userphone);
                        intent.putExtra("password", password);
                        // Hands the account and password back to the calling activity under result
                        // code 100 before finishing.
                        RegisterActivity.this.setResult(100, intent);
                        ToastUtils.show(RegisterActivity.this, "注册成功并自动登录");
                        RegisterActivity.this.finish();
                    } else {//注册失败
                        Mofang.onEvent(RegisterActivity.this, "register", "注册失败");
                        showToast(statusMsg);
                    }
                }

                @Override
                public void onFailure(int type, String errorDesc) {
                    Mofang.onEvent(RegisterActivity.this, "register", "注册失败");
                    ToastUtils.show(RegisterActivity.this, errorDesc);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "注册页");
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "网络异常");
        } else {
            // Accepts only 11 digits starting with 1 after the dashes are removed, so
            // "138-1234-5678" passes and "2381234567" fails.
            String phone = etPhone.getText().toString().replaceAll("-", "");
            String regExp = "^[1][0-9]{10}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phone);
            if (!m.find()) {
                ToastUtils.show(this, "请输入正确的手机号");
            } else {
                // Closes the keyboard before the server check, so it does not cover the image
                // captcha that appears on success.
                SoftInputUtils.closedSoftInput(this);
                RegisterService.confirmMobileNum(phone, new RegisterService.RegisterListener() {
                    @Override
                    public void onSuccess(JSONObject mResponseJson) {
                        // Once the server accepts the number, the image captcha is shown and
                        // loaded; its result comes back through captchaListener.onCheck.
                        imageCaptchaView.setVisibility(View.VISIBLE);
                        imageCaptchaView.getCaptcha();
                    }

                    @Override
                    public void onFailure(int type, String errorDesc) {
                        // Appending "" turns a null errorDesc into the text "null" instead of
                        // passing null to setText.
                        showToast(errorDesc + "");
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch that reaches the activity, the root becomes focusable and the keyboard is
        // closed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            SoftInputUtils.closedSoftInput(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //显示我的密码
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //隐藏密码
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After the transformation is swapped, the cursor is moved back to the end of the
        // password.
        CharSequence text = etPassword.getText();
        if (text != null) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
    }
}
