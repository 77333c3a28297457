/*
 * Tells whether the app is not in the foreground by scanning running processes for the one named
 * like the package.
 */
package com.velrelin.android.basic.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * SDK 工具
 */
public class MFUtils {

	/**
	 * 应用进程是否不在前台
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Only an exact name match counts; any importance other than
					// IMPORTANCE_FOREGROUND, such as visible or cached, reports background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// No activity service, no process list or no matching process all report foreground
		// (false).
		return false;
	}
}
