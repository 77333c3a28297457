/*
 * Stores one HTTP-DNS record per network key in a single SQLite table keyed by store_key.
 * getCDNByKey and updateCDNInfo are synchronized on the helper instance, so calls through the same
 * instance run one at a time. Database errors are printed and swallowed, which gives a null result
 * or a skipped write.
 */
package cn.com.pc.framwork.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.pc.framwork.model.CDNDBModel;

/**
 * 按网络（bssid 或网络类型 + 本机 IP）保存 HTTP-DNS 结果
 */
public class CDNDataHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "HttpCDN.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "cdn_info";
	private static final String FIELD_KEY = "store_key";
	private static final String FIELD_DATA = "data";
	private static final String FIELD_TTL = "ttl";
	private static final String FIELD_TIME = "time";

	public CDNDataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// store_key is the primary key, so each network has at most one row. ttl defaults to 0,
		// and time is kept as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_KEY + " TEXT PRIMARY KEY, "
				+ FIELD_DATA + " TEXT, " + FIELD_TTL + " INTEGER DEFAULT 0, " + FIELD_TIME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, discarding all cached
		// records.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * @return 该网络的记录，没有时返回 null
	 */
	public synchronized CDNDBModel getCDNByKey(String storeKey) {
		if (storeKey == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Selects all columns. Because the key is unique, moveToFirst sees the only matching
			// row.
			cursor = getReadableDatabase().query(TABLE_NAME, null, FIELD_KEY + "=?", new String[] { storeKey },
					null, null, null);
			if (cursor.moveToFirst()) {
				CDNDBModel model = new CDNDBModel();
				model.data = cursor.getString(cursor.getColumnIndex(FIELD_DATA));
				model.ttl = cursor.getInt(cursor.getColumnIndex(FIELD_TTL));
				model.time = cursor.getString(cursor.getColumnIndex(FIELD_TIME));
				return model;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 保存（或覆盖）该网络的记录
	 */
	public synchronized void updateCDNInfo(String storeKey, String data, int ttl, String time) {
		if (storeKey == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(FIELD_KEY, storeKey);
		values.put(FIELD_DATA, data);
		values.put(FIELD_TTL, ttl);
		values.put(FIELD_TIME, time);
		try {
			// CONFLICT_REPLACE deletes an existing row with the same key and inserts the new
			// values. Every field is therefore overwritten, including with a null data or time.
			getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
