/*
 * Holds endpoint URLs, each built by joining one base address with a fixed path. Callers append
 * their own query strings.
 */
package cn.com.pc.bind;

/**
 * 绑定手机、图片验证码的接口地址，建立在系统属性 autobuy.server 给出的服务器地址上。
 * 调用方自己拼 "?" 后的参数。
 */
public class Urls {

    /**
     * Read once when the class initializes, so the system property must be set before this class
     * is first used; later changes leave the constants as they are. The built-in default applies
     * when the property is unset.
     */
    private static final String BASE = System.getProperty("autobuy.server", "http://mrobot.autobuy.example");

    /** 请求头 Cookie 里会话 id 的前缀 */
    public static final String COMMON_SESSION_ID_IN_COOKIE = "common_session_id=";

    public static final String CONFIRM_PHONE_NUM = BASE + "/passport/checkMobile.do";
    public static final String GET_PHOTO_CAPTCHA = BASE + "/passport/sendVCode.do";
    public static final String MOBILE_BIND = BASE + "/passport/bindMobile.do";
    public static final String MOBILE_OVER_BIND = BASE + "/passport/overBindMobile.do";

    public static final String CAPTCHA_URL = BASE + "/captcha/flush.do";
    public static final String CAPTCHA_THUMB = BASE + "/captcha/thumb";
    public static final String CAPTCHA_IMG = BASE + "/captcha/img";
    public static final String CAPTCHA_CHECK = BASE + "/captcha/check.do";
}
