/*
 * Debounces clicks with one shared timestamp.
 */
package cn.com.fentara.android.browser.utils;

/**
 * 通用工具
 */
public class CommonUtils {

	private static long lastClickTime;

	/**
	 * 是否快速重复点击（两次点击间隔小于 800 毫秒）
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Every call records its own time. Example: calls at 0 ms and 500 ms make the second call
		// return true. An interval of 0 is not treated as fast.
		lastClickTime = time;
		return interval > 0 && interval < 800;
	}
}
