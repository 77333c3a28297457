/*
 * Keeps the logged-in account as one Gson JSON string in the private preferences file account and
 * fills it from the passport endpoints. Password, captcha and third-party logins and the profile
 * refresh all send their request through HttpManager and pass the reply to AccountCallBack. On
 * status 0 it builds an Account, saves it and calls LoginResult.onSuccess; otherwise it reports
 * the status and desc through onFailure. Every getter re-reads and re-parses the stored JSON, so
 * it returns whatever was saved last. Logging out removes the JSON and logs out of RongImManager.
 */
package cn.com.drabevan.android.browser.module.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.drabevan.android.browser.bean.Account;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.browser.rongim.RongImManager;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.PreferencesUtils;

import com.google.gson.Gson;
import com.velrelin.android.develop.sns.MFSnsUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通行证账号：登录（密码、图片验证码、第三方）、账号信息的保存与读取、退出
 * 账号接口返回 {"status":0,"desc":"","sessionId":..,"userId":..,"username":..,"displayName":..,"mobile":..,"photoUrl":..}，
 * status 非 0 为失败，4 表示需要图片验证码
 */
public class AccountUtils {

    private static final String BASE = HttpURLs.BASE;
    /** 账号密码登录，POST username、password[、captcha]，验证码的 cookie 放在请求头 */
    private static final String LOGIN = BASE + "/passport/login.do";
    /** 第三方账号登录，POST platform、openId、accessToken、nickname */
    private static final String SNS_LOGIN = BASE + "/passport/snsLogin.do";
    /** 当前账号信息，请求头带 common_session_id */
    private static final String USER_INFO = BASE + "/passport/userInfo.do";

    private static final String ACCOUNT_FILE = "account";
    private static final String ACCOUNT_KEY = "account";

    /**
     * The code given to onFailure for transport failures and unparsable replies; a reply without a
     * status field also reports -1, through optInt's fallback.
     */
    private static final int ERROR_NETWORK = -1;

    public interface LoginResult {
        void onSuccess(Account account);

        void onFailure(int errorCode, String errorMessage);
    }

    public static boolean isLogin(Context context) {
        // Parses the stored account on every call; true only when that parse yields an account
        // with a non-empty session id.
        return getLoginAccount(context) != null;
    }

    /**
     * 已登录的账号，未登录时返回 null
     */
    public static Account getLoginAccount(Context context) {
        String json = getPreferences(context).getString(ACCOUNT_KEY, null);
        // Absent or empty JSON means nobody is logged in.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Account account = new Gson().fromJson(json, Account.class);
            // An account whose sessionId is empty is treated as not logged in, even though it is
            // stored.
            if (account != null && !TextUtils.isEmpty(account.getSessionId())) {
                return account;
            }
        } catch (Exception e) {
            // Corrupt JSON is printed and treated as logged out instead of throwing to the caller.
            e.printStackTrace();
        }
        return null;
    }

    public static String getUserName(Context context) {
        Account account = getLoginAccount(context);
        // Returns "" rather than null when logged out.
        return account == null ? "" : account.getUsername();
    }

    public static String getSessionId(Context context) {
        Account account = getLoginAccount(context);
        return account == null ? "" : account.getSessionId();
    }

    public static void saveAccount(Context context, Account account) {
        // commit writes synchronously, so a read right after this call already sees the new
        // account.
        getPreferences(context).edit().putString(ACCOUNT_KEY, new Gson().toJson(account)).commit();
    }

    public static void loginOut(Context context) {
        // Clears the stored account first, then disconnects IM and resets its unread count.
        getPreferences(context).edit().remove(ACCOUNT_KEY).commit();
        RongImManager.getInstants().logout();
    }

    public static void login(Context context, String username, String password, LoginResult result) {
        // The same request as the captcha login but with no captcha, so neither a captcha field
        // nor a Cookie header is sent.
        loginWithCaptcha(context, username, password, null, null, result);
    }

    public static void loginWithCaptcha(final Context context, final String username, String password,
                                        String captcha, String captchaCookie, final LoginResult result) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("username", username);
        body.put("password", password);
        Map<String, String> headers = null;
        // The captcha is added only when non-empty, and its cookie only together with it; for
        // example captcha "ab12" with cookie "c=1" sends both, while an empty captcha drops the
        // cookie as well.
        if (!TextUtils.isEmpty(captcha)) {
            body.put("captcha", captcha);
            if (!TextUtils.isEmpty(captchaCookie)) {
                headers = new HashMap<String, String>();
                headers.put("Cookie", captchaCookie);
            }
        }
        // The anonymous subclass does its own step before the default save-and-notify in onLogin.
        HttpManager.getInstance().asyncRequest(LOGIN, new AccountCallBack(context, result) {
            @Override
            void onLogin(Account account) {
                // 记住登录名，绑定手机号后重新登录时预填
                PreferencesUtils.setPreferences(context, "loginUserName_4110", "loginUserName", username);
                // Calling super saves the account and reports success; without it the login would
                // never be stored or reported.
                super.onLogin(account);
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, LOGIN, headers, body);
    }

    /**
     * 第三方账号（platform 4：微信）登录
     */
    public static void checkBind(Context context, MFSnsUser snsUser, int platform, LoginResult result) {
        Map<String, String> body = new HashMap<String, String>();
        // platform is sent as its decimal string; for example 4 becomes "4".
        body.put("platform", String.valueOf(platform));
        body.put("openId", snsUser.getOpenId());
        body.put("accessToken", snsUser.getAccessToken());
        body.put("nickname", snsUser.getNickname());
        HttpManager.getInstance().asyncRequest(SNS_LOGIN, new AccountCallBack(context, result),
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, SNS_LOGIN, null, body);
    }

    /**
     * 从服务器刷新账号信息（是否已绑定手机号），保存后回调
     */
    public static void checkBindPhone(Context context, Account account, LoginResult result) {
        Map<String, String> headers = new HashMap<String, String>();
        // The same session id goes to the callback to fill in a sessionId the reply lacks, so the
        // refreshed account stays logged in.
        headers.put("Cookie", "common_session_id=" + account.getSessionId());
        HttpManager.getInstance().asyncRequest(USER_INFO, new AccountCallBack(context, result, account.getSessionId()),
                HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, USER_INFO, headers, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 解析账号接口的返回，成功时保存账号
     */
    private static class AccountCallBack extends HttpCallBack {
        private final Context context;
        private final LoginResult result;
        /** 已有的会话 id（刷新账号信息时返回里没有会话 id） */
        private final String sessionId;

        AccountCallBack(Context context, LoginResult result) {
            this(context, result, "");
        }

        AccountCallBack(Context context, LoginResult result, String sessionId) {
            // Keeps the application context, so the pending request holds no reference to the
            // calling activity.
            this.context = context.getApplicationContext();
            this.result = result;
            this.sessionId = sessionId;
        }

        @Override
        public void onResponse(Object data, HttpManager.PCResponse response) {
            JSONObject json;
            try {
                json = new JSONObject(response.getResponse());
            } catch (JSONException e) {
                result.onFailure(ERROR_NETWORK, "网络异常");
                return;
            }
            // A missing status defaults to -1 and counts as failure; any other non-zero status,
            // such as 4, is passed on unchanged.
            int status = json.optInt("status", -1);
            if (status != 0) {
                result.onFailure(status, json.optString("desc"));
                return;
            }
            // A new Account is built from the reply alone, so fields missing from it become "" and
            // replace what was saved before.
            Account account = new Account();
            // Without a sessionId in the reply, the constructor's value is used: "" for logins and
            // the current id for a refresh.
            account.setSessionId(json.optString("sessionId", sessionId));
            account.setUserId(json.optString("userId"));
            account.setUsername(json.optString("username"));
            account.setDisplayName(json.optString("displayName"));
            account.setMobile(json.optString("mobile"));
            account.setPhotoUrl(json.optString("photoUrl"));
            onLogin(account);
        }

        void onLogin(Account account) {
            saveAccount(context, account);
            result.onSuccess(account);
        }

        @Override
        public void onFailure(int code, Exception e) {
            // Any transport failure, whatever its code, reaches the caller as ERROR_NETWORK.
            result.onFailure(ERROR_NETWORK, "网络异常");
        }
    }
}
