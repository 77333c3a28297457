/*
 * Counts started activities to tell foreground from background and reports each transition to
 * SessionManager.
 */
package cn.com.pc.framwork.module.http;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 按可见 Activity 数判断应用前后台，并通知 SessionManager
 */
public class SessionActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private int startedCount = 0;

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
		// Only the move from 0 to 1 signals foreground, so opening a second activity sends
		// nothing.
		if (startedCount == 1) {
			SessionManager.notifyAppRunInBackground(false);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (startedCount > 0) {
			startedCount--;
		}
		// When A opens B, B starts (count 2) before A stops (count 1), so no background signal is
		// sent. A stop during a configuration change, such as a rotation, is also ignored.
		if (startedCount == 0 && !activity.isChangingConfigurations()) {
			SessionManager.notifyAppRunInBackground(true);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
