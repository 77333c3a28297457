/*
 * Fetches the app's online parameters on a background thread and hands the result to a listener on
 * the main thread. The raw JSON is parsed into a flat string map off the main thread. deliver then
 * either reports failure, or passes the JSON to the optional raw callback, stores it, and calls
 * onReceived, then onChanged when the JSON differs from the last stored copy.
 */
package com.velrelin.android.basic.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.com.pc.framwork.module.http.HttpManager;

import com.velrelin.android.basic.MFNetServer;
import com.velrelin.android.basic.Mofang;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 从魔方服务器获取应用的在线参数（JSON 对象，键值均为字符串）
 */
public class MFConfigService {

	private static final String CONFIG_PATH = "/mofang/config/";
	private static final String PREFS_NAME = "velrelin_mofang_config";
	private static final String KEY_CONFIG = "config";

	private static MFConfigService instance;

	/**
	 * Bound to the main looper so every listener call runs on the main thread, whoever calls
	 * updateConfig.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnReceiveJson onReceiveJson;

	private MFConfigService() {
	}

	public static synchronized MFConfigService getInstance() {
		if (instance == null) {
			instance = new MFConfigService();
		}
		return instance;
	}

	/**
	 * 取到在线参数时先把原始 JSON 交给该回调
	 */
	public void setOnReceiveJSON(OnReceiveJson onReceiveJson) {
		this.onReceiveJson = onReceiveJson;
	}

	/**
	 * 异步获取在线参数
	 */
	public void updateConfig(Context context, final MFConfigListener listener) {
		// The application context is kept because the thread outlives the call.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MFNetServer.SERVER + CONFIG_PATH + Mofang.getAppKey(appContext);
				String json = null;
				try {
					HttpManager.PCResponse response = HttpManager.getInstance().syncRequest(url,
							HttpManager.RequestType.FORCE_NETWORK, null);
					if (response != null && response.getCode() == 200) {
						json = response.getResponse();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final String result = json;
				// A null map covers a network error, a non-200 status and a body that is not a
				// JSON object alike.
				final Map<String, String> map = parse(json);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(appContext, result, map, listener);
					}
				});
			}
		}).start();
	}

	private void deliver(Context context, String json, Map<String, String> map, MFConfigListener listener) {
		if (map == null) {
			if (listener != null) {
				listener.onFailed(context);
			}
			return;
		}
		if (onReceiveJson != null) {
			onReceiveJson.onReceive(json);
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Comparison is by raw text: the first successful fetch never fires onChanged, and
		// reordered keys count as a change.
		String old = prefs.getString(KEY_CONFIG, null);
		// Stored even when no listener is given, so the next fetch still compares against it.
		prefs.edit().putString(KEY_CONFIG, json).commit();
		if (listener != null) {
			listener.onReceived(context, map);
			if (old != null && !old.equals(json)) {
				listener.onChanged(context, map);
			}
		}
	}

	private static Map<String, String> parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers, booleans and nested values into their text form.
				map.put(key, object.optString(key));
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	public interface OnReceiveJson {
		void onReceive(String json);
	}
}
