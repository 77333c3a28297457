/*
 * Caches the screen height in pixels, taken from the display metrics.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，getIntance 初始化后可直接取宽高
 */
public class WindowUtils {

	private static WindowUtils instance;

	private static int height;

	/**
	 * height is static and set only when the first instance is built. getHeight returns 0 until
	 * getIntance has run once, and afterwards keeps the value measured at that time.
	 */
	private WindowUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		height = dm.heightPixels;
	}

	public static synchronized WindowUtils getIntance(Context context) {
		if (instance == null) {
			instance = new WindowUtils(context);
		}
		return instance;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int getHeight() {
		return height;
	}
}
