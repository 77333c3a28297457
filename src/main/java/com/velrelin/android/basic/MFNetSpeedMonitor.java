/*
 * Times the app's network requests and stores them per app launch so they can later be uploaded as
 * JSON. recordStartTime saves a launch timestamp and adds a launch row. initCurrentArea resolves
 * province and city, then a background request to the stats service sets the shared static flags
 * recordStatus, maxLimit and isRecordImage. start stamps a URL's begin time in the shared map; end
 * and webViewEnd turn it into a duration row linked to the launch row found by appStartTime, so
 * recordStartTime must run first. generateSendData collects those rows plus the launch ids that
 * clearData later deletes.
 */
package com.velrelin.android.basic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.velrelin.android.basic.notification.MFPreferencesUtils;
import com.velrelin.android.basic.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFNetSpeedMonitor {
	private static final String uri = "https://stats.example/service/netspeed.jsp";
	/**
	 * Starts true, and becomes false when the area cannot be resolved or the stats request fails;
	 * while false, start and end record nothing.
	 */
	private static boolean recordStatus = true;
	private static boolean isRecordImage = true;
	/**
	 * Per-launch cap on uploaded entries, overwritten by the server's "max" value and stored with
	 * the launch row through updateRecordInfo.
	 */
	private static int maxLimit = 50;
	/**
	 * Keyed by URL, so two overlapping requests to the same URL share one slot and the later start
	 * overwrites the earlier one.
	 */
	private static ConcurrentHashMap<String, Long> maps = new ConcurrentHashMap<String, Long>();
	private static boolean isOpenmonitor = true; // 是否开启网速监测
	private static final String AREA_INFO = "area_info";
	private static final String MATCH_TIME = "match_time";
	private static final int HTTP = 0, WEB = 1;
	/**
	 * In-memory copy used by end to find the launch row; getStartTime reads the persisted copy
	 * instead.
	 */
	private static String appStartTime;
	
	public static void setMonitorEnable(boolean isOpen){
		isOpenmonitor = isOpen;
	}
	
	/**
	 * Does nothing when monitoring is off; otherwise the result arrives asynchronously in the
	 * listener below.
	 */
	static void initCurrentArea(final Context context) {
		if (!isOpenmonitor)
			return;
		MFLocationService.startLocation(context,
				new MFLocationService.LocationSuccessListener() {

					@Override
					public void onLocationResult(MFLocationService.LocationResult result) {
						String pro = result.getProvince();
						String city = result.getCity();
						// A missing province or city turns recording off for this launch and
						// persists that choice.
						if (pro == null || "".equals(pro)
								|| city == null || "".equals(city)) {
							recordStatus = false;
							updateRecordInfo(context, recordStatus);
							return;
						} else {
							// Strips the administrative suffix, e.g. "广东省" becomes "广东" and a
							// municipality "北京市" becomes "北京".
							if (pro.indexOf("省") > -1)
								pro = pro.substring(0, pro.indexOf("省"));
							if (pro.indexOf("市") > -1)
								pro = pro.substring(0, pro.indexOf("市"));
							if (city.indexOf("市") > -1)
								city = city.substring(0, city.indexOf("市"));

							// The preference keeps the plain "province,city" text, while the query
							// string below gets a percent-encoded copy.
							MFPreferencesUtils.setPreferences(context,
									AREA_INFO, "area", pro + "," + city);

							StringBuilder areaInfo = new StringBuilder();
							areaInfo.append(Uri.encode(pro, "utf-8"));
							areaInfo.append(",");
							areaInfo.append(Uri.encode(city, "utf-8"));
							getRecordInfo(context, areaInfo.toString());
						}
					}
				});
	}

	static void updateRecordInfo(Context context, boolean record) {
		MFAPPBasicInfo.updateRecordInfo(Mofang.dbManager, getStartTime(context),
				record, maxLimit, isRecordImage);
	}

	static void recordStartTime(Context context) {
		if (!isOpenmonitor)
			return;

		Date date = new Date();
		// Produces a 14-digit string that is both persisted and used as the key for the launch
		// row.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
		appStartTime = formatter.format(date);

		MFPreferencesUtils.setPreferences(context, MATCH_TIME, "start_time",
				appStartTime);

		// The database manager is created lazily here, in end, and in the request thread,
		// whichever runs first.
		if (Mofang.dbManager == null)
			Mofang.dbManager = MFDatabaseManager.getInstance(context);
		MFAPPBasicInfo.addAppInfo(context, Mofang.dbManager,
				getAreaInfo(context), appStartTime);
	}

	static String getAreaInfo(Context context) {
		return MFPreferencesUtils.getPreference(context, AREA_INFO, "area", "");
	}

	static String getStartTime(Context context){
		return MFPreferencesUtils.getPreference(context, MATCH_TIME, "start_time",
				"");
	}
	
	public static void start(Context context, String uri) {
		if (!isOpenmonitor)
			return;
		if (!recordStatus)
			return;
		if (uri == null || "".equals(uri))
			return;
		// A second start for the same URL replaces the earlier time, so only the latest attempt is
		// timed.
		maps.put(uri, System.currentTimeMillis());
	}

	private static void end(Context context, String url, boolean isWebView,
			boolean isImageType, long byteCount, int statusCode) {

		if (!isOpenmonitor)
			return;
		if (!recordStatus)
			return;
		if (!isRecordImage && isImageType)
			return;

		if (maps == null)
			return;

		long startTime = 0;
		if (url != null && !"".equals(url))
			startTime = maps.get(url) == null ? 0 : maps.get(url);

		// A zero start time means no matching start call (or an empty URL), so nothing is
		// recorded.
		if (startTime == 0)
			return;
		long duration = System.currentTimeMillis() - startTime; // 请求耗时

		if (Mofang.dbManager == null)
			Mofang.dbManager = MFDatabaseManager.getInstance(context);

		MFAPPBasicInfo mfb = MFAPPBasicInfo.getAppInfoByTime(Mofang.dbManager,
				appStartTime);
		if (mfb != null) {
			int appId = mfb.getId();
			String area = mfb.getRegion();
			// Fills in the region when the launch row was created before location lookup finished.
			if (area == null || "".equals(area))
				MFAPPBasicInfo.updateAppInfo(Mofang.dbManager,
						String.valueOf(appId), getAreaInfo(context));

			MFNetworkInfo.addNetworkInfo(context, Mofang.dbManager,
					getRequestType(isWebView), url, startTime, isImageType,
					byteCount, duration, statusCode, appId);
		}
		// Removing the entry makes a repeated end without a new start a no-op; it is removed even
		// when no launch row matched.
		maps.remove(url);

	}

	public static void end(Context context, String url, boolean isImageType,
			long byteCount, int statusCode) {
		if (!isOpenmonitor)
			return;
		if (url == null || "".equals(url))
			return;
		// Plain HTTP requests are recorded as type HTTP (0).
		end(context, url, false, isImageType, byteCount, statusCode);
	}

	public static void webViewEnd(Context context, String url, int statusCode) {
		if (!isOpenmonitor)
			return;
		if (url == null || "".equals(url))
			return;
		// WebView loads carry no byte count and are never treated as images.
		end(context, url, true, false, 0, statusCode);
	}

	private static int getRequestType(boolean isWebView) {
		if (isWebView)
			return WEB;
		else
			return HTTP;
	}

	public static void clearData(MFDatabaseManager dbManager,
			List<Integer> ids) {
		MFAPPBasicInfo.clearData(dbManager, ids);
	}

	/**
	 * Builds one JSON array per stored request and returns it with the ids of every launch row
	 * read, including launches with no requests; ids stays null when no launch rows come back.
	 */
	static NetspeedData generateSendData(Context context,
			MFDatabaseManager dbManager) {
		JSONArray jsonArray = new JSONArray();
		NetspeedData netspeedData = new NetspeedData();
		List<Integer> ids = null;
		List<MFAPPBasicInfo> basicDatas = MFAPPBasicInfo.getMFappBasicInfos(
				dbManager, getStartTime(context));
		if (basicDatas != null) {
			ids = new ArrayList<Integer>();
			for (MFAPPBasicInfo mfb : basicDatas) {
				String region = mfb.getRegion();
				String carrier = mfb.getCarrier();
				int id = mfb.getId();
				ids.add(id);
				int max = mfb.getMax();
				// This local shadows the static flag, so each launch is filtered by the image
				// setting stored with it.
				boolean isRecordImage = mfb.isRecoImage();
				List<MFNetworkInfo> netdatas = MFNetworkInfo
						.getNetworkInfo(dbManager, id);
				if (netdatas != null) {

					int size = netdatas.size();
					// Caps the rows per launch at the stored max, e.g. 80 rows with max 50 keeps
					// the first 50; image rows skipped below can leave fewer.
					size = size >= max ? max : size;

					for (int i = 0; i < size; i++) {
						JSONArray datas = new JSONArray();
						boolean isImageType = netdatas.get(i).isImageType();
						if (!isRecordImage && isImageType)
							continue;
						// Entry order is type, url, start time as a yyyyMMddHHmmss number, region,
						// "carrier,access", status code, size, duration.
						datas.put(netdatas.get(i).getType());
						datas.put(netdatas.get(i).getUrl());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						datas.put(Long.valueOf(sdf.format(netdatas.get(i)
								.getStartTime())));
						datas.put(region);
						String access = netdatas.get(i).getAccess()
								.toLowerCase();
						datas.put(carrier + "," + access);
						datas.put(netdatas.get(i).getStatusCode());
						datas.put(netdatas.get(i).getSize());
						datas.put(netdatas.get(i).getDuration());
						jsonArray.put(datas);
					}
				}
			}

		}
		if (Mofang.DEBUG)
			LogUtils.writeLog("网速监测数据 ： " + jsonArray.toString());
		netspeedData.setIdList(ids);
		netspeedData.setJsonArray(jsonArray);
		return netspeedData;
	}

	/**
	 * Region arrives already encoded; carrier is encoded here, and the request runs on a new
	 * thread so the caller is not blocked.
	 */
	private static void getRecordInfo(final Context context, final String area) {
		final StringBuilder urlSb = new StringBuilder(uri);
		urlSb.append("?appKey=").append(Mofang.getAppKey(context));
		urlSb.append("&deviceId=").append(Mofang.getDevId(context));
		urlSb.append("&mac=").append(getDeviceMac(context));
		urlSb.append("&region=").append(area);
		urlSb.append("&carrier=").append(Uri.encode(getCarrierName(context), "utf-8"));
		urlSb.append("&access=").append(getNetworkType(context));

		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				BufferedReader reader = null;
				try {
					URL paraUrl = new URL(urlSb.toString());
					conn = (HttpURLConnection) paraUrl.openConnection();
					in = conn.getInputStream();
					if (in != null) {
						StringBuffer strbuffer = new StringBuffer();
						reader = new BufferedReader(new InputStreamReader(in));
						String line = null;
						while ((line = reader.readLine()) != null) {
							strbuffer.append(line).append("\r\n");
						}
						JSONObject jsonObject = new JSONObject(strbuffer.toString());
						// optBoolean and optInt return false and 0 when a key is absent, so a
						// reply without "record" turns recording off.
						recordStatus = jsonObject.optBoolean("record");
						maxLimit = jsonObject.optInt("max");
						isRecordImage = jsonObject.optBoolean("image");
						if (Mofang.dbManager == null)
							Mofang.dbManager = MFDatabaseManager
									.getInstance(context);
						updateRecordInfo(context, recordStatus);
					}

				} catch (IOException e) {
					// Every failure turns recording off and persists that state for this launch.
					e.printStackTrace();
					recordStatus = false;
					updateRecordInfo(context, recordStatus);
				} catch (JSONException e) {
					e.printStackTrace();
					recordStatus = false;
					updateRecordInfo(context, recordStatus);				
				} catch (Exception e) {
					e.printStackTrace();
					recordStatus = false;
					updateRecordInfo(context, recordStatus);
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (conn != null) {
						conn.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the URL's bytes, falling back to the decimal
	 * String.hashCode when MD5 is unavailable.
	 */
	public static String hashKey(String url) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(url.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(url.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns a signed byte such as -1 into 255, giving "ff" instead of a
			// sign-extended value.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single digits, e.g. 0x0a gives "a" and is written as "0a", so every byte takes
			// two characters.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
	
	static DecimalFormat decimalFormat ;
	/**
	 * 格式化单位
	 */
	static String format(long size, boolean isFormatTime) {
		int length = 1024;
		String formatType = "###.#####";
		if (isFormatTime){
			length = 1000;
			formatType = "###.###";
		}
		decimalFormat = new DecimalFormat(formatType);
		float formatSize = (float) size / length;
		Float fl = new Float(formatSize);
		return decimalFormat.format(fl.floatValue());
	}
	
	/**
	 * Returns the active network's lowercased type name, or "none" when there is no manager or no
	 * active network.
	 */
	private static String getNetType(Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectionManager != null) {
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.getTypeName().toLowerCase();
			}
		}
		return "none";
	}
	
	/**
	 * Returns "" for a null context, when the exception handler runs, or on API 23+ without
	 * READ_PHONE_STATE, in which case an Activity context may trigger a permission request that
	 * only helps later calls.
	 */
	static String getNetworkType(Context context) {
		int networkType = 0;
		String type = "";
		if (context == null)
			return type;
		if (Build.VERSION.SDK_INT >= 23
				&& ActivityCompat.checkSelfPermission(context,
						Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			if (context instanceof Activity
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
							(Activity) context,
							Manifest.permission.READ_PHONE_STATE)) {
				ActivityCompat.requestPermissions((Activity) context,
						new String[] { Manifest.permission.READ_PHONE_STATE },1);
			}
		} else {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (manager != null) {
					networkType = manager.getNetworkType();

					// Wi-Fi takes priority over the cellular network type, so a phone on both
					// reports "wifi".
					if (getNetType(context).equals("wifi")) {
						type = "wifi";
					} else {
						if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
							type = "4g";
						else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA
								|| networkType == TelephonyManager.NETWORK_TYPE_HSDPA
								|| networkType == TelephonyManager.NETWORK_TYPE_HSPAP
								|| networkType == TelephonyManager.NETWORK_TYPE_HSUPA
								|| networkType == TelephonyManager.NETWORK_TYPE_UMTS
								|| networkType == TelephonyManager.NETWORK_TYPE_EHRPD
								|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
								|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
							type = "3g";
						else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE
								|| networkType == TelephonyManager.NETWORK_TYPE_GPRS
								|| networkType == TelephonyManager.NETWORK_TYPE_CDMA
								|| networkType == TelephonyManager.NETWORK_TYPE_1xRTT
								|| networkType == TelephonyManager.NETWORK_TYPE_IDEN)
							type = "2g";
						else
							type = "none";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return type;
	}
	
	/**
	 * Same permission pattern as getNetworkType; returns "" when the permission is missing or
	 * there is no subscriber ID.
	 */
	static String getCarrierName(Context context) {
		if (Build.VERSION.SDK_INT >= 23
				&& ActivityCompat.checkSelfPermission(context,
						Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			if (context instanceof Activity
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
							(Activity) context,
							Manifest.permission.READ_PHONE_STATE)) {
				ActivityCompat.requestPermissions((Activity) context,
						new String[] { Manifest.permission.READ_PHONE_STATE },1);
			}
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String opeName = tm.getSubscriberId();
				if (opeName != null && opeName.trim().length() > 0) {
					// Known subscriber-ID prefixes map to fixed names; any other prefix falls back
					// to the SIM operator name.
					if (opeName.startsWith("46000")
							|| opeName.startsWith("46002")) {// 中国移动
						return "中国移动";
					} else if (opeName.startsWith("46001")) {
						return "中国联通";
					} else if (opeName.startsWith("46003")) {
						return "中国电信";
					} else {
						return tm.getSimOperatorName();
					}
				}
			}
		}

		return "";
	}

	/**
	 * Returns the lowercased MAC from the current Wi-Fi connection info, or "" when that info or
	 * its address is null.
	 */
	static String getDeviceMac(Context context) {
		String mac = "";
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null)
			return mac;
		mac = info.getMacAddress() == null ? "" : info.getMacAddress();
		return mac.toLowerCase();
	}

	/**
	 * Pairs the upload payload with the launch row ids to pass to clearData once the data has been
	 * sent.
	 */
	static class NetspeedData {
		private JSONArray jsonArray;
		private List<Integer> idList;

		public JSONArray getJsonArray() {
			return jsonArray;
		}

		public void setJsonArray(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		public List<Integer> getIdList() {
			return idList;
		}

		public void setIdList(List<Integer> idList) {
			this.idList = idList;
		}

	}

}
