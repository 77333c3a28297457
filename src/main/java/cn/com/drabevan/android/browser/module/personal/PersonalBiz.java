/*
 * Static network calls for password recovery, plus avatar display. getImageCaptcha downloads a
 * captcha image and returns it with the cookie from Set-Cookie. That cookie goes back as a Cookie
 * header on later calls that send the typed captcha. Form posts share one helper that sends a
 * Cookie header only when given one and parses the response as JSON. The result code goes to
 * CallBack.onSuccess, and network or parse errors go to onFailure as a message.
 */
package cn.com.drabevan.android.browser.module.personal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.HttpCallBack;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.RoundedTransformationBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心、找回密码的网络请求：图片验证码、短信验证码、重置密码，以及显示头像
 * 接口返回 JSON，status（或 code）为结果码，desc（或 message）为说明
 */
public class PersonalBiz {

    /**
     * Every endpoint below is built on this base URL.
     */
    private static final String BASE = HttpURLs.BASE;
    /** 图片验证码，返回图片，cookie 在 Set-Cookie 中 */
    private static final String IMAGE_CAPTCHA = BASE + "/passport/captcha.jpg";
    /** 找回密码：提交账号（手机号），10 已发短信，8 需要图片验证码 */
    private static final String FIND_PASSWORD = BASE + "/passport/findPassword.do";
    /** 找回密码：带图片验证码再次提交 */
    private static final String FIND_PASSWORD2 = BASE + "/passport/findPassword2.do";
    /** 校验短信验证码，返回 code、message（重置密码用的 token） */
    private static final String CHECK_MOBILE_CAPTCHA = BASE + "/passport/checkMobileCaptcha.do";
    /** 重置密码 */
    private static final String RESET_PASSWORD = BASE + "/passport/resetPassword.do";
    /** 重发短信验证码，-5 需要图片验证码 */
    private static final String RESEND_SMS_CAPTCHA = BASE + "/passport/resendSmsCaptcha.do";

    /**
     * onSuccess means a JSON body arrived, not that the server accepted the request; the status
     * argument must be checked.
     */
    public interface CallBack {
        void onSuccess(int status, JSONObject json);

        void onFailure(String errorMsg);
    }

    public interface LoadCaptchaListener {
        void onSuccess(String captchaCookie, Bitmap captcha);

        void onFailure();
    }

    /**
     * 获取图片验证码（在后台线程回调）
     */
    public static void getImageCaptcha(final LoadCaptchaListener listener) {
        // The timestamp query makes each request URL unique so caches do not return an old captcha
        // image.
        HttpManager.getInstance().asyncRequestForBytes(IMAGE_CAPTCHA + "?t=" + System.currentTimeMillis(),
                new HttpManager.RequestCallBack() {
                    @Override
                    public void onReceiveFailure(Exception e) {
                        listener.onFailure();
                    }

                    @Override
                    public void onReceiveResponse(HttpManager.PCResponse response) {
                        byte[] bytes = response.getBytes();
                        Bitmap bitmap = null;
                        // Decoding is tried only for a 200 response with a body; decodeByteArray
                        // gives null for bytes that are not an image, and this also reports
                        // failure.
                        if (response.getCode() == 200 && bytes != null) {
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        if (bitmap == null) {
                            listener.onFailure();
                            return;
                        }
                        // The returned cookie must be kept and passed to the calls that submit the
                        // captcha, e.g. findBackPassword2 or resendSMSCaptcha.
                        listener.onSuccess(getCookie(response), bitmap);
                    }
                }, HttpManager.RequestMode.GET, IMAGE_CAPTCHA, null, null);
    }

    /**
     * imageCookie may be null or empty, in which case post sends no Cookie header.
     */
    public static void findBackPassword(String account, String imageCookie, CallBack callBack) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("account", account);
        post(FIND_PASSWORD, imageCookie, body, callBack);
    }

    public static void findBackPassword2(String token, String captcha, String cookie, CallBack callBack) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("token", token);
        body.put("captcha", captcha);
        post(FIND_PASSWORD2, cookie, body, callBack);
    }

    /**
     * No cookie is sent, so only the mobile token and the SMS code are posted.
     */
    public static void checkMobileCaptcha(String mobileToken, String smsCaptcha, CallBack callBack) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("mobileToken", mobileToken);
        body.put("captcha", smsCaptcha);
        post(CHECK_MOBILE_CAPTCHA, null, body, callBack);
    }

    public static void resetPassword(String password, String token, CallBack callBack) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("password", password);
        body.put("token", token);
        post(RESET_PASSWORD, null, body, callBack);
    }

    /**
     * The captcha field is posted only when non-empty, so the first resend can go out without a
     * captcha and a later one with it.
     */
    public static void resendSMSCaptcha(String captcha, String cookie, String mobileToken, CallBack callBack) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("mobileToken", mobileToken);
        if (!TextUtils.isEmpty(captcha)) {
            body.put("captcha", captcha);
        }
        post(RESEND_SMS_CAPTCHA, cookie, body, callBack);
    }

    /**
     * 显示登录用户的头像，未登录或没有头像时显示默认头像
     *
     * @param isRound   是否裁成圆形
     * @param isRefresh 是否不用缓存重新加载
     */
    public static void setAvatar(Context context, ImageView imageView, boolean isRound, boolean isRefresh) {
        // No logged-in account, or an account without a photo URL, shows the default head and
        // loads nothing.
        Account account = AccountUtils.getLoginAccount(context);
        if (account == null || TextUtils.isEmpty(account.getPhotoUrl())) {
            imageView.setImageResource(R.drawable.personal_def_head);
            return;
        }
        // The default head also serves as placeholder while loading and as the image on failure.
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder()
                .setImageDefault(R.drawable.personal_def_head)
                .setImageOnFail(R.drawable.personal_def_head);
        if (isRound) {
            builder.setRoundedTransformationBuilder(new RoundedTransformationBuilder(context));
        }
        if (isRefresh) {
            // Skips memory and network caches so a newly changed avatar at the same URL is fetched
            // again.
            builder.setMemoryPolicies(new ImageLoaderConfig.MemoryPolicy[]{ImageLoaderConfig.MemoryPolicy.NO_CACHE})
                    .setNetworkPolicies(ImageLoaderConfig.NetworkPolicy.NO_CACHE);
        }
        UniversalImageLoader.load(account.getPhotoUrl(), imageView, builder.build());
    }

    private static void post(String url, String cookie, Map<String, String> body, final CallBack callBack) {
        Map<String, String> headers = null;
        // A null or empty cookie leaves headers null, so no Cookie header is sent.
        if (!TextUtils.isEmpty(cookie)) {
            headers = new HashMap<String, String>();
            headers.put("Cookie", cookie);
        }
        HttpManager.getInstance().asyncRequest(url, new HttpCallBack() {
            @Override
            public void onResponse(Object data, HttpManager.PCResponse response) {
                try {
                    JSONObject json = new JSONObject(response.getResponse());
                    // Uses "status" when present, otherwise "code", otherwise 0; e.g.
                    // {"code":10,"message":"..."} reports 10.
                    callBack.onSuccess(json.optInt("status", json.optInt("code")), json);
                } catch (JSONException e) {
                    // A body that is not JSON is reported through onFailure with the parser's
                    // message.
                    callBack.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                // A missing exception is reported as an empty message.
                callBack.onFailure(e == null ? "" : e.getMessage());
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, url, headers, body);
    }

    /**
     * 响应头 Set-Cookie 中的 cookie（只取 name=value 部分，多个用 "; " 连接）
     */
    private static String getCookie(HttpManager.PCResponse response) {
        // Collects every Set-Cookie value into one Cookie header string.
        StringBuilder sb = new StringBuilder();
        Map<String, List<String>> headers = response.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Header names are compared case-insensitively, and entries with a null key are
                // skipped.
                if (entry.getKey() != null && "Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                    for (String cookie : entry.getValue()) {
                        if (sb.length() > 0) {
                            sb.append("; ");
                        }
                        // Keeps only the part before the first ';', e.g. "sid=abc; Path=/" becomes
                        // "sid=abc".
                        sb.append(cookie.split(";")[0]);
                    }
                }
            }
        }
        // Empty when the response set no cookie; post then sends no Cookie header.
        return sb.toString();
    }
}
