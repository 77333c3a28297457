/*
 * Posts one JSON batch of external events and stored user actions to the statistics server, and
 * deletes what it sent once the server answers 200. The body carries the send time in seconds plus
 * the device id, app version and channel read from MFStatInfo. On any other status, or on an IO or
 * JSON failure, everything stays stored for a later attempt.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.util.Log;

import cn.com.drabevan.android.common.config.HttpURLs;

import com.velrelin.android.basic.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 向统计服务器发送渠道外部事件与用户动作。服务器与应用接口同一地址（取自 HttpURLs）
 */
public class MFNetServer {

	/** 服务器地址，与 HttpURLs 的接口同一设置 */
	public static final String SERVER = HttpURLs.BASE;

	private static final String EXT_EVENT_PATH = "/mofang/ext/";

	/**
	 * 同步发送，需在工作线程调用；发送成功后删除已发送的事件与动作
	 *
	 * @param data           一批外部事件，可为 null
	 * @param includeActions 是否同时发送用户动作
	 */
	static void sendExtEventsAndActionsToServer(Context context, MFExtEventInfo.ExtEventSendData data,
			boolean includeActions, MFDatabaseManager dbManager) {
		// getActions fills this with the ids of the actions actually put in the body, so actions
		// recorded after that query survive the later delete.
		List<Integer> actionIds = new ArrayList<Integer>();
		HttpURLConnection conn = null;
		try {
			JSONObject json = new JSONObject();
			json.put("send_time", System.currentTimeMillis() / 1000);
			json.put("dev_id", MFStatInfo.getString("dev_id", null));
			json.put("app_ver", MFStatInfo.getString("app_ver", null));
			json.put("channel", MFStatInfo.getString("channel", null));
			json.put("os", "Android");
			if (data != null && data.getJsonArray() != null) {
				json.put("events", data.getJsonArray());
			}
			if (includeActions) {
				JSONArray actions = MFActionInfo.getActions(dbManager, actionIds);
				if (actions.length() > 0) {
					json.put("actions", actions);
				}
			}
			// With nothing to send, no connection is opened and nothing is deleted.
			if (!json.has("events") && !json.has("actions")) {
				return;
			}
			byte[] body = json.toString().getBytes("utf-8");
			URL url = new URL(SERVER + EXT_EVENT_PATH + Mofang.getAppKey(context));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Fixed-length mode streams the body without buffering it and sets the length from the
			// encoded byte count.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Only an exact 200 clears data; any other code, including other 2xx codes, leaves it
			// stored to be sent again.
			if (code == 200) {
				if (data != null && data.getStemps() != null) {
					MFExtEventInfo.clearExtEvents(dbManager, data.getStemps());
				}
				MFActionInfo.clearActions(dbManager, actionIds);
				LogUtils.writeLog("[sendExtEventsAndActionsToServer]success: " + url);
			} else {
				LogUtils.writeLog("[sendExtEventsAndActionsToServer]fail " + code + ": " + url);
			}
		} catch (JSONException e) {
			Log.e(Mofang.LOG_TAG, "[sendExtEventsAndActionsToServer]JSONException");
		} catch (IOException e) {
			Log.e(Mofang.LOG_TAG, "[sendExtEventsAndActionsToServer]IOException: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
