/*
 * Describes the current connection as a short label and gives the Wi-Fi network name. getwifiName
 * builds on getNetWorkType, so it asks WifiManager only when the active network is Wi-Fi.
 */
package com.velrelin.android.basic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 广告参数用的网络信息
 */
public class MFNetworkUtils {

	/**
	 * "wifi"、"2g"、"3g"、"4g"，无网络时为 "none"，不能识别的移动网络为 "unknown"
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service, no active network, or a network that is not yet
		// connected all give "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any active network other than Wi-Fi is classified by its subtype; a subtype not listed
		// here, such as a newer radio type, falls to "unknown".
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "unknown";
		}
	}

	/**
	 * 当前 Wi-Fi 名称（不带引号），未连接 Wi-Fi 时为 ""
	 */
	public static String getwifiName(Context context) {
		if (!"wifi".equals(getNetWorkType(context))) {
			return "";
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		// The SSID comes wrapped in double quotes; every quote character is removed, so
		// "\"HomeNet\"" becomes "HomeNet".
		return info.getSSID().replace("\"", "");
	}
}
