/*
 * Reports connectivity from ConnectivityManager's active network: whether it is connected, and
 * what type it is.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：ConnectivityManager.TYPE_WIFI、TYPE_MOBILE 等，无网络时返回 -1
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected also reports -1, which matches
		// isNetworkAvailable returning false.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, and both public methods treat that as no network.
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}
}
