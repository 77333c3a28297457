/*
 * Sends the registration requests as asynchronous POSTs through HttpManager, forcing the network,
 * and turns each reply into a RegisterListener callback. Each method builds a parameter map, puts
 * utf-8 encoding flags in the URL query and parses the response body as JSON. getPhoneCaptcha
 * treats code 0 as success and confirmMobileNum treats status 0 as success. registerByPhone hands
 * any parsed JSON to onSuccess and leaves the status check to the caller. Transport and JSON parse
 * failures reach onFailure with type -1.
 */
package cn.com.drabevan.android.browser.module.register;

import cn.com.drabevan.android.browser.module.utils.HttpCallBack;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService {
    public static final String TAG = "RegisterService";

    public RegisterService() {
    }

    public static boolean isRegist = false;
    public static String userName = "";
    public static String passwd = "";

    /**
     * 获取手机验证码
     */
    public static void getPhoneCaptcha(String phone, final RegisterListener listener) {
        // Only this request sends a referer header; the other two pass null headers.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("referer", "mobileRegister.jsp");
        String Vkey = "sendVerificationCode.jsp";
        long vCodeTime = System.currentTimeMillis();// 当前时间戳
        // The key is built by appending the current millisecond time to the fixed page string and
        // hashing the result. The same time is sent as VCodeTime alongside it.
        String vCodeTempKey = Vkey + vCodeTime;
        String vCodeKey = MD5.digest2Str(vCodeTempKey);// MD5
        Map<String, String> params = new HashMap<String, String>();
        // Here req_enc in the body is "getPassword", while the URL query still carries
        // req_enc=utf-8.
        params.put("req_enc", "getPassword");
        params.put("resp_enc", "utf-8");
        // The phone number is sent under both act and mobile.
        params.put("act", phone);
        params.put("mobile", phone);
        params.put("vCodeKey", vCodeKey);
        params.put("VCodeTime", vCodeTime + "");
        HttpManager.getInstance().asyncRequest(HttpURLs.GET_PHONT_CAPTCHA + "?req_enc=utf-8&resp_enc=utf-8", new HttpCallBack() {
            @Override
            public void onFailure(int statusCode, Exception e) {
                super.onFailure(statusCode, e);
                listener.onFailure(-1, "网络异常");
            }

            @Override
            public void onResponse(Object obj, HttpManager.PCResponse pcResponse) {
                super.onResponse(obj, pcResponse);
                try {
                    JSONObject jo = new JSONObject(pcResponse.getResponse());
                    int code = jo.optInt("code");
                    if (code == 0) {//获取成功
                        listener.onSuccess(jo);
                    } else {//验证码发送失败获取失败
                        // A reply with a non-zero code is reported as type 2 with the server's
                        // message, separate from the -1 network and parse failures.
                        listener.onFailure(2, jo.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(-1, "网络异常");
                }
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headers, params);
    }

    /**
     * 通过手机注册
     * @param mobile
     * @param captcha 手机验证码
     * @param username 未使用，用户名取手机号
     * @param passwd 密码
     * 
     */
    public static void registerByPhone(String mobile, String captcha, String username, String passwd, final RegisterListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("mobileVCode", captcha);
        // The username is always the mobile number; the username argument is not used.
        params.put("username", mobile);
        params.put("password", passwd);
        // The confirmation field is filled from the same argument, so it always matches.
        params.put("passwordConfirm", passwd);
        params.put("noAccountName","1");
        params.put("req_enc", "utf-8");
        params.put("resp_enc", "utf-8");
        HttpManager.getInstance().asyncRequest(HttpURLs.REGISTER_BY_PHONE + "?req_enc=utf-8&resp_enc=utf-8",
                new HttpCallBack() {
                    @Override
                    public void onFailure(int statusCode, Exception e) {

                        super.onFailure(statusCode, e);
                        listener.onFailure(-1, "网络异常");
                    }

                    @Override
                    public void onResponse(Object obj, HttpManager.PCResponse pcResponse) {
                        super.onResponse(obj, pcResponse);
                        try {
                            // Any reply that parses as JSON counts as success here, including a
                            // rejected registration; RegisterActivity reads status and desc
                            // itself.
                            JSONObject jo = new JSONObject(pcResponse.getResponse());
                            if (listener != null )
                                listener.onSuccess(jo);
                        } catch (JSONException e) {
                            // A reply that is not JSON is reported as type -1 with a generic retry
                            // message.
                            listener.onFailure(-1, "注册失败，请稍候再试");
                        }
                    }
                }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, params);
    }


    /**
     * 确认手机信息
     */
    public static void confirmMobileNum(String phone, final RegisterListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("req_enc", "utf-8");
        params.put("resp_enc", "utf-8");
        params.put("mobile", phone);
        HttpManager.getInstance().asyncRequest(HttpURLs.CONFIRM_PHONE_NUM + "?req_enc=utf-8&resp_enc=utf-8", new HttpCallBack() {
            @Override
            public void onFailure(int statusCode, Exception e) {

                super.onFailure(statusCode, e);
                listener.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Object obj, HttpManager.PCResponse pcResponse) {
                super.onResponse(obj, pcResponse);
                try {
                    JSONObject jo = new JSONObject(pcResponse.getResponse());
                    // A non-zero status is forwarded as the failure type together with the
                    // server's desc text.
                    int status = jo.optInt("status");
                    String desc = jo.optString("desc");
                    if (status == 0) {

                        listener.onSuccess(jo);
                    } else {
                        listener.onFailure(status, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other two methods, parse and transport failures here pass the
                    // exception's message instead of a fixed text.
                    listener.onFailure(-1, e.getMessage());
                }

            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", null, params);
    }

    /**
     * Callback pair for the three requests. onFailure's type is -1 for transport or parse errors,
     * 2 for a rejected SMS send, or the server status from confirmMobileNum.
     */
    public interface RegisterListener {
        public void onSuccess(JSONObject mResponseJson);

        public void onFailure(int type, String errorDesc);
    }
}
