package cn.com.drabevan.android.browser.module.utils;

public class TextUtils {
    /**
     * 正则匹配手机号码</br>
     * @param mobiles String 要检测的手机号码</br>
     * @return boolean true,成功; false,失败</br>
     */
    public static boolean isMobileNumber(String mobiles) {
        // The whole string must match: 11 digits, the first being 1 and the second being 3, 4, 5,
        // 7 or 8. Null or empty input gives false.
        String telRegex="[1][34578]\\d{9}";
        return (mobiles != null && !"".equals(mobiles)) ? mobiles.matches(telRegex) : false;
    }
}
