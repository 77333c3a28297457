/*
 * Reads and writes string values in private SharedPreferences files by name. It keeps the WebView
 * default User-Agent in its own file, so WebView is asked only until one read succeeds.
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

/**
 * 按文件名读写 SharedPreferences，以及保存的 WebView User-Agent
 */
public class PreferencesUtils {

	private static final String USER_AGENT_FILE = "pc_framework_user_agent";
	private static final String USER_AGENT_KEY = "user_agent";

	public static String getPreference(Context context, String fileName, String key, String defaultValue) {
		return getSharedPreferences(context, fileName).getString(key, defaultValue);
	}

	public static void setPreferences(Context context, String fileName, String key, String value) {
		// commit writes synchronously on the calling thread.
		getSharedPreferences(context, fileName).edit().putString(key, value).commit();
	}

	/**
	 * 系统 WebView 的 User-Agent，首次取到后保存；取不到时返回 null
	 */
	public static String getUserAgentSP(Context context) {
		String userAgent = getPreference(context, USER_AGENT_FILE, USER_AGENT_KEY, null);
		if (userAgent == null) {
			// An exception from WebView is printed and leaves userAgent null, so nothing is stored
			// and the next call tries again. Once a value is stored, it is returned without asking
			// WebView.
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (userAgent != null) {
				setPreferences(context, USER_AGENT_FILE, USER_AGENT_KEY, userAgent);
			}
		}
		return userAgent;
	}

	private static SharedPreferences getSharedPreferences(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}
