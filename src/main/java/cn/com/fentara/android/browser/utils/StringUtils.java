/*
 * String emptiness checks and URL decoding.
 */
package cn.com.fentara.android.browser.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 是否为空串（null、空或只有空白）
	 */
	public static boolean isBlank(String str) {
		// trim strips only characters up to U+0020, so a string made of full-width spaces is not
		// blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按UTF-8解码URL编码的字符串，失败时返回defaultValue
	 */
	public static String utf8Decode(String str, String defaultValue) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
			return defaultValue;
		}
	}
}
