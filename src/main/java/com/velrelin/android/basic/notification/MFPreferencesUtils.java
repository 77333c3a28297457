/*
 * Reads and writes single string values in a private SharedPreferences file named on each call;
 * nothing is cached between calls.
 */
package com.velrelin.android.basic.notification;

import android.content.Context;

/**
 * 按文件名读写 SharedPreferences 中的字符串
 */
public class MFPreferencesUtils {

	public static String getPreference(Context context, String fileName, String key, String defaultValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setPreferences(Context context, String fileName, String key, String value) {
		// commit() writes synchronously before returning, so a read right after sees the new
		// value.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
