/*
 * Keeps one row per app launch for network-speed monitoring, holding region, carrier and sampling
 * settings. addAppInfo inserts a launch row and updateRecordInfo sets its sampling settings.
 * getMFappBasicInfos lists the row while it is unsent, signSendData marks it sent, and clearData
 * removes it together with its MFNetworkInfo rows. All reads go through query, which returns rows
 * in id order. Inserts and updates catch and print database errors, while signSendData and
 * clearData let them propagate.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 网速监测的一次应用启动记录（地区、运营商、采样设置），MFNetworkInfo 的 foreign_key 指向它的 id
 */
public class MFAPPBasicInfo {

	static final String TABLE = "netspeed_basic_data";
	static final String FIELD_ID = "id";
	static final String FIELD_START_TIME = "start_time";
	static final String FIELD_REGION = "region";
	static final String FIELD_CARRIER = "carrier";
	static final String FIELD_RECORD = "record";
	static final String FIELD_MAX = "max";
	static final String FIELD_RECORD_IMAGE = "record_image";
	static final String FIELD_SEND = "send";

	/**
	 * INTEGER PRIMARY KEY makes id the rowid, assigned on insert. Unless set, record, max,
	 * record_image and send start at 1, 50, 1 and 0.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ FIELD_ID + " INTEGER PRIMARY KEY, "
			+ FIELD_START_TIME + " TEXT NOT NULL, "
			+ FIELD_REGION + " TEXT, "
			+ FIELD_CARRIER + " TEXT, "
			+ FIELD_RECORD + " INTEGER DEFAULT 1, "
			+ FIELD_MAX + " INTEGER DEFAULT 50, "
			+ FIELD_RECORD_IMAGE + " INTEGER DEFAULT 1, "
			+ FIELD_SEND + " INTEGER DEFAULT 0);";

	private int id;
	private String region;
	private String carrier;
	private int max;
	private boolean recoImage;

	static void addAppInfo(Context context, MFDatabaseManager dbManager, String area, String startTime) {
		if (dbManager == null) {
			return;
		}
		// Only start time, region and carrier are set. A new launch therefore records with a limit
		// of 50 and stays unsent until updateRecordInfo or signSendData change it.
		ContentValues values = new ContentValues();
		values.put(FIELD_START_TIME, startTime);
		values.put(FIELD_REGION, area);
		values.put(FIELD_CARRIER, MFNetSpeedMonitor.getCarrierName(context));
		try {
			dbManager.getWritableDatabase().insert(TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按服务端返回更新本次启动的采样设置
	 */
	static void updateRecordInfo(MFDatabaseManager dbManager, String startTime, boolean record, int maxLimit,
			boolean recordImage) {
		if (dbManager == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(FIELD_RECORD, record ? 1 : 0);
		values.put(FIELD_MAX, maxLimit);
		values.put(FIELD_RECORD_IMAGE, recordImage ? 1 : 0);
		try {
			// Matches by start time, so every row that shares this start time gets the same
			// settings.
			dbManager.getWritableDatabase().update(TABLE, values, FIELD_START_TIME + "=?",
					new String[] { startTime });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static MFAPPBasicInfo getAppInfoByTime(MFDatabaseManager dbManager, String startTime) {
		if (startTime == null) {
			return null;
		}
		List<MFAPPBasicInfo> list = query(dbManager, FIELD_START_TIME + "=?", new String[] { startTime });
		// query returns rows in ascending id order, so this picks the newest row with this start
		// time.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	static void updateAppInfo(MFDatabaseManager dbManager, String appId, String area) {
		ContentValues values = new ContentValues();
		values.put(FIELD_REGION, area);
		try {
			// appId is bound as text, and SQLite applies the id column's integer affinity to it,
			// so "7" matches id 7.
			dbManager.getWritableDatabase().update(TABLE, values, FIELD_ID + "=?", new String[] { appId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未发送且需要采样的启动记录，没有时返回 null
	 *
	 * @param startTime 本次启动时间（本次启动的记录也一并返回）
	 */
	static List<MFAPPBasicInfo> getMFappBasicInfos(MFDatabaseManager dbManager, String startTime) {
		// Filters only on send=0 and record=1, so the current launch's row is included whenever it
		// qualifies. An empty result becomes null rather than an empty list.
		List<MFAPPBasicInfo> list = query(dbManager, FIELD_SEND + "=0 and " + FIELD_RECORD + "=1", null);
		return list.isEmpty() ? null : list;
	}

	/**
	 * 删除已发送的启动记录及其网络请求记录
	 */
	static void clearData(MFDatabaseManager dbManager, List<Integer> ids) {
		if (ids == null) {
			return;
		}
		SQLiteDatabase db = dbManager.getWritableDatabase();
		for (int id : ids) {
			// Network records for each id are cleared whatever its send flag. The launch row
			// itself is deleted only after signSendData has set send=1, so signSendData must run
			// first for the row to go.
			MFNetworkInfo.clearNetworkInfo(dbManager, id);
			db.delete(TABLE, FIELD_ID + "=? and " + FIELD_SEND + "=1", new String[] { Integer.toString(id) });
		}
	}

	static void signSendData(MFDatabaseManager dbManager, List<Integer> ids) {
		if (ids == null) {
			return;
		}
		SQLiteDatabase db = dbManager.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_SEND, 1);
		for (int id : ids) {
			db.update(TABLE, values, FIELD_ID + "=?", new String[] { Integer.toString(id) });
		}
	}

	private static List<MFAPPBasicInfo> query(MFDatabaseManager dbManager, String where, String[] args) {
		List<MFAPPBasicInfo> list = new ArrayList<MFAPPBasicInfo>();
		if (dbManager == null) {
			return list;
		}
		Cursor cur = null;
		try {
			// A null manager or a query error gives an empty or partial list. start_time and send
			// are never loaded into the objects.
			cur = dbManager.getReadableDatabase().query(TABLE, null, where, args, null, null, FIELD_ID);
			while (cur.moveToNext()) {
				MFAPPBasicInfo info = new MFAPPBasicInfo();
				info.id = cur.getInt(cur.getColumnIndex(FIELD_ID));
				info.region = cur.getString(cur.getColumnIndex(FIELD_REGION));
				info.carrier = cur.getString(cur.getColumnIndex(FIELD_CARRIER));
				info.max = cur.getInt(cur.getColumnIndex(FIELD_MAX));
				// Any record_image value other than 1 reads as false.
				info.recoImage = cur.getInt(cur.getColumnIndex(FIELD_RECORD_IMAGE)) == 1;
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getRegion() {
		return region;
	}

	public String getCarrier() {
		return carrier;
	}

	public int getMax() {
		return max;
	}

	public boolean isRecoImage() {
		return recoImage;
	}
}
