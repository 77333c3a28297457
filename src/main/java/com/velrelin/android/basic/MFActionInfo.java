/*
 * Stores user actions as rows in one SQLite table so they can be sent in a batch and then removed.
 * addAction inserts a row stamped with the current time in milliseconds. getActions reads every
 * row, oldest first, into a JSON array and fills the caller's list with the matching row ids.
 * clearActions deletes exactly those ids, so only rows that were read and then confirmed as sent
 * go away.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 用户动作（Mofang.onAction），随渠道外部事件一起发送
 */
public class MFActionInfo {

	static final String TABLE = "velrelin_action";
	static final String FIELD_ID = "id";
	static final String FIELD_NAME = "name";
	static final String FIELD_TAB = "tab";
	static final String FIELD_TIME = "time";

	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ FIELD_ID + " INTEGER PRIMARY KEY, "
			+ FIELD_NAME + " TEXT, "
			+ FIELD_TAB + " TEXT, "
			+ FIELD_TIME + " INTEGER NOT NULL);";

	static void addAction(MFDatabaseManager dbManager, String actionName, String actionTab) {
		ContentValues values = new ContentValues();
		values.put(FIELD_NAME, actionName);
		values.put(FIELD_TAB, actionTab);
		values.put(FIELD_TIME, System.currentTimeMillis());
		// Insert failures are printed and swallowed, so recording an action never throws into the
		// caller.
		try {
			dbManager.getWritableDatabase().insert(TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static int queryActionsSize(MFDatabaseManager dbManager) {
		Cursor cur = null;
		try {
			cur = dbManager.getReadableDatabase().rawQuery("select count(*) from " + TABLE, null);
			// count(*) yields one row; the 0 fallback covers only an empty cursor.
			return cur.moveToFirst() ? cur.getInt(0) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 全部动作，格式 [{"name","tab","time"(秒)}]；ids 收集对应的记录 id
	 */
	static JSONArray getActions(MFDatabaseManager dbManager, List<Integer> ids) {
		JSONArray array = new JSONArray();
		Cursor cur = null;
		try {
			cur = dbManager.getReadableDatabase().query(TABLE, null, null, null, null, null, FIELD_TIME);
			while (cur.moveToNext()) {
				JSONObject json = new JSONObject();
				json.put("name", cur.getString(cur.getColumnIndex(FIELD_NAME)));
				json.put("tab", cur.getString(cur.getColumnIndex(FIELD_TAB)));
				// Stored time is in milliseconds; dividing by 1000 sends whole seconds, so 1500 ms
				// becomes 1.
				json.put("time", cur.getLong(cur.getColumnIndex(FIELD_TIME)) / 1000);
				array.put(json);
				ids.add(cur.getInt(cur.getColumnIndex(FIELD_ID)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return array;
	}

	static void clearActions(MFDatabaseManager dbManager, List<Integer> ids) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// One delete per id; an empty list deletes nothing.
		for (int id : ids) {
			db.delete(TABLE, FIELD_ID + "=?", new String[] { Integer.toString(id) });
		}
	}
}
