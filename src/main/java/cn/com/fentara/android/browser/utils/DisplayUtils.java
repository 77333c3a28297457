/*
 * Converts dip values to pixels using the display density.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

	/**
	 * dip 转 px
	 */
	public static int convertDIP2PX(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: 3 dip at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * dip 转 px
	 */
	public static int dip2px(Context context, float dip) {
		return convertDIP2PX(context, dip);
	}
}
