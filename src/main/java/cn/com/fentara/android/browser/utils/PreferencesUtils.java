/*
 * Reads and writes single String, boolean and long values in a named private SharedPreferences
 * file. Every call looks the file up by name, so the caller decides which file holds each key.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences
 */
public class PreferencesUtils {

	public static String getPreference(Context context, String fileName, String key, String defaultValue) {
		return getSharedPreferences(context, fileName).getString(key, defaultValue);
	}

	public static boolean getPreference(Context context, String fileName, String key, boolean defaultValue) {
		// Reading a key stored with another type throws ClassCastException, so readers and writers
		// must agree on the type of each key.
		return getSharedPreferences(context, fileName).getBoolean(key, defaultValue);
	}

	public static long getPreference(Context context, String fileName, String key, long defaultValue) {
		return getSharedPreferences(context, fileName).getLong(key, defaultValue);
	}

	public static void setPreferences(Context context, String fileName, String key, String value) {
		// commit writes synchronously and blocks the calling thread, so the value is on disk when
		// the call returns.
		getSharedPreferences(context, fileName).edit().putString(key, value).commit();
	}

	public static void setPreferences(Context context, String fileName, String key, boolean value) {
		getSharedPreferences(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static void setPreferences(Context context, String fileName, String key, long value) {
		getSharedPreferences(context, fileName).edit().putLong(key, value).commit();
	}

	private static SharedPreferences getSharedPreferences(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}
