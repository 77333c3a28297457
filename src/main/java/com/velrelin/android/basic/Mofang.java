/*
 * Collects app usage statistics on the device and uploads them to a collector server. Lifecycle
 * hooks and event calls run as tasks on one background executor. They record session timing in
 * MFStatInfo preferences and page visits in the MFStatAccessPath trail, and store events through
 * MFDatabaseManager. When a new session starts or the host asks for a send, startEventSender
 * starts threads that post open events per app version, a deflate-compressed JSON summary built by
 * generateSendData, and external events with actions. Stored rows are marked sent or cleared only
 * after the server confirms receipt, so rows from a failed upload stay stored. init must find a
 * configured app key before dbManager is set and recording works.
 */
package com.velrelin.android.basic;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.pc.framwork.module.http.HttpManager;

import com.velrelin.android.basic.util.LogUtils;
import com.velrelin.android.basic.util.MFURLUtils;
import com.velrelin.android.basic.util.MFUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the class acts as one process-wide recorder shared by every caller.
 */
public class Mofang {
	public static final String LOG_TAG = "Mofang_Debug";
	/**
	 * Gates verbose logcat and LogUtils output of lifecycle steps and payloads. Stack traces
	 * caught while sending are controlled separately by developDebug.
	 */
	public static boolean DEBUG = false;
	static final String SDK_VERSION = "2.4.1";
	private static boolean developDebug = false; //是否开启开发调试模式，开启后打印异常堆栈

	/**
	 * The app key is appended to each endpoint as the last path segment, e.g. COLLECTOR followed
	 * by the key.
	 */
	private static final String COLLECTOR = MFNetServer.SERVER + "/mofang/collect/";
	private static final String COLLECTOR_OPEN = MFNetServer.SERVER + "/mofang/open/";
	/**
	 * init becomes true only after an app key has been found. The recording and sending methods
	 * check stop and return without doing anything while it is true.
	 */
	public static boolean init = false;
	public static boolean stop = false;

	/**
	 * Read only by startEventSender, where 1 (SEND_WAY_OPEN) and any unmatched value take the
	 * branch that starts the upload threads.
	 */
	private static int sendWay = 1;
	private static final int SEND_WAY_OPEN = 1;
	private static final int SEND_WAY_DAY = 2;
	@SuppressWarnings("unused")
	private static final int SEND_WAY_REAL_TIME = 3; 
	@SuppressWarnings("unused")
	private static final int SEND_WAY_WIFI = 4;
	
	/**
	 * Values are in milliseconds. A pause-to-resume gap over 30,000 starts a new session. A
	 * session total must exceed 3,000 and be at most 21,600,000 (6 hours) to be reported as a
	 * close event. A page stay over 6 hours is not written to the access path.
	 */
	private static int maxLeaveTime = 30 * 1000;
	private static int minUseTime = 3 * 1000;
	private static int maxUseTime = 6 * 3600 * 1000;
	
	/**
	 * 数据发送间隔
	 */
	private static int sendEventInterver = 0;

	/**
	 * Cached by getAppKey after the first successful manifest read. sendEventsToServer reads this
	 * field directly for its URL, so it must already be loaded when that upload runs.
	 */
	private static String appKey = null;
	
	/**
	 * Shared event store passed to every MF* helper. It is set lazily by init or by the
	 * notification methods.
	 */
	static MFDatabaseManager dbManager = null;
	
	/**
	 * Cleared whenever init is called while already initialized or stopped. So only an onResume
	 * whose init call is the first successful one treats the resume as a session start regardless
	 * of the pause gap.
	 */
	private static boolean newStart = true;
	
	/**
	 * Page being shown, its alias, the resume clock in ms (-1 until the first onResume), and a
	 * running page-visit id. They are written by onResume tasks and read by onPause tasks on the
	 * executor thread, and resumeTime is also read by sendDataByService on the caller's thread.
	 */
	private static Class currentActivity = null;
	private static String currentActivityAlias = null;
	private static long resumeTime = -1;
	private static int activityId = 0;
	
	/**
	 * One worker thread runs the lifecycle and event tasks in submission order, so an onPause task
	 * runs after the onResume task queued before it.
	 */
	private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * workLock serializes the open-event and summary uploads, and eventLock serializes the
	 * external-event upload. The two kinds can run at the same time.
	 */
	private static final Object workLock = new Object();
	private static final Object eventLock = new Object();
	
	private static final String REGISTER = MFNetServer.SERVER + "/mofang/register/";
	
	/**
	 * 是否开启debug日志输出，默认false
	 * @param isDebug
	 */
	public static void setDebugEnable(boolean isDebug) {
		DEBUG = isDebug;
	}
	
	/**
	 * Sets the minimum milliseconds that must pass after latest_send_time before sendDataByService
	 * sends. With the default 0, any positive elapsed time allows the send.
	 */
	public static void setSendEventInterver(int interver){
		sendEventInterver = interver;
	}
	
	/**
	 * 初始化魔方统计SDK
	 * @param context
	 */
	public static synchronized void init(Context context) {
		// A repeated call after success, or any call while stopped, only clears newStart.
		if (init || stop) {
			newStart = false;
			return;
		}
		String appKey = getAppKey(context);
		// With no key, init stays false, so every later call tries the manifest again.
		if (appKey == null) {
			return;
		} else {
			init = true;
		}
		// The application context is used so the store does not hold on to the Activity passed in.
		if (dbManager == null) {
			dbManager = MFDatabaseManager.getInstance(context.getApplicationContext());
		}
		MFStatInfo.init(context);
		long updateTime = System.currentTimeMillis();
		// Refreshes stored app and device info against today's yyyyMMdd value and current hour.
		int[] date = getDateAndHour(updateTime);
		MFStatInfo.updateAppAndDeviceInfo(dbManager, context, date[0], date[1]);
		
		// Synchronized because it is called both from the executor thread and directly from
		// callers' threads such as sendDataByService and onError.
		MFURLUtils.getLocationGPS(context);
	}
	
	/**
	 * 获取appkey,包括SDK未初始化时也可获取到
	 * 注意1：需要在AndroidManifest.xml中配置"MOFANG_APPKEY"
	 * 注意2：appKey不可调用init方法进行设置
	 * @param context
	 * @return null如果未配置
	 */
	public static String getAppKey(Context context){
		// Reads the manifest only while nothing is cached, so a missing key is looked up again on
		// each call. A missing metaData bundle throws inside the try and leaves the key null. An
		// integer meta-data value 12345 becomes "12345". A value of another non-string type fails
		// the cast and is caught the same way.
		if (appKey == null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				Object object = bundle.get("MOFANG_APPKEY");
				if(object instanceof Integer) {
					appKey = Integer.toString((Integer) object);
				} else if (object instanceof Long) {
					appKey = Long.toString(((Long) object).intValue());
				} else {
					appKey = (String) object;
				}
				Log.i(LOG_TAG, "velrelin appkey: " + appKey);
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "[getAppKey]Can't find metadata \"MOFANG_APPKEY\" in AndroidManifest.xml");
	            e.printStackTrace();
	        }
		}
		return appKey;
	}
	
	/**
	 * 获取设备标识id
	 * @param context
	 * @return dev_id
	 */
	public static String getDevId(Context context){
		String dev_id = null;
		try {
			// Reads the stored device id, passing null as the default. The context is not used,
			// and an exception during the read also yields null.
			dev_id = MFStatInfo.getString("dev_id", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dev_id;
	}
	
	/**
	 * 获取渠道信息
	 * @param context
	 * @return channel
	 */
	public static String getChannel(Context context){
		String channel = null;
		try {
			// Same pattern as getDevId, reading the stored channel.
			channel = MFStatInfo.getString("channel", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	public static void debug(){
		developDebug = true;
	}
	
	public static boolean isDebug(){
		return developDebug;
	}
	
	public static void enableCrashCollector(Activity context) {
		// init runs first so that dbManager is set when an app key exists, and the store is then
		// handed to the crash handler.
		init(context);
		MFCrashHandler.init(dbManager);
	}
	
	/**
	 * 记录页面进入，name为页面别名，为空时使用Activity类名
	 */
	public static void onResume(final Activity context, final String name) {
		if (context != null && !stop) {
			// The keyguard check runs on the caller's thread before queuing, so a resume while the
			// lock screen is showing records nothing at all.
			if (isScreenLocked(context)) {
				return;
			}
			singleThreadExecutor.execute(new Runnable() {
			
				@Override
				public void run() {
					init(context);
					
					resumeTime = System.currentTimeMillis();
					getDateAndHour(resumeTime);
					currentActivity = context.getClass();
					// A blank or whitespace-only alias falls back to the Activity's fully
					// qualified class name.
					if (name != null && name.trim().length() > 0) {
						currentActivityAlias = name;
					} else {
						currentActivityAlias = currentActivity.getName();
					}
					// The first visit id is the resume clock modulo 1,000,000,000, so
					// 12,345,678,901 ms gives 345,678,901. That value always fits an int, and each
					// later visit adds one to it.
					if (activityId > 0) {
						activityId++;
					} else {
						activityId = (int) (resumeTime-((resumeTime/1000000000L) * 1000000000L));
					}
					if (DEBUG) {
						Log.v(LOG_TAG, "[onResume]" + currentActivityAlias + "@" + resumeTime);
						LogUtils.writeLog("[onResume]" + currentActivityAlias + "@" + resumeTime);
					}
					
					// With no stored pause the default -1 makes the gap huge, so the resume counts
					// as a new session.
					long pauseTime = MFStatInfo.getLong("user_pause_time", -1);
					if (newStart || resumeTime - pauseTime > maxLeaveTime) { 	
						// Starts a session. A node with a null activity marks the session break
						// that generateSendData uses to build entry and exit paths. A page ext
						// event is logged. The previous session's accumulated duration is reported
						// as a close event when it lies above 3 s and at most 6 h.
						MFStatAccessPath.addAccessNode(0, null);
						MFExtEventInfo.addExtEvent(dbManager, 0, null, 0, null, null, "page", null);
						long duration = MFStatInfo.getLong("user_duration", 0);
						if (duration > minUseTime && duration <= maxUseTime) {
							recordCloseEvent(duration);
						}
						
						// The network speed monitor is set up on the UI thread because this code
						// runs on the executor thread.
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								MFNetSpeedMonitor.initCurrentArea(context);
								MFNetSpeedMonitor.recordStartTime(context);
							}
						});
						
						// The session counter is reset only after the close event has consumed it
						// and the new open has been recorded.
						recordOpenEvent(resumeTime);
						MFStatInfo.putLong("user_duration", 0);

						long latestSendEventTime = MFStatInfo.getLong("latest_send_time", -1);
						// Sends only when the last pause came more than 1,800,000 ms after the
						// last confirmed send. With no stored send time the default -1 lets almost
						// any pause qualify. Path data is left out here (includePath false).
						if (pauseTime - latestSendEventTime > 1 * 30 * 60 * 1000) { // 距上次发送超过30分钟时发送数据
							startEventSender(context, resumeTime, false);
						}
					}
					
					// Adds this visit under its id, and onPause later fills in its duration.
					MFStatAccessPath.addAccessNode(activityId, currentActivityAlias);
				}
			});
		}
	}
	
	public static void onResume(final Activity context) {
		onResume(context, null);
	}
	
	private static boolean isScreenLocked(Context context) {  
	    KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  
	    // True while the keyguard restricts input, i.e. the lock screen is up.
	    return mKeyguardManager.inKeyguardRestrictedInputMode();  
	}
	
	public static void sendDataByService(Context context, boolean isExit) {
		if (context != null && !stop) {
			long currentTime = System.currentTimeMillis();
			// Runs entirely on the caller's thread; only the upload itself moves to new threads.
			init(context);
			long pauseTime = MFStatInfo.getLong("user_pause_time", -1);
			LogUtils.writeLog("\u51c6\u5907\u53d1\u9001\u9b54\u65b9\u6570\u636e\u5230\u670d\u52a1\u7aef");
			
			// A resume later than the stored pause means the app is in the foreground again, so
			// nothing is sent.
			if (resumeTime > pauseTime) {
				LogUtils.writeLog("\u4e0d\u53d1\u9001\u9b54\u65b9\u4e8b\u4ef6");
				return;
			} else {
				long latestSendEventTime = MFStatInfo.getLong("latest_send_time", 0);
	            long now = System.currentTimeMillis();
	            // For a non-exit send, the current refer id and stamp from MFExtEventInfo are
	            // saved to preferences. On exit, a closing page ext event is added instead. Path
	            // data is included in this send.
	            if (now - latestSendEventTime > sendEventInterver) {
	            	if (!isExit) {
	            		MFStatInfo.putInt("refer_cid", MFExtEventInfo.refer);
	            		MFStatInfo.putLong("refer_time", MFExtEventInfo.referStamp);
	            	} else {
	            		MFExtEventInfo.addExtEvent(dbManager, 0, null, 0, null, null, "page", null);
	            	}
					startEventSender(context, currentTime, true);
	            }
			}
		}
	}
	
	/**
	 * 非UI线程中可直接调用
	 * @param context
	 */
	public static void sendDataInBackground(final Context context, boolean isExit) {
		if (context != null && !stop) {
			try {
				// 退出或应用在后台时才启动服务发送数据
				if (isExit || MFUtils.isBackground(context)) {
					// The exit flag travels to the service as the "isExit" extra. Failures to
					// start the service are printed and ignored.
					Intent intent = new Intent(context, MFBasicService.class);
					intent.putExtra("isExit", isExit);
					context.startService(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A duration of zero or more is a caller-supplied page time that is stored instead of the
	 * measured one. The public overload passes -1 to use the measured time.
	 */
	private static void onPause(final Activity context, final long duration) {
		if (context != null && !stop) {
			singleThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// Only MFStatInfo is prepared here rather than calling init, so recording a
					// pause does not depend on an app key.
					MFStatInfo.init(context);
					long time = System.currentTimeMillis();
					if (DEBUG) {
						Log.v(LOG_TAG, "[onPause]" + currentActivityAlias + "@" + time);
					}
					// This stored pause time is what onResume compares against for the 30-second
					// gap, and what recordCloseEvent uses as the close time.
					MFStatInfo.putLong("user_pause_time", time);
					// resumeTime stays -1 until an onResume task has run in this process, so a
					// pause with no earlier resume only stores the pause time. For a resume at
					// 10,000 ms and a pause at 70,000 ms, 60,000 ms is added to user_duration.
					if (resumeTime > 0) {
						long historyDuration = MFStatInfo.getLong("user_duration", 0);
						long activityDuration = time - resumeTime;
						historyDuration += activityDuration;
						MFStatInfo.putLong("user_duration", historyDuration);
						if (duration >= 0) {
							if (duration <= maxUseTime) {
								MFStatAccessPath.updateAccessDuration(activityId, duration);
							}
						} else {
							if (activityDuration <= maxUseTime) {
								MFStatAccessPath.updateAccessDuration(activityId, activityDuration);
							}
						}
					}
				}
			});
		}
	}
	
	public static void onPause(Activity context) {
		onPause(context, -1);
	}
	
	public static void onAction(final Context context, final String actionName, final String actionTab) {
		if (context != null && !stop) {
			singleThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// init runs inside the task so the store exists before the action is written,
					// in order after earlier lifecycle tasks.
					init(context);
					MFActionInfo.addAction(dbManager, actionName, actionTab);
				}
			});
		}
	}
	
	public static void onExtEvent(final Context context, final int cid, final String eventType, final String url,
			final int ad, final String [] uuid, final String from, final String xxx) {
		if (context != null && !stop) {
			singleThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					init(context);
					// All arguments are passed through unchanged to MFExtEventInfo.
					MFExtEventInfo.addExtEvent(dbManager, cid, url, ad, uuid, from, eventType, xxx);
				}
			});
		}
	}
	
	public static void onEvent(final Context context, final String eventKey, final String lable, final int count) {
		if (context != null && !stop) {
			singleThreadExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					init(context);
					long currentTime = System.currentTimeMillis();
					int[] date = getDateAndHour(currentTime);
					// The value combines key and label, with "-" standing for a null label, e.g.
					// key "share" and no label gives "share:-".
					String eventValue = eventKey + ":" + (lable == null ? "-" : lable);
					boolean isFirst = false;
					// The row is flagged as first only when neither query (flag false or true)
					// finds a developer event with this value for today.
					List<MFStatEvent> eventList = MFStatEvent.getEvents(dbManager, "developer", eventValue, date[0], false);
					List<MFStatEvent> eventListSend = MFStatEvent.getEvents(dbManager, "developer", eventValue, date[0], true);
					if ((eventList == null || eventList.size() == 0) && (eventListSend == null || eventListSend.size() == 0)) {
						isFirst = true;
					}
					MFStatEvent.addEvent(dbManager, "developer", date[0], date[1], eventValue, count, 0, isFirst, 0);
				}
			});
		}
	}
	
	public static void onEvent(Context context, String eventKey, String lable) {
		if (context != null && !stop) {
			// The overloads default the label to null and the count to 1.
			onEvent(context, eventKey, lable, 1);
		}
	}
	
	public static void onEvent(Activity context, String eventKey, int count) {
		if (context != null && !stop) {
			onEvent(context, eventKey, null, count);
		}
	}
	
	public static void onEvent(Context context, String eventKey) {
		if (context != null && !stop) {
			onEvent(context, eventKey, null, 1);			
		}
	}
	
	public static void onNotificationReceive(Context context, String notificationId) {
		if (context != null && !stop) {
			if (DEBUG) {
				Log.d(LOG_TAG, "[onNotificationReceive] notificationId = " + notificationId);
			}
			// Runs on the caller's thread and does not call init; it only opens the store when
			// none exists yet.
			long currentTime = System.currentTimeMillis();
			int[] date = getDateAndHour(currentTime);
			// Blank ids are dropped after the date is taken, so nothing is stored for them.
			if (notificationId == null || notificationId.trim().length() <= 0) {
				return;
			}
			if (dbManager == null) {
				dbManager = MFDatabaseManager.getInstance(context);
			}
			// generateSendData later reports each distinct id once in push_recv.
			MFStatEvent.addEvent(dbManager, "notification_receive", date[0], date[1], notificationId);
		}
	}
	
	public static void onNotificationClick(Context context, String notificationId) {
		if (context != null && !stop) {
			if (DEBUG) {
				Log.d(LOG_TAG, "[onNotificationClick] notificationId = " + notificationId);
			}
			long currentTime = System.currentTimeMillis();
			int[] date = getDateAndHour(currentTime);
			if (notificationId == null || notificationId.trim().length() <= 0) {
				return;
			}
			if (dbManager == null) {
				dbManager = MFDatabaseManager.getInstance(context);
			}
			// Reported once per distinct id in push_open by generateSendData.
			MFStatEvent.addEvent(dbManager, "notification_open", date[0], date[1], notificationId);
		}
	}
	
	/**
	 * 在catch中手动上报异常
	 * @param context
	 * @param e 需要上报的catch到的exception
	 */
	public static void onError(Activity context, Throwable e) {
		if (context != null && !stop) {
			init(context);
			// The crash value is JSON with name and stack. generateSendData parses it back and
			// groups events by the MD5 of the stack. Only JSONException is caught, and silently.
			JSONObject exceptionObject = new JSONObject();
			try {
				exceptionObject.put("name", e.toString());
				exceptionObject.put("stack", Log.getStackTraceString(e));
				Date today = new Date();
				// Same yyyyMMdd and hour derivation as getDateAndHour, applied to the current
				// time.
				SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat format2 = new SimpleDateFormat("H");
				MFStatEvent.addEvent(dbManager, "crash", Integer.parseInt(format1.format(today)), Integer.parseInt(format2.format(today)), exceptionObject.toString());
			} catch (JSONException e2) {
			}
		}
	}

	/**
	 * 每次访问都记录一条打开事件
	 * @param time
	 */
	private static void recordOpenEvent(long time) {
		if (!stop) {
			int[] date = getDateAndHour(time);
			// The open is written twice: to MFOpenEvent, keyed by the stored app version, for the
			// per-version upload, and below as an "open" stat event counted per hour in the
			// summary.
			MFOpenEvent.addEvent(dbManager, MFStatInfo.getString("app_ver", ""), time);

			boolean isFirst = false;
			List<MFStatEvent> eventList = MFStatEvent.getEvents(dbManager, "open", null, date[0], true);
			List<MFStatEvent> eventListSend = MFStatEvent.getEvents(dbManager, "open", null, date[0], false);
			if ((eventList == null || eventList.size() == 0) && (eventListSend == null || eventListSend.size() == 0)) {
			 	isFirst = false;
			}
			MFStatEvent.addEvent(dbManager, "open", date[0], date[1], null, 1, 0, isFirst, 0);
		}
	}
	
	/**
	 * 每次关闭都记录一条关闭事件，并将此次访问时长作为Duration属性添加到事件中
	 * @param duration
	 */
	private static void recordCloseEvent(long duration) {
		if (!stop) {
			// Dated by the last stored pause, which ended the previous session, falling back to
			// now. The duration is in milliseconds, and the summary converts it to rounded
			// seconds.
			long time = MFStatInfo.getLong("user_pause_time", System.currentTimeMillis());
			int[] date = getDateAndHour(time);
			MFStatEvent.addEvent(dbManager, "close", date[0], date[1], null, 1, duration, false, time);
		}
	}
	
	private static void startEventSender(final Context context, final long time, final boolean includePath) {
		if (!stop) {
			switch (sendWay) {
			case SEND_WAY_DAY:
				
				break;
			case SEND_WAY_REAL_TIME:
				
				break;
			case SEND_WAY_WIFI:
				
				break;
			case SEND_WAY_OPEN:
			default:
				// Each upload runs on a new thread so network I/O never blocks the executor. Open
				// events are posted before the summary. Network speed data is collected only when
				// path data is included.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (workLock) {
							sendOpenEventsToServer(context, time);

							MFNetSpeedMonitor.NetspeedData netspeedData = null;
							if (includePath) {
								netspeedData = MFNetSpeedMonitor.generateSendData(context, dbManager);
							}
							SendData data = generateSendData(context, netspeedData, time, includePath);
							sendEventsToServer(data, time);
						}
					}
				}).start();
				
				// 发送渠道外部事件和动作  
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (eventLock) {
							// Only the first batch goes out with needAddActions true, so stored
							// actions are attached once. With no ext events, actions are sent on
							// their own if any exist.
							List<MFExtEventInfo.ExtEventSendData> eventDatas = MFExtEventInfo.getAllExtEvent(dbManager);
							if (eventDatas != null && eventDatas.size() > 0) {
								boolean needAddActions = true;
								for (MFExtEventInfo.ExtEventSendData data : eventDatas) {
									MFNetServer.sendExtEventsAndActionsToServer(context, data, needAddActions, dbManager);
									needAddActions = false;
								}
							} else {
								int actionNum = MFActionInfo.queryActionsSize(dbManager);
								if (actionNum > 0) {
									MFNetServer.sendExtEventsAndActionsToServer(context, null, true, dbManager);
								}
							}
						}
					}
				}).start();
				break;
			}
		}
	}
	
	/**
	 * 按应用版本发送打开事件到服务端
	 * @param context
	 */
	private static void sendOpenEventsToServer(Context context, long time) {
		// Posts one request per stored app version. Each body holds the send time and every open
		// time in seconds, rounded with Math.round(ms / 1000.0), so 1,500 ms gives 2.
		if (context == null || stop) {
			return;
		}
		List<Integer> idSendList = new ArrayList<Integer>();
		String[] appVerList = MFOpenEvent.getAppVersions(dbManager, false);
		if (appVerList == null || appVerList.length <= 0) {
			return;
		}
		for (String appVer : appVerList) {
			List<MFOpenEvent> eventList = null;
			// A null version leaves eventList null and is skipped by the check below before appVer
			// is dereferenced.
			if (appVer != null) {
				eventList = MFOpenEvent.getEvents(dbManager, appVer, false);
			}
			if (eventList == null || eventList.size() <= 0) {
				continue;
			}
			// Events with an empty version are not posted themselves. Their ids are collected and
			// added to the id list of every version processed after them, so they are marked sent
			// together with that upload.
			if (appVer.equals("")) {
				for (MFOpenEvent event : eventList) {
					idSendList.add(event.getId());
				}
				continue;
			}
			JSONObject json = new JSONObject();
			try {
				// 1.发送事件基本数据
				// 发送时间
				json.put("send_time", Math.round(time / 1000.0));
				// 设备唯一识别码
				json.put("dev_id", MFStatInfo.getString("dev_id", null));
				// 未定义设备号
				int devIdUndefined = MFStatInfo.getInt("dev_id_udf", 0);
				// The flag is sent only when it is 1.
				if (devIdUndefined == 1) { // 1：未定义，0：已定义
					json.put("dev_id_udf", devIdUndefined);
				}
				// 应用版本
				json.put("app_ver", appVer);
				
				// 2.发送事件数据
				JSONArray openArray = new JSONArray();
				// A fresh copy per version, so each request marks only its own rows plus the
				// collected empty-version ids.
				List<Integer> verIdList = new ArrayList<Integer>(idSendList);
				for (MFOpenEvent event : eventList) {
					openArray.put(Math.round(event.getTime() / 1000.0));
					verIdList.add(event.getId());
				}
				json.put("open", openArray);
				
				if (DEBUG) {
					Log.v(LOG_TAG, "[sendOpenEventsToServer]json: " + json.toString());
				}
				
				// Unlike the summary, this body is plain UTF-8 JSON and carries an explicit
				// Content-Length.
				byte[] data = json.toString().getBytes("utf-8");
				// Goes through getAppKey so a key missing from the cache is read from the
				// manifest.
				String appKey = getAppKey(context);
				URL url = new URL(COLLECTOR_OPEN + appKey);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
		        conn.setDoInput(true);
		        conn.setReadTimeout(20000);
		        conn.setConnectTimeout(20000);
		        conn.setRequestMethod("POST");	
		        conn.setUseCaches(false);
		        conn.setRequestProperty("Connection", "Keep-Alive");
		        conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setRequestProperty("Content-Length", Integer.toString(data.length));	
		        conn.connect();
				DataOutputStream output = new DataOutputStream(conn.getOutputStream());
				output.write(data);
				output.flush();
				int responseCode = conn.getResponseCode();
				// Only HTTP 200 marks these ids sent and passes the send's yyyyMMdd to
				// clearHistoryEvents. Other status codes and exceptions leave the rows stored for
				// the next send. An exception affects only the current version, because the loop
				// continues.
				if (responseCode == 200) {
					LogUtils.writeLog("\u66f4\u65b0Open\u6570\u636e\u5df2\u53d1\u9001\uff0c\u51c6\u5907\u6e05\u7a7a\u5386\u53f2\u6570\u636e");
					MFOpenEvent.signSentEvent(dbManager, verIdList);
					MFOpenEvent.clearHistoryEvents(dbManager, getDateAndHour(time)[0]);
					LogUtils.writeLog("\u66f4\u65b0Open\u6570\u636e\u5df2\u53d1\u9001\uff0c\u6e05\u7a7a\u5386\u53f2\u6570\u636e");
					if (DEBUG) {
						Log.d(LOG_TAG, "[sendOpenEventsToServer]Send open events success: " + url);
					}
				} else {
					if (DEBUG) {
						Log.d(LOG_TAG, "[sendOpenEventsToServer]Send open events fail: " + url);
					}
				}
			} catch (JSONException e) {
				Log.e(LOG_TAG, "[sendOpenEventsToServer]JSONException");
				if (isDebug()) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(LOG_TAG, "[sendOpenEventsToServer]UnsupportedEncodingException");
				if (isDebug()) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "[sendOpenEventsToServer]IOException");
				if (isDebug()) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "[sendOpenEventsToServer]Exception");
				if (isDebug()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 压缩后提交统计数据到服务器 */
	private static void sendEventsToServer(final SendData data, final long time) {
		if (data != null && !stop) {
			HttpURLConnection conn = null;
			Deflater deflater = null;
			DataOutputStream output = null;
			try {
				// The JSON is encoded as UTF-8 and compressed with Deflater. Output is read in
				// 128-byte chunks and appended by copying into a new, larger array on each pass.
				byte[] buf = data.getJson().toString().getBytes("utf-8");
				// 压缩
				deflater = new Deflater();
				deflater.setInput(buf);
				deflater.finish();
				byte[] outPut = new byte[0];
				byte[] tmp = new byte[128];
				while(!deflater.finished()) {
					int length = deflater.deflate(tmp);
					byte[] results = new byte [outPut.length + length];
					for(int i = 0; i < outPut.length; i++){
						results[i] = outPut[i];
					}
					for(int i = 0; i < length; i++){
						results[i + outPut.length] = tmp[i];
					}
					outPut = results;
				}
				// Uses the cached appKey field rather than calling getAppKey.
				URL url = new URL(COLLECTOR + appKey);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
		        conn.setDoInput(true);
		        conn.setReadTimeout(20000);
		        conn.setConnectTimeout(20000);
		        conn.setRequestMethod("POST");	
		        conn.setUseCaches(false);
		        conn.setRequestProperty("Connection", "Keep-Alive");
		        conn.setRequestProperty("Content-Type", "application/octet-stream");
		        conn.connect();
				
				output = new DataOutputStream(conn.getOutputStream());
				output.write(outPut);
				output.flush();
				int responseCode = conn.getResponseCode();
				// A 200 status alone is not enough: the response body must contain HTTPSQS_PUT_OK
				// before any stored rows are marked or cleared.
				if (responseCode == 200) {
					StringBuffer sb = new StringBuffer();
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line).append("\n");
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					String result = sb.toString();
					// On confirmation, the listed ids are marked sent, the access path and history
					// are cleared, and network speed rows are cleared. latest_send_time is then
					// updated, which drives the 30-minute check in onResume and the interval check
					// in sendDataByService.
					if (result.indexOf("HTTPSQS_PUT_OK") > -1) {
						LogUtils.writeLog("\u66f4\u65b0\u6570\u636e\u5df2\u53d1\u9001\uff0c\u51c6\u5907\u6e05\u7a7a\u5386\u53f2\u6570\u636e");
						MFStatEvent.signSentEvent(dbManager, data.getIdList());
						MFStatEvent.clearAccessPath(dbManager);
						MFStatEvent.clearHistoryEvents(dbManager, getDateAndHour(time)[0]);
						if (data.getNetspeedData() != null) {
							MFAPPBasicInfo.signSendData(dbManager, data.getNetspeedData().getIdList());
							MFNetSpeedMonitor.clearData(dbManager, data.getNetspeedData().getIdList());
						}
						LogUtils.writeLog("\u66f4\u65b0\u6570\u636e\u5df2\u53d1\u9001\uff0c\u6e05\u7a7a\u5386\u53f2\u6570\u636e");
						
						MFStatInfo.putLong("latest_send_time", System.currentTimeMillis());
					}
					LogUtils.writeLog("\u6570\u636e\u53d1\u9001\u6210\u529f");
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(LOG_TAG, "[sendEventsToServer]UnsupportedEncodingException");
				LogUtils.writeLog("[sendEventsToServer]UnsupportedEncodingException");
				e.printStackTrace();
			} catch (MalformedURLException e) {
				LogUtils.writeLog("[sendEventsToServer]MalformedURLException");
				Log.e(LOG_TAG, "[sendEventsToServer]MalformedURLException");
				e.printStackTrace();
			} catch (ProtocolException e) {
				LogUtils.writeLog("[sendEventsToServer]ProtocolException");
				Log.e(LOG_TAG, "[sendEventsToServer]ProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				LogUtils.writeLog("[sendEventsToServer]IOException");
				Log.e(LOG_TAG, "[sendEventsToServer]IOException");
				e.printStackTrace();
			} catch (Exception e) {
				LogUtils.writeLog("[sendEventsToServer]Exception");
				Log.e(LOG_TAG, "[sendEventsToServer]Exception");
				e.printStackTrace();
			} finally {
				// Runs on every outcome: it closes the stream, frees the Deflater's native memory
				// with end(), and disconnects.
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						LogUtils.writeLog("[sendEventsToServer]IOException: output.close()");
						Log.e(LOG_TAG, "[sendEventsToServer]IOException: output.close()");
						e.printStackTrace();
					}
				}
				if (deflater != null) {
					deflater.end();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * 创建一条提交数据对象
	 * @param context
	 * @param includePath 是否发送页面节点信息和用户路径信息
	 * @return 如果无数据需要上传，则返回null
	 */
	private static SendData generateSendData(Context context, MFNetSpeedMonitor.NetspeedData netspeedData, long time, boolean includePath) {
		// Builds one JSON summary. It starts with device and app header fields from MFStatInfo,
		// then adds per-date sections, update entries, page paths and nodes (when includePath),
		// crashes and notification ids. Row ids collected in idList are the ones
		// sendEventsToServer marks as sent. isSendData becomes true only when a data section has
		// content; otherwise null is returned and no upload happens. JSON, digest or encoding
		// failures also return null.
		boolean isSendData = false;
		int[] date = getDateAndHour(time);
		List<Integer> idList = new ArrayList<Integer>();
		
		try {
			// 1.发送事件基本数据
			JSONObject json = new JSONObject();
			// 发送时间
			json.put("send_time", Math.round(time / 1000.0));
			// 安装时间
			json.put("install_date", MFStatInfo.getInt("install_date", date[0]));
			// 设备唯一识别码
			json.put("dev_id", MFStatInfo.getString("dev_id", null));
			// 未定义设备号
			int devIdUndefined = MFStatInfo.getInt("dev_id_udf", 0);
			if (devIdUndefined == 1) { // 1：未定义，0：已定义
				json.put("dev_id_udf", devIdUndefined);
			}
			// sdk版本
			json.put("sdk_ver", MFStatInfo.getString("sdk_ver", null));
			// 应用版本
			json.put("app_ver", MFStatInfo.getString("app_ver", null));
			// 应用渠道
			json.put("channel", MFStatInfo.getString("channel", null));
			// 平台
			json.put("os", "Android");
			// 系统版本
			json.put("os_ver", MFStatInfo.getString("os_ver", null));
			// 运营商
			json.put("carrier", MFStatInfo.getString("carrier", null));
			// 联网模式
			String mode = "NONE";
			// Access mode is WiFi when the Wi-Fi network is connected or connecting, otherwise
			// mobile data, otherwise NONE. The same variable is reused for the mobile state, so
			// the second test sees the Wi-Fi state again when no mobile info exists.
			NetworkInfo.State wifi = null;
			if (context != null) {
				ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cManager != null) {
					NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (info != null) {
						wifi = info.getState();
					}
				}
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					mode = "WiFi";
				} else {
					if (cManager != null) {
						NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (info != null) {
							wifi = info.getState();
						}
					}
					if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
						mode = "2G/3G";
						// On API 23 and later without READ_PHONE_STATE, the mode stays 2G/3G. When
						// the context is an Activity and no rationale is to be shown, the
						// permission is requested with request code 1.
						if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
							if (context instanceof Activity) {
								boolean show = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.READ_PHONE_STATE);
								if (!show) {
									// 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回就是false
									ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
								}
							}
						} else {
							TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							int networkType = tm.getNetworkType();
							// 按TelephonyManager网络类型归为2G/3G/4G，其他类型保持2G/3G
							switch (networkType) {
								case 1: 
								case 2: 
								case 4: 
								case 7: 
									mode = "2G";
									break;
								case 3: 
								case 5: 
								case 6: 
								case 8: 
								case 9: 
								case 10:
									mode = "3G";
									break;
								case 13: 
									mode = "4G";
									break;
							}
						}
					}
				}
			}
			json.put("access", mode);
			// 屏幕分辨率
			json.put("resolution", MFStatInfo.getString("resolution", null));
			// 设备型号
			json.put("model", MFStatInfo.getString("model", null));
			// 国家时区
			json.put("timezone", MFStatInfo.getInt("timezone", 8));
			// 语言
			json.put("language", MFStatInfo.getString("language", null));
			// 国家
			json.put("country", MFStatInfo.getString("country", null));
			// DEVICE ID
			json.put("device_id", MFStatInfo.getString("device_id", null));
			// mac
			json.put("mac_addr", MFStatInfo.getString("mac_addr", null));
			
			// 2.发送事件数据
			// 2.1 发送安装激活新用户使用事件
			boolean upgrade = false;
			// Each stored event date becomes a key under "data", mapping to that date's install,
			// upgrade, return, open, close and developer sections.
			int[] eventDates = MFStatEvent.getEventDates(dbManager);
			if (eventDates != null && eventDates.length > 0) {
				isSendData = true;
				if (DEBUG) {
					Log.d(LOG_TAG, "event date num = " + eventDates.length);
				}
				JSONObject dataJson = new JSONObject();
				for (int eventDate : eventDates) {
					if (DEBUG) {
						Log.d(LOG_TAG, "event date = " + eventDate);
					}
					JSONObject json3 = new JSONObject();
					String versionNew = null;
					List<MFStatEvent> eventList = MFStatEvent.getEvents(dbManager, "install", null, eventDate, false);
					List<MFStatEvent> eventList2 = MFStatEvent.getEvents(dbManager, "upgrade", null, eventDate, false);
					// An install or upgrade on this date triggers a register check. The app id is
					// the last eight characters of the app key read as hex, so a key ending
					// "000000ff" gives "255". The key must therefore be at least eight hex
					// characters long.
					if ((eventList != null && eventList.size() > 0) || (eventList2 != null && eventList2.size() > 0)) {
						String sk = getAppKey(context);
						String appid = sk.substring(sk.length() - 8);
						appid = Long.valueOf(appid, 16).toString();
						String device = MFStatInfo.getString("dev_id", "");
						// The install date defaults to today and is taken from the first install
						// event when one exists.
						int installTime = date[0];
						if (eventList != null && eventList.size() > 0) {
							installTime = eventList.get(0).getDate();
						}
						String channel = MFStatInfo.getString("channel", "");
						String version = MFStatInfo.getString("app_ver", "");
						if (DEBUG) {
							Log.d(LOG_TAG, "appId: " + appid);
						}
						sk = device + ":" + appid + ":" + channel + ":" + version + ":" + installTime;
						if (DEBUG) {
							Log.d(LOG_TAG, "check device register md5 plaint: " + sk);
						}
						// The MD5 of "device:appid:channel:version:installTime" is written with
						// two hex digits per byte, 0x0a giving "0a". It is posted along with the
						// same fields as URL path segments, with the version URL-encoded.
						MessageDigest md5Digest = MessageDigest.getInstance("MD5");
						byte[] digestBytes = md5Digest.digest(sk.getBytes());
						StringBuilder builder = new StringBuilder();
						for(int i = 0; i < digestBytes.length; i ++){
							String string = Integer.toHexString(digestBytes[i] & 0xFF);
							if(string.length()==1){
								builder.append('0');
							}
							builder.append(string);
						}
						sk = builder.toString();
						StringBuilder urlString = new StringBuilder(REGISTER).
								append(sk).
								append("/").append(getAppKey(context)).
								append("/").append(device).
								append("/").append(installTime).
								append("/").append(channel).
								append("/").append(URLEncoder.encode(version,"UTF-8"));
						if (DEBUG) {
							Log.d(LOG_TAG, "check device register url: " + urlString);
						}
						String result = null;
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Accept-Encoding", "gzip, deflate");
						try {
							// A network failure is printed and leaves result null, so the date
							// falls through to the install branch below.
							HttpManager.PCResponse response = HttpManager.getInstance().syncRequest(urlString.toString(), HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, null, headers, null);
							if (response != null && response.getResponse() != null && response.getCode() == 200) {
								result = response.getResponse();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						if (DEBUG) {
							Log.d(LOG_TAG, "check device register response: " + result);
						}
						
						if (result != null && result.trim().length() > 0) {
							JSONObject resultJson = new JSONObject(result);
							// A status of 1, which is also the default when the field is missing,
							// supplies the server's app_ver.
							int status = resultJson.optInt("status", 1);
							if (status == 1) {
								versionNew = resultJson.optString("app_ver", null);
							}
						}
					}
					
					// When the server version differs from the installed versionName, the date
					// gets an upgrade entry and the update list later gets "app_ver". When it
					// matches, neither entry is written. With no server version, an install entry
					// records the hour of the last install event.
					if (versionNew != null) {
						String version = null;
						try {
							PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
							version = info.versionName;
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(LOG_TAG, "[generateSendData]Get app version error");
							e.printStackTrace();
						}
						if (version != null) {
							if (!version.equals(versionNew)) {
								json3.put("upgrade", versionNew);
								
								upgrade = true;
							}
						}
					} else if (eventList != null && eventList.size() > 0) {
						json3.put("install", eventList.get(eventList.size() - 1).getHour());
					}
					// Install and upgrade ids are collected whether or not an entry was written,
					// so those rows are marked sent after a confirmed upload.
					if (eventList != null && eventList.size() > 0) {
						for (MFStatEvent event : eventList) {
							idList.add(event.getId());
						}
					}
					if (eventList2 != null && eventList2.size() > 0) {
						for (MFStatEvent event : eventList2) {
							idList.add(event.getId());
						}
					}
					
					List<MFStatEvent> eventList3 = MFStatEvent.getEvents(dbManager, "return", null, eventDate, false);
					if (eventList3 != null && eventList3.size() > 0) {
						// Any number of return events on a date reduces to a single flag of 1.
						json3.put("returned", 1);
						for (MFStatEvent event : eventList3) {
							idList.add(event.getId());
						}
					}
					// Opens are counted per hour, so opens at hours 9, 9 and 14 give
					// {"9":2,"14":1}.
					List<MFStatEvent> eventList4 = MFStatEvent.getEvents(dbManager, "open", null, eventDate, false);
					if (eventList4 != null && eventList4.size() > 0) {
						JSONObject json2 = new JSONObject();
						Map<Integer, Integer> map = new HashMap<Integer, Integer>();
						for (MFStatEvent event : eventList4) {
							int count = 0;
							if (map.containsKey(event.getHour())) {
								count = map.get(event.getHour());
							}
							map.put(event.getHour(), count + 1);
							idList.add(event.getId());
						}
						Iterator<Integer> keys = map.keySet().iterator();
						while (keys.hasNext()) {
							Integer key = (Integer)keys.next();
							json2.put(Integer.toString(key), map.get(key));
						}
						json3.put("open", json2);
						
						// daily_first is set when the query with the flag set to true finds no
						// open event for this date.
						List<MFStatEvent> eventList5 = MFStatEvent.getEvents(dbManager, "open", null, eventDate, true);
						if (eventList5 == null || eventList5.size() == 0) {
							json3.put("daily_first", 1);
						}
					}
					
					// 2.2 发送关闭事件
					List<MFStatEvent> eventList6 = MFStatEvent.getEvents(dbManager, "close", null, eventDate, false);
					// Each close duration is turned into rounded seconds, so 4,500 ms gives 5.
					if (eventList6 != null && eventList6.size() > 0) {
						JSONArray arr = new JSONArray();
						for (MFStatEvent event : eventList6) {
							arr.put(Math.round(event.getDuration() / 1000.0));
							idList.add(event.getId());
						}
						json3.put("close", arr);
					}
						
					// 3.发送开发者自定义事件
					List<MFStatEvent> eventList7 = MFStatEvent.getEvents(dbManager, "developer", null, eventDate, false);
					// Rows are merged by value. Counts are summed and the first flag is kept if
					// any row has it. Rows "share:-" with counts 1 and 2, one of them first, give
					// "share:-": [3, 1].
					if (eventList7 != null && eventList7.size() > 0) {
						JSONObject json4 = new JSONObject();
						Map<String, MFStatEvent> map1 = new HashMap<String, MFStatEvent>();
						for (MFStatEvent event : eventList7) {
							MFStatEvent evt = map1.get(event.getValue());
							if (evt == null) {
								evt = new MFStatEvent();
								evt.setValue(event.getValue());
							}
							evt.setCount(evt.getCount() + event.getCount());
							if (event.isFirst()) {
								evt.setFirst(true);
							}
							map1.put(event.getValue(), evt);
							idList.add(event.getId());
						}
						Iterator<String> keys = map1.keySet().iterator();
						while (keys.hasNext()) {
							String key = (String)keys.next();
							JSONArray arr = new JSONArray();
							MFStatEvent evt = map1.get(key);
							arr.put(evt.getCount()).put(evt.isFirst() ? 1 : 0);
							json4.put(key, arr);
						}
						
						json3.put("event", json4);
					}
					dataJson.put(Integer.toString(eventDate), json3);
				}
				json.put("data", dataJson);
			}
			
			// 2.3 更新事件
			List<MFStatEvent> eventList8 = MFStatEvent.getEvents(dbManager, "update", null, 0, false);
			if (eventList8 != null && eventList8.size() > 0) {
				isSendData = true;
				JSONArray arr = new JSONArray();
				boolean upAppVer = false;
				for (MFStatEvent event : eventList8) {
					if ("app_ver".equals(event.getValue())) { // 已上报应用版本号时，不再自动添加
						upAppVer = true;
					}
					arr.put(event.getValue());
					idList.add(event.getId());
				}
				// "app_ver" is appended at most once, only after an upgrade entry was written in
				// this summary.
				if (upgrade && !upAppVer) {
					arr.put("app_ver");
				}
				json.put("update", arr);
			}
			
			// 4.发送页面节点数据及路径数据
			if (includePath) {
				List<MFStatAccessPath.Node> accessList = MFStatAccessPath.getAccessNodes();
				List<MFStatEvent> eventList9 = MFStatEvent.getEvents(dbManager, "path", null, 0, false);
				List<MFStatEvent> eventList10 = MFStatEvent.getEvents(dbManager, "node", null, 0, false);
				if ((accessList != null && accessList.size() > 0) || (eventList9 != null && eventList9.size() > 0) || (eventList10 != null && eventList10.size() > 0)) {
					Map<String, Integer> pathMap = new HashMap<String, Integer>();
					Map<String, MFStatAccessPath.Node> nodeMap = new HashMap<String, MFStatAccessPath.Node>();
					// Null-activity nodes separate sessions. Each visit adds a ">Page" entry path
					// or a "Prev>Page" step, and a visit followed by a break or at the end adds
					// "Page>". Trail [null, A, B, null, A] gives ">A":2, "A>B":1, "B>":1 and
					// "A>":1, with node A at count 2 and exit 1, and node B at count 1 and exit 1.
					if (accessList != null && accessList.size() > 0) {
						for (int i = 0; i < accessList.size(); i++) {
							MFStatAccessPath.Node access = accessList.get(i);
							if (access.getActivity() == null) {
								continue;
							}
							MFStatAccessPath.Node node = nodeMap.get(access.getActivity());
							if (node != null) {
								node.incCount();
								node.setDuration(node.getDuration() + access.getDuration());
							} else {
								node = new MFStatAccessPath.Node();
								node.setActivity(access.getActivity());
								node.setCount(1);
								node.setDuration(access.getDuration());
							}
							
							String path;
							if ((i > 0 && accessList.get(i - 1).getActivity() == null) || i == 0) {// 退出后的新session开始
								path = ">" + node.getActivity();
							} else {
								path = accessList.get(i - 1).getActivity() + ">" + node.getActivity();
							}
							int pathCount = 1;
							if (pathMap.containsKey(path)) {
								pathCount += pathMap.get(path);
							}
							pathMap.put(path, pathCount);
							
							if ((i < accessList.size() - 1 && accessList.get(i + 1).getActivity() == null)
									|| i == accessList.size() - 1) { // 退出后session结束
								node.incExit();
								path = node.getActivity() + ">";
								pathCount = 1;
								if (pathMap.containsKey(path)) {
									pathCount += pathMap.get(path);
								}
								pathMap.put(path, pathCount);
							}
							
							nodeMap.put(node.getActivity(), node);
						}
					}
					
					// Path and node totals stored by earlier summaries are added on top of the
					// live trail.
					if (eventList9 != null && eventList9.size() > 0) { // 历史的pathData
						for (MFStatEvent event : eventList9) {
							if (pathMap.containsKey(event.getValue())) {
								pathMap.put(event.getValue(), pathMap.get(event.getValue()) + event.getCount());
							} else {
								pathMap.put(event.getValue(), event.getCount());
							}
						}
					}
					
					if (eventList10 != null && eventList10.size() > 0) { // 历史的nodeData
						for (MFStatEvent event : eventList10) {
							MFStatAccessPath.Node node = nodeMap.get(event.getValue());
							if (node != null) {
								node.setCount(node.getCount() + event.getCount());
								node.setExit(node.getExit() + event.getExit());
								node.setDuration(node.getDuration() + event.getDuration());
								nodeMap.put(event.getValue(), node);
							} else {
								node = new MFStatAccessPath.Node();
								node.setActivity(event.getValue());
								node.setCount(event.getCount());
								node.setExit(event.getExit());
								node.setDuration(event.getDuration());
								nodeMap.put(event.getValue(), node);
							}
						}
					}
					// The live trail and stored path rows are cleared, and the merged totals are
					// written back below as path and node rows stamped with resumeTime, so they
					// stay stored after this point. sendEventsToServer calls clearAccessPath again
					// after a confirmed upload.
					MFStatInfo.putString("user_activities", "");
					MFStatEvent.clearAccessPath(dbManager);
					
					if (pathMap.size() > 0) {
						isSendData = true;
						JSONObject json5 = new JSONObject();
						Iterator<String> paths = pathMap.keySet().iterator();
						while (paths.hasNext()) {
							String key = paths.next();
							// Keys in the JSON are shortened to the text after their last dot.
							json5.put(key.substring(key.lastIndexOf(".") + 1), pathMap.get(key));
							MFStatEvent.addEvent(dbManager, "path", date[0], date[1], key, pathMap.get(key), 0, false, resumeTime);
						}
						json.put("path", json5);
					}
					if (nodeMap.size() > 0) {
						isSendData = true;
						JSONObject json6 = new JSONObject();
						Iterator<String> nodes = nodeMap.keySet().iterator();
						while (nodes.hasNext()) {
							String key = nodes.next();
							MFStatAccessPath.Node node = nodeMap.get(key);
							JSONArray arr = new JSONArray();
							// Each node is sent as [count, exits, rounded seconds], under its name
							// after the last dot, so "a.b.MainActivity" becomes "MainActivity".
							arr.put(node.getCount()).put(node.getExit()).put(Math.round(node.getDuration() / 1000.0));
							json6.put(key.substring(key.lastIndexOf(".") + 1), arr);
							MFStatEvent.addEvent(dbManager, "node", date[0], date[1], key, node.getCount(), node.getExit(), node.getDuration(), false, resumeTime);
						}
						json.put("page", json6);	
					}
					// Network speed data is attached only inside this branch, so it is sent only
					// when path data is also present.
					if (netspeedData != null) {
						json.put("network", netspeedData.getJsonArray());
					}
				}
			}
			
			// 5.发送异常错误事件
			List<MFStatEvent> eventList11 = MFStatEvent.getEvents(dbManager, "crash", null, 0, false);
			Map<String, CrashData> crashMap = new HashMap<String, CrashData>();
			if (eventList11 != null && eventList11.size() > 0) {
				for (MFStatEvent event : eventList11) {
					if (DEBUG) {
						Log.d(LOG_TAG, "[generateSendData]crash: " + event.getValue());
					}
					// Events are grouped by the MD5 of the stack. Identical stacks form one entry
					// that keeps the first name and stack and lists every occurrence time in
					// seconds.
					JSONObject crashJson = new JSONObject(event.getValue());
					String name = crashJson.optString("name");
					String stack = crashJson.optString("stack");
					MessageDigest md5Digest = MessageDigest.getInstance("MD5");
					byte[] digestBytes = md5Digest.digest(stack.getBytes("utf-8"));
					StringBuilder builder = new StringBuilder();
					for (byte b : digestBytes) {
						builder.append(Integer.toHexString(b & 0xFF));
					}
					String md5 = builder.toString().toLowerCase();
					
					CrashData crashData = crashMap.get(md5);
					if (crashData == null) {
						crashData = new CrashData();
						crashData.setName(name);
						crashData.setStack(stack);
					}
					crashData.addTime(event.getTime());
					crashMap.put(md5, crashData);
					idList.add(event.getId());
				}
			}
			
			if (crashMap.size() > 0) {
				isSendData = true;
				JSONObject json7 = new JSONObject();
				Iterator<String> crashs = crashMap.keySet().iterator();
				while (crashs.hasNext()) {
					String md5 = crashs.next();
					CrashData crashData = crashMap.get(md5);
					
					JSONObject json8 = new JSONObject();
					json8.put("name", crashData.getName());
					json8.put("stack", crashData.getStack());
					JSONArray arr = new JSONArray();
					for (long t : crashData.getTimeList()) {
						arr.put(t);
					}
					json8.put("time", arr);
					
					json7.put(md5, json8);
				}
				json.put("crash", json7);
			}
			
			List<MFStatEvent> eventList12 = MFStatEvent.getEvents(dbManager, "notification_receive", null, 0, false);
			Map<String, String> receiveMap = null;
			if (eventList12 != null && eventList12.size() > 0) {
				isSendData = true;
				JSONArray pushRecv = new JSONArray();
				receiveMap = new HashMap<String, String>();
				for (MFStatEvent event : eventList12) {
					// Each notification id is listed once, in the order first seen.
					if (!receiveMap.containsKey(event.getValue())) {
						pushRecv.put(event.getValue());
						receiveMap.put(event.getValue(), event.getValue());
						idList.add(event.getId());
					}
				}
				json.put("push_recv", pushRecv);
			}
			
			List<MFStatEvent> eventList13 = MFStatEvent.getEvents(dbManager, "notification_open", null, 0, false);
			Map<String, String> openMap = null;
			if (eventList13 != null && eventList13.size() > 0) {
				isSendData = true;
				JSONArray pushOpen = new JSONArray();
				openMap = new HashMap<String, String>();
				for (MFStatEvent event : eventList13) {
					if (!openMap.containsKey(event.getValue())) {
						pushOpen.put(event.getValue());
						openMap.put(event.getValue(), event.getValue());
						idList.add(event.getId());
					}
				}
				json.put("push_open", pushOpen);
			}
			
			 // The full payload is logged only in debug mode.
			 if (DEBUG) {
				Log.d(LOG_TAG, "[generateSendData]json: " + json.toString());
					
				LogUtils.writeLog("[generateSendData]" + "json =  " + json.toString());
			 }
		
			LogUtils.writeLog("\u68c0\u6d4b\u662f\u5426\u53d1\u9001\u6570\u636e: " + isSendData);
			// A payload whose header fields are the only content is not returned, so an empty
			// upload is never made.
			if (isSendData) {
				SendData sendData = new SendData();
				sendData.setJson(json);
				sendData.setIdList(idList);
				sendData.setNetspeedData(netspeedData);

				LogUtils.writeLog("\u9700\u8981\u53d1\u9001\u6570\u636e: " + sendData);
				if (DEBUG) {
					Log.i(LOG_TAG, "[generateSendData]data = " + sendData.toString());
					
					LogUtils.writeLog("[generateSendData]" + "data =  " +
							sendData.toString());
				}
				return sendData;
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "[generateSendData]JSONException");
			if (isDebug()) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "[generateSendData]NoSuchAlgorithmException");
			if (isDebug()) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "[generateSendData]UnsupportedEncodingException");
			if (isDebug()) {
				e.printStackTrace();
			}
		}
		return null;
	}

    private static int[] getDateAndHour(long timestamp) {
    	// Formats in the device's default time zone. Index 0 is yyyyMMdd as an int and index 1 is
    	// the hour from 0 to 23, e.g. 2:05 pm local time gives 14. New formatters per call keep
    	// threads from sharing a SimpleDateFormat, which is not thread-safe.
    	Date today = new Date(timestamp);
    	SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
    	
    	SimpleDateFormat format2 = new SimpleDateFormat("H");
    	int[] arr = new int[2];
    	arr[0] = Integer.parseInt (format1.format(today));
    	arr[1] = Integer.parseInt (format2.format(today));
    	return arr;
    }
    
    public static void main(String[] args) {
    	String accessPath = "";
    	System.out.println("[updateAccessDuration] id = " + 719155321 + ", accessPath = " + accessPath);
    	String str1 = null;
    	String str2 = ";719155321,";
    	System.out.println("str2 = " + str2);
    	String[] str1And3456 = accessPath.split(str2);
    	System.out.println("str1And3456.length = " + str1And3456.length);
    	System.out.println("str1And3456[0] = " + str1And3456[0]);
    	if (str1And3456.length == 1) {
    		str2 = 719155321 + ",";
    		str1And3456 = new String[2];
    		str1And3456[0] = "";
    		str1And3456[1] = accessPath.substring(accessPath.indexOf(",") + 1);
    	}
    	System.out.println("str1And3456[1] = " + str1And3456[1]);
    	
    	String str3 = null;
    	String str4 = null;
    	String str5 = null;
    	String str6 = null;
    	
    	str1 = str1And3456[0];
    	System.out.println("str1 = " + str1);
		System.out.println("str2 = " + str2);
    	
    	str3 = str1And3456[1].substring(0, str1And3456[1].indexOf(","));
		System.out.println("str3 = " + str3);
	
    	str4 = ",";
    	System.out.println("str4 = " + str4);
    	
		String str56 = str1And3456[1].substring(str1And3456[1].indexOf(",") + 1);
		str5 = Long.toString(555);
		System.out.println("str5 = " + str5);
		
		str6 = "";
    	if (str56.indexOf(";") > 0) {
    		str6 = str56.substring(str56.indexOf(";"));
    	}
		System.out.println("str6 = " + str6);
    	
    	accessPath = str1 + str2 + str3 + str4 + str5 + str6;
    	System.out.println("accessPath = " + accessPath);
    }
    
	/**
	 * One summary payload, together with the row ids and network speed data that
	 * sendEventsToServer marks or clears after a confirmed upload.
	 */
	private static class SendData {
		
		private JSONObject json;                             

		private List<Integer> idList;
		
		private MFNetSpeedMonitor.NetspeedData netspeedData;

		public JSONObject getJson() {
			return json;
		}

		public void setJson(JSONObject json) {
			this.json = json;
		}

		public List<Integer> getIdList() {
			return idList;
		}

		public void setIdList(List<Integer> idList) {
			this.idList = idList;
		}

		public MFNetSpeedMonitor.NetspeedData getNetspeedData() {
			return netspeedData;
		}

		public void setNetspeedData(MFNetSpeedMonitor.NetspeedData netspeedData) {
			this.netspeedData = netspeedData;
		}
	}
	
	/**
	 * Holds the crash events that share one stack: the first name and stack seen and every
	 * occurrence time.
	 */
	private static class CrashData {
		
		private String name;
		
		private String stack;
		
		private List<Long> timeList;
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStack() {
			return stack;
		}

		public void setStack(String stack) {
			this.stack = stack;
		}

		public List<Long> getTimeList() {
			return timeList;
		}
		
		/**
		 * The list is created on first use, and times are kept in rounded seconds, so 1,500 ms is
		 * stored as 2.
		 */
		public synchronized void addTime(long time) {
			if (timeList == null) {
				timeList = new ArrayList<Long>();
			}
			timeList.add(Math.round(time / 1000.0));
		}
	}

}
