/*
 * Wraps one SharedPreferences file that holds device, app and session values for the SDK. init
 * must run before any read or write: until then getters return their defaults and puts are
 * silently dropped. updateAppAndDeviceInfo compares each freshly read device or app value with the
 * stored one, records install, upgrade and update events in MFStatEvent, and then saves the new
 * values.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备、应用与会话状态的持久化键值（dev_id、channel、app_ver、user_pause_time 等）
 */
public class MFStatInfo {

	private static final String PREFS_NAME = "velrelin_mofang_stat_info";

	private static SharedPreferences prefs;

	public static synchronized void init(Context context) {
		if (prefs == null) {
			prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * 记录设备与应用信息：首次运行记一条 install 事件，版本变化记一条 upgrade 事件，
	 * 之后任何一项变化都记一条值为该项名称的 update 事件
	 */
	static void updateAppAndDeviceInfo(MFDatabaseManager dbManager, Context context, int date, int hour) {
		init(context);
		// A missing dev_id marks a first run, and a first run records no upgrade or update events
		// because nothing stored exists to compare.
		boolean install = getString("dev_id", null) == null;
		if (install) {
			String devId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (devId == null || devId.length() == 0) {
				// When ANDROID_ID is unavailable, a random UUID without dashes is used and
				// dev_id_udf is set to 1 to flag it.
				devId = UUID.randomUUID().toString().replace("-", "");
				putInt("dev_id_udf", 1);
			} else {
				putInt("dev_id_udf", 0);
			}
			putString("dev_id", devId);
			putString("device_id", devId);
			putInt("install_date", date);
			MFStatEvent.addEvent(dbManager, "install", date, hour, null);
		}

		String appVer = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVer = info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String oldVer = getString("app_ver", null);
		// A version change records an upgrade event here and also, through update for app_ver
		// below, an update event named app_ver.
		if (!install && oldVer != null && !oldVer.equals(appVer)) {
			MFStatEvent.addEvent(dbManager, "upgrade", date, hour, appVer);
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = tm == null ? null : tm.getNetworkOperatorName();

		update(dbManager, date, hour, install, "app_ver", appVer);
		update(dbManager, date, hour, install, "channel", getChannel(context));
		update(dbManager, date, hour, install, "sdk_ver", Mofang.SDK_VERSION);
		update(dbManager, date, hour, install, "os_ver", Build.VERSION.RELEASE);
		update(dbManager, date, hour, install, "carrier", carrier == null ? "" : carrier);
		update(dbManager, date, hour, install, "resolution", dm.widthPixels + "x" + dm.heightPixels);
		update(dbManager, date, hour, install, "model", Build.MODEL);
		update(dbManager, date, hour, install, "language", Locale.getDefault().getLanguage());
		update(dbManager, date, hour, install, "country", Locale.getDefault().getCountry());
		update(dbManager, date, hour, install, "mac_addr", MFNetSpeedMonitor.getDeviceMac(context));
		// Raw offset in whole hours by integer division, ignoring daylight saving; an offset of
		// 5.5 hours gives 5.
		int timezone = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
		// The current zone is the default, so a missing stored value never counts as a change.
		if (!install && getInt("timezone", timezone) != timezone) {
			MFStatEvent.addEvent(dbManager, "update", date, hour, "timezone");
		}
		putInt("timezone", timezone);
	}

	private static void update(MFDatabaseManager dbManager, int date, int hour, boolean install, String key,
			String value) {
		String old = getString(key, null);
		// A key stored for the first time (old is null) records no event but is still saved.
		if (!install && old != null && !old.equals(value)) {
			MFStatEvent.addEvent(dbManager, "update", date, hour, key);
		}
		putString(key, value);
	}

	private static String getChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("MOFANG_CHANNEL") != null) {
				// String.valueOf turns non-string meta-data such as a number into text; a missing
				// key or a failed lookup gives an empty channel.
				return String.valueOf(ai.metaData.get("MOFANG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getString(String key, String defaultValue) {
		return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
	}

	public static void putString(String key, String value) {
		if (prefs != null) {
			// commit writes synchronously, so the value is on disk before the call returns.
			prefs.edit().putString(key, value).commit();
		}
	}

	public static void putInt(String key, int value) {
		if (prefs != null) {
			prefs.edit().putInt(key, value).commit();
		}
	}

	public static void putLong(String key, long value) {
		if (prefs != null) {
			prefs.edit().putLong(key, value).commit();
		}
	}
}
