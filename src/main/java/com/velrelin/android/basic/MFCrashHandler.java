/*
 * Installs itself once as the process-wide uncaught exception handler, keeping whichever handler
 * was set before. On a crash it stores a crash event built from the exception text and stack
 * trace, then passes the exception on to that earlier handler.
 */
package com.velrelin.android.basic;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常记为 crash 事件（{"name","stack"}），再交给原来的处理器
 */
public class MFCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MFCrashHandler instance;

	private final MFDatabaseManager dbManager;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private MFCrashHandler(MFDatabaseManager dbManager, Thread.UncaughtExceptionHandler defaultHandler) {
		this.dbManager = dbManager;
		this.defaultHandler = defaultHandler;
	}

	static synchronized void init(MFDatabaseManager dbManager) {
		// Repeat calls and a null manager are ignored, so the earlier handler is captured once and
		// never chained to itself.
		if (instance == null && dbManager != null) {
			instance = new MFCrashHandler(dbManager, Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			JSONObject json = new JSONObject();
			json.put("name", ex.toString());
			json.put("stack", Log.getStackTraceString(ex));
			Date now = new Date();
			int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(now));
			int hour = Integer.parseInt(new SimpleDateFormat("H").format(now));
			// Stored before delegating, because the earlier handler may end the process; date is a
			// yyyyMMdd integer and hour runs 0 to 23.
			MFStatEvent.addEvent(dbManager, "crash", date, hour, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
