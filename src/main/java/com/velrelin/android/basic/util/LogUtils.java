/*
 * Sends debug messages to logcat under Mofang.LOG_TAG only while Mofang.DEBUG is true; a null
 * message is logged as "null".
 */
package com.velrelin.android.basic.util;

import android.util.Log;

import com.velrelin.android.basic.Mofang;

/**
 * SDK 调试日志，Mofang.DEBUG 为 true 时输出
 */
public class LogUtils {

	public static void writeLog(String msg) {
		if (Mofang.DEBUG) {
			Log.d(Mofang.LOG_TAG, String.valueOf(msg));
		}
	}
}
