/*
 * Turns a string into the lowercase hex form of its MD5 digest, encoding it as UTF-8 first.
 */
package cn.com.drabevan.android.browser.module.register;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * 返回字符串（UTF-8）的MD5摘要，32位小写十六进制
     */
    public static String digest2Str(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking to 0..255 keeps negative bytes positive: byte -1 gives 255, "ff", and
                // byte 0x0a gives 10, which needs the padding zero to become "0a".
                int v = b & 0xff;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers get a 32-character string
            // or an exception, never null.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
