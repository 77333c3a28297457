/*
 * Stores statistics events as rows of one SQLite table and reads them back for sending. Writes go
 * through addEvent, which builds an instance and inserts it with send set to 0. Readers select
 * rows by type, value, date and send flag. The sender then marks delivered rows with
 * signSentEvent, and clearHistoryEvents later deletes sent rows older than a given date, so a row
 * moves from unsent to sent to removed. Path and node rows are removed by type alone through
 * clearAccessPath.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrelin.android.basic.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件。type：developer、open、close、install、upgrade、update、path、node、crash、
 * notification_receive、notification_open
 */
public class MFStatEvent {

	private static final String LOG_TAG = "Mofang_Debug_MFStatEvent";

	static final String TABLE = "event";
	static final String FIELD_ID = "id";
	static final String FIELD_TYPE = "type";
	static final String FIELD_DATE = "date";
	static final String FIELD_HOUR = "hour";
	static final String FIELD_VALUE = "value";
	static final String FIELD_COUNT = "count";
	static final String FIELD_EXIT = "exit";
	static final String FIELD_DURATION = "duration";
	static final String FIELD_FIRST = "first";
	static final String FIELD_TIME = "time";
	static final String FIELD_SEND = "send";

	/**
	 * date holds a yyyyMMdd integer and hour 0 to 23, as the crash handler writes them; time is in
	 * milliseconds.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ FIELD_ID + " INTEGER PRIMARY KEY, "
			+ FIELD_TYPE + " TEXT NOT NULL, "
			+ FIELD_DATE + " INTEGER NOT NULL, "
			+ FIELD_HOUR + " INTEGER DEFAULT 0, "
			+ FIELD_VALUE + " TEXT, "
			+ FIELD_COUNT + " INTEGER DEFAULT 1, "
			+ FIELD_EXIT + " INTEGER DEFAULT 0, "
			+ FIELD_DURATION + " INTEGER DEFAULT 0, "
			+ FIELD_FIRST + " INTEGER DEFAULT 0, "
			+ FIELD_TIME + " INTEGER DEFAULT 0, "
			+ FIELD_SEND + " INTEGER DEFAULT 0);";

	/** 按日期汇总发送的事件类型 */
	private static final String DAILY_TYPES = "('install','upgrade','return','open','close','developer')";

	/**
	 * SQLite assigns id, so it is meaningful only for instances read back through parse; new
	 * instances keep 0.
	 */
	private int id;
	private String type;
	private int date;
	private int hour;
	private String value;
	private int count = 0;
	private int exit = 0;
	private long duration = 0;
	private boolean first = false;
	/**
	 * Defaults to construction time; addEvent replaces it only with a positive time.
	 */
	private long time = System.currentTimeMillis();

	static void addEvent(MFDatabaseManager dbManager, String type, int date, int hour, String value, int count,
			long duration, boolean isFirst, long time) {
		// Overload without exit; stores exit as 0.
		addEvent(dbManager, type, date, hour, value, count, 0, duration, isFirst, time);
	}

	static void addEvent(MFDatabaseManager dbManager, String type, int date, int hour, String value, int count,
			int exit, long duration, boolean isFirst, long time) {
		MFStatEvent event = new MFStatEvent();
		event.type = type;
		event.date = date;
		event.hour = hour;
		event.value = value;
		event.count = count;
		event.exit = exit;
		event.duration = duration;
		event.first = isFirst;
		// A time of 0 or less keeps the construction time, so callers can pass 0 for now.
		if (time > 0) {
			event.time = time;
		}
		// Database errors are printed and swallowed so recording an event never throws into app
		// code.
		try {
			event.persist(dbManager);
			if (Mofang.DEBUG) {
				Log.d(LOG_TAG, "[addEvent]" + event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void addEvent(MFDatabaseManager dbManager, String type, int date, int hour, String value) {
		// Shorthand for one occurrence at the current time: count 1, no exit, no duration, not
		// first.
		addEvent(dbManager, type, date, hour, value, 1, 0, 0, false, 0);
	}

	/**
	 * @param value 为 null 时不按值筛选
	 * @param date  为 0 时不按日期筛选
	 * @param sent  true 取已发送的，false 取未发送的
	 * @return 按时间排序的事件，没有时返回 null
	 */
	static List<MFStatEvent> getEvents(MFDatabaseManager dbManager, String type, String value, int date,
			boolean sent) {
		// Type and send flag always filter; value and date are added only when given, all as bound
		// arguments.
		StringBuilder where = new StringBuilder(FIELD_TYPE + "=? and " + FIELD_SEND + "=?");
		List<String> args = new ArrayList<String>();
		args.add(type);
		args.add(sent ? "1" : "0");
		if (value != null) {
			where.append(" and ").append(FIELD_VALUE).append("=?");
			args.add(value);
		}
		if (date != 0) {
			where.append(" and ").append(FIELD_DATE).append("=?");
			args.add(Integer.toString(date));
		}
		Cursor cur = null;
		try {
			cur = dbManager.getReadableDatabase().query(TABLE, null, where.toString(),
					args.toArray(new String[args.size()]), null, null, FIELD_TIME);
			// No match returns null rather than an empty list, so callers must check for null.
			if (cur.getCount() <= 0) {
				return null;
			}
			List<MFStatEvent> events = new ArrayList<MFStatEvent>(cur.getCount());
			while (cur.moveToNext()) {
				events.add(parse(cur));
			}
			return events;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 有未发送的按日期汇总事件的日期，没有时返回 null
	 */
	static int[] getEventDates(MFDatabaseManager dbManager) {
		Cursor cur = null;
		try {
			// Distinct dates in ascending order, taken only from unsent rows of the daily types,
			// so a date whose events were all marked sent drops out.
			cur = dbManager.getReadableDatabase().rawQuery("select distinct " + FIELD_DATE + " from " + TABLE
					+ " where " + FIELD_SEND + "=0 and " + FIELD_TYPE + " in " + DAILY_TYPES
					+ " order by " + FIELD_DATE, null);
			if (cur.getCount() <= 0) {
				return null;
			}
			int[] dates = new int[cur.getCount()];
			int i = 0;
			while (cur.moveToNext()) {
				dates[i++] = cur.getInt(0);
			}
			return dates;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	static void signSentEvent(MFDatabaseManager dbManager, List<Integer> ids) {
		SQLiteDatabase db = dbManager.getWritableDatabase();
		// Marks each id with its own update; an id with no row changes nothing.
		LogUtils.writeLog("Sign events: " + ids);
		ContentValues values = new ContentValues();
		values.put(FIELD_SEND, 1);
		for (int id : ids) {
			db.update(TABLE, values, FIELD_ID + "=?", new String[] { Integer.toString(id) });
		}
	}

	/**
	 * 删除汇总保存的页面路径、页面节点数据
	 */
	static void clearAccessPath(MFDatabaseManager dbManager) {
		// Deletes sent and unsent rows of both types alike.
		dbManager.getWritableDatabase().delete(TABLE, FIELD_TYPE + "=? or " + FIELD_TYPE + "=?",
				new String[] { "path", "node" });
	}

	/**
	 * 删除 date 之前已发送的事件
	 */
	static void clearHistoryEvents(MFDatabaseManager dbManager, int date) {
		// Removes only rows already marked sent with a strictly older date; passing date D keeps
		// rows dated D and later, and unsent rows stay whatever their age.
		dbManager.getWritableDatabase().delete(TABLE, FIELD_SEND + "=1 and " + FIELD_DATE + "<?",
				new String[] { Integer.toString(date) });
		if (Mofang.DEBUG) {
			Log.d(LOG_TAG, "[clearHistoryEvents]" + date);
		}
	}

	private static MFStatEvent parse(Cursor cur) {
		MFStatEvent event = new MFStatEvent();
		event.id = cur.getInt(cur.getColumnIndex(FIELD_ID));
		event.type = cur.getString(cur.getColumnIndex(FIELD_TYPE));
		event.date = cur.getInt(cur.getColumnIndex(FIELD_DATE));
		event.hour = cur.getInt(cur.getColumnIndex(FIELD_HOUR));
		event.value = cur.getString(cur.getColumnIndex(FIELD_VALUE));
		event.count = cur.getInt(cur.getColumnIndex(FIELD_COUNT));
		event.exit = cur.getInt(cur.getColumnIndex(FIELD_EXIT));
		event.duration = cur.getLong(cur.getColumnIndex(FIELD_DURATION));
		// persist stores 1 or 0, and any other value reads as false.
		event.first = cur.getInt(cur.getColumnIndex(FIELD_FIRST)) == 1;
		event.time = cur.getLong(cur.getColumnIndex(FIELD_TIME));
		return event;
	}

	private void persist(MFDatabaseManager dbManager) {
		ContentValues values = new ContentValues();
		values.put(FIELD_TYPE, type);
		values.put(FIELD_DATE, date);
		values.put(FIELD_HOUR, hour);
		values.put(FIELD_VALUE, value);
		values.put(FIELD_COUNT, count);
		values.put(FIELD_EXIT, exit);
		values.put(FIELD_DURATION, duration);
		values.put(FIELD_FIRST, first ? 1 : 0);
		values.put(FIELD_TIME, time);
		// New rows always start unsent, whatever the caller set.
		values.put(FIELD_SEND, 0);
		dbManager.getWritableDatabase().insert(TABLE, null, values);
	}

	@Override
	public String toString() {
		return "{id=" + id + ", type=" + type + ", date=" + date + ", hour=" + hour + ", value=" + value
				+ ", count=" + count + ", exit=" + exit + ", duration=" + duration + ", first=" + first
				+ ", time=" + time + "}";
	}

	public int getId() {
		return id;
	}

	public int getDate() {
		return date;
	}

	public int getHour() {
		return hour;
	}

	public long getTime() {
		return time;
	}

	public long getDuration() {
		return duration;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getExit() {
		return exit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}
}
