/*
 * Reads facts about the app and the device's task list: the channel from manifest meta-data, the
 * Mofang app key, the top task's activity count and top activity, whether any task belongs to this
 * package, and installed-app checks and launching. The first-launch flag lives in its own
 * preferences file, reached through PreferencesUtils, and flips to false on its first read. Task
 * queries go through ActivityManager.getRunningTasks; getTopTask asks for a single entry.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velrelin.android.basic.Mofang;

import java.util.List;

/**
 * 应用信息与任务栈查询
 */
public class AppUtils {

	/**
	 * Preferences file and key for the first-launch flag; only isFirstIn reads or writes them.
	 */
	private static final String FIRST_IN_FILE = "app_first_in";
	private static final String FIRST_IN_KEY = "isFirstIn";

	/**
	 * 渠道号，取自 AndroidManifest.xml 中的 meta-data "MOFANG_CHANNEL"，未配置时返回 ""
	 */
	public static String getAppChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Bundle.get returns an Object of whatever type the manifest value was parsed to, and
			// String.valueOf turns any of them into text.
			if (metaData != null && metaData.get("MOFANG_CHANNEL") != null) {
				return String.valueOf(metaData.get("MOFANG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 魔方统计的 appKey
	 */
	public static String getAppKey(Context context) {
		return Mofang.getAppKey(context);
	}

	/**
	 * 当前任务栈中的 Activity 数
	 */
	public static int getCurrentActivity(Context context) {
		ActivityManager.RunningTaskInfo task = getTopTask(context);
		// When there is no running task the result is 0 instead of a NullPointerException.
		return task == null ? 0 : task.numActivities;
	}

	/**
	 * 当前任务栈顶 Activity 的类名
	 */
	public static String getTopActivity(Context context) {
		ActivityManager.RunningTaskInfo task = getTopTask(context);
		if (task == null || task.topActivity == null) {
			return null;
		}
		return task.topActivity.getClassName();
	}

	/**
	 * 本应用是否有正在运行的任务栈
	 */
	public static boolean isRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 100 tasks. A task counts when either its base activity or its top activity
		// belongs to this package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if ((task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName()))
						|| (task.topActivity != null && packageName.equals(task.topActivity.getPackageName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否首次启动，调用后即记为已启动
	 */
	public static boolean isFirstIn(Context context) {
		// A missing key defaults to true, and that true is then written back as false, so only the
		// first call ever returns true. For example, the first call returns true and every later
		// call returns false.
		boolean isFirstIn = PreferencesUtils.getPreference(context, FIRST_IN_FILE, FIRST_IN_KEY, true);
		if (isFirstIn) {
			PreferencesUtils.setPreferences(context, FIRST_IN_FILE, FIRST_IN_KEY, false);
		}
		return isFirstIn;
	}

	/**
	 * 是否安装了某个应用
	 */
	public static boolean isExistApp(Context context, String packageName) {
		// Null or empty names are rejected before the package manager lookup.
		// NameNotFoundException means the package is not installed.
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 包名是否就是本应用
	 */
	public static boolean isCurrentAppPackage(Activity activity, String packageName) {
		// equals is called on the activity's own package name, so a null packageName gives false.
		return activity.getPackageName().equals(packageName);
	}

	/**
	 * 启动某个已安装的应用
	 */
	public static void startApp(Activity activity, String packageName) {
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// entry; in that case nothing is started.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Returns the first running task, or null when the list is null or empty.
	 */
	private static ActivityManager.RunningTaskInfo getTopTask(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0);
	}
}
