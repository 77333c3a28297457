/*
 * Tracks app foreground and background state for HTTP code. notifyAppRunInBackground, called from
 * the lifecycle callbacks, clears HttpManager's requested URLs when the app enters background,
 * then tells each registered listener. The listener list and the enabled flag are static and
 * shared by all callers; the singleton instance holds no state.
 */
package cn.com.pc.framwork.module.http;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用会话：前后台切换时通知监听者；应用进入后台即结束本次会话，清空会话内已请求过的地址
 */
public class SessionManager {

	/** 是否已启用会话（init 之后） */
	public static boolean isSessionEnabled = false;

	private static SessionManager instance;

	/**
	 * CopyOnWriteArrayList lets a listener add or remove itself during notification without a
	 * ConcurrentModificationException; the loop walks a snapshot.
	 */
	private static final List<OnAppRunInBackgroundListener> listeners = new CopyOnWriteArrayList<OnAppRunInBackgroundListener>();

	private SessionManager() {
	}

	public static void init(Context context) {
		isSessionEnabled = true;
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public static void addOnAppRunInBackgroundListenerList(OnAppRunInBackgroundListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeOnAppRunInBackgroundListenerList(OnAppRunInBackgroundListener listener) {
		listeners.remove(listener);
	}

	static void notifyAppRunInBackground(boolean isAppRunInBackground) {
		if (isAppRunInBackground) {
			// URLs are cleared before listeners run, so a listener already sees the session as
			// ended.
			HttpManager.getInstance().clearUrls();
		}
		for (OnAppRunInBackgroundListener listener : listeners) {
			listener.onAppRunInBackground(isAppRunInBackground);
		}
	}

	public interface OnAppRunInBackgroundListener {
		void onAppRunInBackground(boolean isAppRunInBackground);
	}
}
