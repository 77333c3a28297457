package com.velrelin.android.develop.sns;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds per-platform application keys, redirect addresses and endpoint addresses as static state
 * that the sharing code reads. It also has helpers to look up app resource ids by reflection and
 * to build an MD5 request signature. init fills the key and redirect fields for three platform
 * codes, and the other credentials are assigned directly. The endpoint constants are computed
 * once, when the class initializes, through api(). The sns.server system property must therefore
 * be set before this class is first used.
 */
public class MFSnsConfig {
    /**
     * These start empty and keep that value until init or a direct assignment changes them; the
     * RENREN key and secret and both WEIXIN fields start null.
     */
    public static String CONSUMER_KEY_SINA = "";
    public static String CONSUMER_REDIRECT_URL_SINA = "";
    public static String CONSUMER_KEY_TECENT = "";
    public static String CONSUMER_REDIRECT_URL_TECENT = "";
    public static String CONSUMER_KEY_QZONE = "";
    public static String CONSUMER_REDIRECT_URL_QZONE = "";
    public static String CONSUMER_KEY_RENREN;
    public static String CONSUMER_REDIRECT_URL_RENREN = "http://graph.renren.com/oauth/login_success.html";
    public static String CONSUMER_SECRET_RENREN;
    public static String CONSUMER_WEIXIN_APPID;
    public static String CONSUMER_WEIXIN_SECRET;

    public static boolean NIGHTMODE = false;

    /** 平台接口地址；设置了 sns.server 时由该服务器应答（路径为原主机名加原路径） */
    static String api(String url) {
        String server = System.getProperty("sns.server");
        return server == null ? url : server + "/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * The authorize addresses skip api(), so sns.server does not reroute them; the token address
     * below does go through it.
     */
    public static final String AUTHORIZE_URL_SINA = "https://api.weibo.com/oauth2/authorize";
    public static final String AUTHORIZE_URL_RENREN = "https://graph.renren.com/oauth/authorize";
    public static final String AUTHORIZE_URL_TECENT2 = "https://graph.z.qq.com/moc2/authorize";
    public static final String AUTHORIZE_URL_QZONE = "https://graph.qq.com/oauth2.0/authorize";
    public static String AUTHORIZE_WEIXIN_Token = api("https://api.weixin.qq.com/sns/oauth2/access_token");

    /**
     * Evaluated once at class initialization, so changing sns.server later has no effect on these
     * values.
     */
    static final String ADD_URL_SINA = api("https://api.weibo.com/2/statuses/update.json");
    static final String ADD_PIC_URL_SINA = api("http://upload.api.weibo.com/2/statuses/upload.json");
    static final String USER_INFO_URL_SINA = api("https://api.weibo.com/2/users/show.json");

    static final String ADD_URL_QZONE = api("https://graph.qq.com/t/add_t");
    static final String ADD_PIC_URL_QZONE = api("https://graph.qq.com/t/add_pic_t");
    static final String USER_INFO_URL_QZONE = api("https://graph.qq.com/user/get_user_info");
    static final String ADD_SHARE_QZONE = api("https://graph.qq.com/share/add_share");

    static final String ADD_URL_TECENT2 = api("https://graph.qq.com/t/add_t");
    static final String ADD_PIC_URL_TECENT2 = api("https://graph.qq.com/t/add_pic_t");
    static final String USER_INFO_URL_TECENT2 = api("https://graph.qq.com/user/get_user_info");
    static final String USER_INFO_URL_WEIXIN = api("https://api.weixin.qq.com/sns/userinfo");

    static final String GET_OPENID_URL = api("https://graph.qq.com/oauth2.0/me");

    /**
     * 初始化请求参数
     * @param CONSUMER_KEY
     * @param CALLBACKURL
     * @param platform
     * */
    public static void init(String CONSUMER_KEY, String CALLBACKURL, int platform) {
        // Only the three platform codes listed here store anything; other codes, such as
        // PLATFORM_RENREN and PLATFORM_WEIXIN, fall to default and change nothing.
        switch (platform) {
            case MFSnsService.PLATFORM_SINA_WEIBO:
                CONSUMER_KEY_SINA = CONSUMER_KEY;
                CONSUMER_REDIRECT_URL_SINA = CALLBACKURL;
                break;
            case MFSnsService.PLATFORM_QQ_WEIBO:
                CONSUMER_KEY_TECENT = CONSUMER_KEY;
                CONSUMER_REDIRECT_URL_TECENT = CALLBACKURL;
                break;
            case MFSnsService.PLATFORM_QQ_QZONE:
                CONSUMER_KEY_QZONE = CONSUMER_KEY;
                CONSUMER_REDIRECT_URL_QZONE = CALLBACKURL;
                break;
            default:
                break;
        }
    }

    /**
     * find resource id by name in the app's R class
     * */
    public static int getIdByReflection(Context context, String className, String field) {
        int id = 0;
        try {
            // For package name p and className "anim", this loads the generated class p +
            // ".R$anim". It only succeeds when the context's package name matches the package of
            // the app's R class.
            Class<?> cls = Class.forName(context.getPackageName() + ".R$" + className);
            Field f1 = cls.getField(field);
            // The field is static, so getInt ignores its argument. Each caught failure leaves id
            // at 0, which Android treats as no resource.
            id = f1.getInt(field);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * 生成请求签名
     * @param map 请求参数合集
     */
    public static String getSignature(Map<String, String> map) {
        String signature = null;
        // Each entry becomes one "key=value" string, so sorting orders whole pairs rather than
        // keys alone.
        List<String> list = new ArrayList<String>(map.size());
        Iterator<Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            list.add(entry.getKey() + "=" + entry.getValue());
        }

        // After sorting, the pairs are joined with no separator and the Renren secret is appended,
        // so {b=2, a=1} hashes "a=1b=2" followed by the secret.
        Collections.sort(list);

        StringBuffer sb = new StringBuffer();
        Iterator<String> t = list.iterator();
        while (t.hasNext()) {
            sb.append(t.next());
        }

        sb.append(MFSnsConfig.CONSUMER_SECRET_RENREN);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer buf = new StringBuffer();
            try {
                byte[] bits = md.digest(sb.toString().getBytes("UTF-8"));
                for (byte b : bits) {
                    // Each byte is split into its high and low nibble, giving two lowercase hex
                    // digits per byte and 32 in total; byte 0x0A yields "0a".
                    buf.append(Integer.toHexString((b & 0xF0) >>> 4));
                    buf.append(Integer.toHexString(b & 0x0F));
                }
            } catch (UnsupportedEncodingException e) {
                // This runs only if UTF-8 is unsupported, and then hashes with the platform
                // default charset.
                byte[] bits = md.digest(sb.toString().getBytes());
                for (byte b : bits) {
                    buf.append(Integer.toHexString((b & 0xF0) >>> 4));
                    buf.append(Integer.toHexString(b & 0x0F));
                }
            }
            signature = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the method returns null.
            e.printStackTrace();
        }

        return signature;
    }
}
