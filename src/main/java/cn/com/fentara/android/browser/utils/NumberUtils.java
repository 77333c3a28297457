/*
 * Formats a double as text with two decimal places.
 */
package cn.com.fentara.android.browser.utils;

import java.text.DecimalFormat;

public class NumberUtils {
	
	/**
	 * 保留两位小数
	 */
	public static String decimalFormat2 (double num) {
		// For example 3.14159 gives "3.14"; the "#" allows no leading zero, so 0.5 gives ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		String ret = df.format(num);
		return ret;
	}

}
