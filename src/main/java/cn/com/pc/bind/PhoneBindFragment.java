/*
 * Lets the user bind a mobile number to the signed-in account by SMS code. When the activity is
 * created, it asks the server whether a number is already bound and, if one is, shows it. The
 * get-code button first checks the number with the server. Depending on the status, it then opens
 * either an image captcha or an already-bound dialog. Passing the image captcha sends the SMS and
 * starts a 60-second countdown through a handler. The bind button posts the number and code to the
 * normal or the over-bind endpoint, chosen by the overbind flag from the last number check.
 */
package cn.com.pc.bind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.operation.MD5Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the session id that bind() and getPhoneNumber() send as a cookie, and the
 * logout-and-login step used by the dialog's login button; onBindSuccess is an optional hook.
 */
public abstract class PhoneBindFragment extends Fragment {
    private EditText idEt;
    private EditText captchaEt;
    private TextView getCaptchaTv;
    private Button registertTv;
    /**
     * True while the number field holds 13 characters (11 digits plus two auto-inserted spaces);
     * isClickable2 is the same for a 6-character SMS code, and the bind button is enabled only
     * when both are true.
     */
    private boolean isClickable = false;
    private boolean isClickable2 = false;
    /**
     * True from a successful SMS send until the countdown reaches 0; while set, a complete number
     * does not re-enable the get-code button.
     */
    private boolean isGetCaptchaEt=false;
    private ImageView numberClearIv;
    private ImageView captchaClearIv;
    private ImageCaptchaView captchaView;
    private String phoneNumber;
    private String captcha;
    /**
     * Set by each successful confirmMobileNum response: true for status 43, false for status 0. It
     * picks the bind URL and whether the dialog is shown.
     */
    private boolean overbind=false;
    /**
     * One-shot flag set only by the get-code click. It lets the next accepted number check show
     * the captcha or dialog, then is cleared. Checks fired by focus loss alone only update
     * overbind.
     */
    private boolean isShow = false;
    private TextView phoneNumTv;
    private String rawPhone;
    /**
     * Receives countdown ticks from the background thread so the label is changed through this
     * handler rather than from that thread. what 1 carries the seconds left in arg1; at 0 it
     * clears the countdown flag and restores the button. what 2 triggers a back press.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1) {
                getCaptchaTv.setText(msg.arg1 + "s");
                if (msg.arg1 == 0) {
                    isGetCaptchaEt=false;
                    getCaptchaTv.setEnabled(true);
                    getCaptchaTv.setText("重新获取");
                }
            }else if(msg.what==2){
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * Handlers taken from the request callbacks in getPhoneNumber() and confirmMobileNum(), kept
     * so onDestroy can drop their pending messages.
     */
    private Handler handler1;
    private Handler handler2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are set up here; the bound-number lookup waits for onActivityCreated,
        // where getActivity() is available for the callback's toasts.
        View view = inflater.inflate(R.layout.fragment_phone_bind,null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getPhoneNumber();
    }

    private void initView(View view) {
        phoneNumTv = (TextView)view.findViewById(R.id.phone_num_tv);
        idEt = (EditText) view.findViewById(R.id.id_et);
        captchaEt = (EditText) view.findViewById(R.id.captcha_et);
        getCaptchaTv = (TextView) view.findViewById(R.id.get_captcha);
        registertTv = (Button)view.findViewById(R.id.regist_btn);
        numberClearIv = (ImageView) view.findViewById(R.id.number_clear_iv);
        captchaClearIv = (ImageView) view.findViewById(R.id.captcha_clear_iv);

        getCaptchaTv.setOnClickListener(clickListener);
        registertTv.setOnClickListener(clickListener);
        numberClearIv.setOnClickListener(clickListener);
        captchaClearIv.setOnClickListener(clickListener);
        // The field starts empty, so the get-code button stays disabled until afterTextChanged
        // sees 13 characters.
        if (idEt.getText().toString().equals("")) {
            getCaptchaTv.setEnabled(false);
        }
        setTextWatcher();
        idEt.requestFocus();
        // Asks for the soft keyboard on the number field after a 100 ms delay, running on a Timer
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) idEt.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(idEt, 0);
            }
        }, 100);
        // The image captcha view reports through captchaListener; passing it is what actually
        // requests the SMS code.
        captchaView = (ImageCaptchaView) view.findViewById(R.id.captcha_view);
        captchaView.setToastMode();
        captchaView.setCaptchaListener(captchaListener);
    }

    /**
     * Clears only a non-empty field; the resulting text change runs the watcher, which hides the
     * clear icon and disables the buttons.
     */
    private void clear(String information, EditText editText) {
        if (!TextUtils.isEmpty(information)) {
            editText.setText("");
        }
    }

    private void setTextWatcher() {
        idEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving a non-empty number field runs the server check. Because isShow is
                // normally false then, the response only refreshes overbind and shows nothing.
                if (!hasFocus && !TextUtils.isEmpty(idEt.getText())) {
                    validatePhone();
                }
            }
        });
        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means one character was typed. At 3 and 8 characters a space is
                // appended, so "13812345678" displays as "138 1234 5678". The setText call reports
                // the whole new text as changed (count 4 or 9), so this branch does not run again
                // for it.
                if (count == 1) {
                    int length = s.toString().length();
                    if (length == 3 || length == 8) {
                        idEt.setText(s + " ");
                        idEt.setSelection(idEt.getText().toString().length());
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                if (number.length() > 0) {
                    numberClearIv.setVisibility(View.VISIBLE);
                } else {
                    numberClearIv.setVisibility(View.GONE);
                }
                // 13 characters is the full 3-4-4 layout with two spaces; any other length
                // disables both buttons, including after a deletion.
                if (number.length() == 13) {
                    getCaptchaTv.setEnabled(isGetCaptchaEt?false:true);
                    isClickable = true;
                    if (isClickable2) {
                        registertTv.setEnabled(true);
                    }
                } else {
                    isClickable = false;
                    registertTv.setEnabled(false);
                    getCaptchaTv.setEnabled(false);
                }
            }
        });
        captchaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                if (number.length() > 0) {
                    captchaClearIv.setVisibility(View.VISIBLE);
                } else {
                    captchaClearIv.setVisibility(View.INVISIBLE);
                }
                // Only the length is checked here; the digits-only test runs in validateCaptcha()
                // when the bind button is pressed.
                if (number.length() == 6) {
                    isClickable2 = true;
                    if (isClickable) {
                        registertTv.setEnabled(true);
                    }
                } else {
                    isClickable2 = false;
                    registertTv.setEnabled(false);
                }
            }
        });
    }

    private void validateCaptcha() {
        captcha = captchaEt.getText().toString();
        if (!TextUtils.isEmpty(captcha)) {
            // find() with a trailing $ matches when the text ends in six digits; with the length
            // check this means exactly six digits, so "12a456" triggers the toast.
            String regExp = "[0-9]{6}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(captcha);
            if (!m.find() || captcha.length() != 6) {
                Toast.makeText(getActivity(), "验证码错误或失效", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void validatePhone() {
        rawPhone = idEt.getText().toString();
        // Spaces inserted by the watcher are stripped before matching: "138 1234 5678" becomes
        // "13812345678", which fits the pattern of 1 followed by ten digits.
        phoneNumber=rawPhone.replaceAll(" ","");
        if (phoneNumber != null && !phoneNumber.equals("")) {
            String regExp = "^[1][0-9]{10}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phoneNumber);
            if (m.find()) {
                confirmMobileNum(phoneNumber);
            } else {
                Toast.makeText(getActivity(), "手机号码错误，请输入有效的手机号", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Protected so the dialog's re-bind button and subclasses can open the image captcha; a passed
     * check continues in captchaListener.
     */
    protected void showCaptcha() {
        captchaView.setVisibility(View.VISIBLE);
        captchaView.getCaptcha();
    }

    private void getPhoneCaptcha(String phone) {
        Map<String, String> headers = new HashMap<>();
        headers.put("referer", "mobileRegister.jsp");
        String Vkey = "sendVerificationCode.jsp";
        long vCodeTime = System.currentTimeMillis();
        // The key is the MD5 of the fixed name plus the millisecond timestamp, and the same
        // timestamp is sent as VCodeTime so the pair travels together.
        String vCodeKey = MD5Utils.digest2Str(Vkey + vCodeTime);
        Map<String, String> params = new HashMap<>();
        params.put("req_enc", "utf-8");
        params.put("resp_enc", "utf-8");
        params.put("mobile", phone);
        params.put("vCodeKey", vCodeKey);
        params.put("VCodeTime", vCodeTime + "");
        params.put("act", "getPassword");
        String url = Urls.GET_PHOTO_CAPTCHA + "?req_enc=utf-8" + "&resp_enc=utf-8";
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler(this) {
            @Override
            public void onResponse(Object response, HttpManager.PCResponse pcResponse) {
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(pcResponse.getResponse());
                        int code = jsonObject.optInt("code");
                        // Code 0 starts the countdown, which keeps the button disabled. Any other
                        // code, and onFailure, re-enable the button that onCheck disabled before
                        // the request.
                        if (code == 0) {
                            Toast.makeText(getActivity(), "验证码已发送，请留意短信", Toast.LENGTH_SHORT).show();
                            isGetCaptchaEt=true;
                            startCountdown();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            getCaptchaTv.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int ex, Exception e) {
                getCaptchaTv.setEnabled(true);
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }
        }, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, url, headers, params);
    }

    private void startCountdown() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Posts 61 ticks, 60 down to 0, about one second apart; the tick with arg1 0 is
                // the one that re-enables the button.
                for (int time = 60; time >= 0; time--) {
                    Message msg = new Message();
                    msg.arg1 = time;
                    msg.what = 1;
                    handler.sendMessage(msg);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }
            }
        };
        thread.start();
    }

    private void confirmMobileNum(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("req_enc", "utf-8");
        params.put("resp_enc", "utf-8");
        params.put("mobile", phone);

        // onDestroy cancels this request by the same URL string, so both must stay identical.
        String url = Urls.CONFIRM_PHONE_NUM
                + "?req_enc=utf-8&resp_enc=utf-8&checkoverBind=true";
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler(this){
            @Override
            public void initHandler() {
                super.initHandler();
                // Keeps this callback's handler so onDestroy can clear its queue.
                handler2 = getHandler();
            }

            @Override
            public void onResponse(Object response, HttpManager.PCResponse pcResponse) {
                if (!TextUtils.isEmpty(pcResponse.getResponse())) {
                    try {
                        JSONObject jsonObject = new JSONObject(pcResponse.getResponse());
                        int status = jsonObject.optInt("status");
                        int ovverBind = jsonObject.optInt("overBind");
                        // Accepted cases are status 0 (free number) and status 43 with overBind 0
                        // (bound elsewhere, over-bind allowed). Any other combination, such as 43
                        // with overBind 1, only shows the server's desc text.
                        if (status == 0 || (status ==43 && ovverBind==0)) {
                            overbind = status ==43?true:false;
                            // With isShow set by the get-code click, a bound-elsewhere number
                            // opens the dialog and a free one opens the image captcha; the flag is
                            // consumed so later focus-driven checks stay silent.
                            if (isShow) {
                                isShow = false;
                                if (overbind) {
                                    showDialog();
                                } else{
                                     showCaptcha();
                                }
                            }
                                
                        } else {
                            Toast.makeText(getActivity(), jsonObject.optString("desc"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            protected void sendMessage(Message message) {
                Log.d("PhoneBindFragment", "sendMessage");
                super.sendMessage(message);
            }

            @Override
            public void onReceiveFailure(Exception e) {
                Log.d("PhoneBindFragment", "onReceiveFailure(Exception arg0)");
                super.onReceiveFailure(e);
            }

            @Override
            public void onReceiveFailure(int status, Exception e) {
                Log.d("PhoneBindFragment", "onReceiveFailure(int code, Exception arg0)");
                super.onReceiveFailure(status, e);
            }

            @Override
            public void onFailure(int ex, Exception e) {
                Log.d("PhoneBindFragment", "onFailure=" + e.getMessage());
                Toast.makeText(getActivity(),"网络连接失败，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }
        }, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, url, null, params);
    }

    private void bind() {
        String url;
        // overbind reflects the most recent number check; if that check never succeeded it stays
        // false and the normal bind URL is used.
        if(overbind){
            url = Urls.MOBILE_OVER_BIND;
        }else {
            url = Urls.MOBILE_BIND;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", Urls.COMMON_SESSION_ID_IN_COOKIE + getSessionId());
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("act", "bind");
        params.put("verificationCode", captcha);
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler(this) {
            @Override
            public void onResponse(Object response, HttpManager.PCResponse pcResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(pcResponse.getResponse());
                    // On code 0 the activity is finished first, then onBindSuccess runs with the
                    // stripped number.
                    if (jsonObject.optInt("code")==0) {
                            Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                            onBindSuccess(phoneNumber);
                    } else {
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs after success, a server error or a JSON failure alike, so the keyboard
                    // is hidden whatever the response held.
                    InputMethodManager inputManager = (InputMethodManager)getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }


            @Override
            public void onFailure(int ex, Exception e) {
                Toast.makeText(getActivity(),"网络连接失败，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }
        }, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, url, headers, params);
    }

    private void getPhoneNumber() {
        String url;
        url = Urls.MOBILE_BIND;
        Map<String, String> headers = new HashMap<>();
        // Same endpoint as bind() but with act "check", sent before any number or code has been
        // entered.
        headers.put("Cookie", Urls.COMMON_SESSION_ID_IN_COOKIE + getSessionId());
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("act", "check");
        params.put("verificationCode", captcha);
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler(this) {
            @Override
            public void initHandler() {
                super.initHandler();
                handler1 = getHandler();
            }

            @Override
            public void onResponse(Object response, HttpManager.PCResponse pcResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(pcResponse.getResponse());
                    // Code 1 means a number is already bound: it is shown and the bind button is
                    // relabelled. Other codes leave the layout unchanged.
                    if (jsonObject.optInt("code") == 1) {
                            phoneNumTv.setVisibility(View.VISIBLE);
                            phoneNumTv.setText("当前绑定手机"+jsonObject.optString("message"));
                            registertTv.setText("更换手机号");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int ex, Exception e) {
                Toast.makeText(getActivity(),"网络连接失败，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }
        }, HttpManager.RequestType.FORCE_NETWORK,
                HttpManager.RequestMode.POST, url, headers, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PhoneBindFragment", "onDestroy Start");
        // Drops pending countdown ticks. The thread may still post after this, but removed
        // messages are never handled.
        handler.removeCallbacksAndMessages(null);
        // Cancels both the bind/check requests sharing MOBILE_BIND and the number check, then
        // clears the captured callback handlers.
        HttpManager.cancelRequest(Urls.MOBILE_BIND);
        HttpManager.cancelRequest(Urls.CONFIRM_PHONE_NUM
                + "?req_enc=utf-8&resp_enc=utf-8&checkoverBind=true");
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
        if (handler2!= null) {
            handler2.removeCallbacksAndMessages(null);
        }
        Log.d("PhoneBindFragment", "onDestroy End");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("PhoneBindFragment", "onDetach");
    }

    protected void showDialog() {
        new AlertDialog.Builder(getActivity()).setMessage("该手机已绑定另一太平洋帐号，请用手机登录或重新绑定（重新绑定将自动解除之前的绑定）").
                setNegativeButton("重新绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCaptcha();
                    }
                }).setPositiveButton("手机登录",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button stores the stripped number under this preferences
                        // name and key, then logs out and finishes the activity.
                        PreferencesUtils.setPreferences(getActivity(), "loginUserName_4110",
                                "loginUserName", phoneNumber);
                        logoutAndGoLoginActivity();
                        getActivity().finish();
                    }
                }).show();
    }

    /**
     * Called after the activity has been finished, with the number without spaces.
     */
    protected void onBindSuccess(String phoneNumber){
    }

    public abstract void logoutAndGoLoginActivity();

    public abstract String getSessionId();

    private View.OnClickListener clickListener= new View.OnClickListener(){
        public void onClick(View v){
            int id = v.getId();
            // The get-code path strips the number, hides the keyboard and sets isShow before the
            // server check, so its response opens the captcha or dialog.
            if (id == R.id.get_captcha) {
                String phoneNumberLast=idEt.getText().toString();
                phoneNumber=phoneNumberLast.replaceAll(" ","");
                InputMethodManager inputManager = (InputMethodManager)idEt.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                isShow = true;
                validatePhone();
            } else if (id == R.id.regist_btn) {
                // Clearing focus fires the focus listener, which starts a fresh number check
                // before the bind request goes out.
                idEt.clearFocus();
                validateCaptcha();
                bind();
            } else if (id == R.id.number_clear_iv) {
                clear(idEt.getText().toString(),idEt);
            } else if (id == R.id.captcha_clear_iv) {
                clear(captchaEt.getText().toString(),captchaEt);
            }
        }
    };

    private ImageCaptchaView.CaptchaListener captchaListener = new ImageCaptchaView.CaptchaListener() {
        @Override
        public void onCheck(boolean result, String validateCode) {
            // A passed image captcha disables the get-code button and sends the SMS to the number
            // from the last validation; a failed one changes nothing.
            if(result){
                getCaptchaTv.setEnabled(false);
                getPhoneCaptcha(phoneNumber);
            }
        }

        @Override
        public void onClose() {
        }
    };
}
