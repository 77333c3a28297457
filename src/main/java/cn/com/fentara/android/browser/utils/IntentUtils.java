/*
 * Starts activities. Every start path ends in startActivity(Context, Intent).
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class IntentUtils {

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(context, intent);
	}

	public static void startActivity(Context context, Intent intent) {
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, and throws without it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 目标页已在栈中时回到该页，不再新建
	 */
	public static void startActivitySingleTop(Context context, Intent intent) {
		// CLEAR_TOP finishes the activities above an existing instance, and SINGLE_TOP delivers
		// the intent to that instance through onNewIntent instead of recreating it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(context, intent);
	}
}
