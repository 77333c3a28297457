/*
 * Reads connectivity, carrier and address details through Android system services and java.net,
 * keeping no state between calls. When a service or value is missing, each method returns a
 * fallback (false, "UNKNOWN", "" or null).
 */
package cn.com.pc.framwork.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 网络信息（HTTP-DNS 按网络区分缓存时使用）
 */
public class NetworkUtils {

	private static final Pattern IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Counts as Wi-Fi only when the active network is both connected and of type TYPE_WIFI.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前网络类型："Wi-Fi"、"2G"、"3G"、"4G"、"5G"，无网络或不能识别时为 "UNKNOWN"
	 */
	public static String getCurrentNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "UNKNOWN";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "Wi-Fi";
		}
		// Any other connected network, including a non-mobile one, is classified by its subtype
		// alone; subtypes not listed fall through to "UNKNOWN".
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5G";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * 运营商名称，取不到时为 ""
	 */
	public static String getProvider(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "";
		}
		String operator = tm.getSimOperator();
		if (operator != null) {
			// Matches the SIM operator code (MCC plus MNC) against fixed prefixes for three
			// carriers. An unmatched or empty code falls back to the network operator name, and
			// then to "".
			if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
				return "中国移动";
			} else if (operator.startsWith("46001") || operator.startsWith("46006")) {
				return "中国联通";
			} else if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
				return "中国电信";
			}
		}
		String name = tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时返回 null
	 */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in enumeration order, which may
					// come from any interface; IPv6 addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 当前连接的 Wi-Fi 的 BSSID，没有时返回 null
	 */
	public static String getWifiBssid(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return null;
		}
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	/**
	 * 是否为合法的 IPv4 地址
	 */
	public static boolean ipCheck(String ip) {
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		// Returns null with no active network; every caller checks for that before reading the
		// info.
		return manager.getActiveNetworkInfo();
	}
}
