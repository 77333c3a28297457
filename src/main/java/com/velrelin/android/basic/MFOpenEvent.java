/*
 * Records app-open events, with their timestamp and app version, in the SQLite table "open" and
 * tracks whether each has been sent. addEvent inserts an unsent row. getAppVersions lists the
 * distinct versions among sent or unsent rows, and getEvents fetches one version's rows in time
 * order, each built by parse. signSentEvent then sets send to 1 for the given ids, and
 * clearHistoryEvents deletes sent rows older than a given day. The app_version column is not in
 * CREATE_SQL; it exists only after UPGRADE_SQL has run, and every statement here that names it
 * depends on that.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velrelin.android.basic.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MFOpenEvent {

    private static final String LOG_TAG = "Mofang_Debug_MFOpenEvent";

    final static String TABLE_EVENT = "open";

    final static String FIELD_ID = "id";

    final static String FIELD_TIME = "time";

    final static String FIELD_APP_VERSION = "app_version";

    final static String FIELD_SEND = "send";

    final static String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT + " ("
            + FIELD_ID + " INTEGER PRIMARY KEY, "
            + FIELD_TIME + " NUMERIC NOT NULL, "
            + FIELD_SEND + " INTEGER DEFAULT 0);";

    /**
     * Adds app_version as text defaulting to the empty string, so rows that existed before the
     * column read back with "" as their version.
     */
    final static String UPGRADE_SQL = "ALTER TABLE " + TABLE_EVENT + " ADD COLUMN "
            + FIELD_APP_VERSION + " TEXT DEFAULT '';";

    private int id;

    /**
     * Defaults to the moment the object is built, so an instance that parse builds from a cursor
     * without a time column keeps its construction time rather than 0.
     */
    private long time = System.currentTimeMillis();

    private String appVersion;

    private boolean send = false;

    /**
     * Used by the debug log in addEvent.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{id=").append(id).append(", time=").append(time).append(", appVersion=")
                .append(appVersion).append(", send=").append(send).append("}");
        return sb.toString();
    }

    /**
     * A column is copied only when the cursor has it, and the cursor must already sit on a row.
     * send becomes true only for the stored value 1.
     */
    static MFOpenEvent parse(Cursor cur) {
        MFOpenEvent ev = new MFOpenEvent();
        if (cur.getColumnIndex(MFOpenEvent.FIELD_ID) > -1) {
            ev.setId(cur.getInt(cur.getColumnIndex(MFOpenEvent.FIELD_ID)));
        }
        if (cur.getColumnIndex(MFOpenEvent.FIELD_TIME) > -1) {
            ev.setTime(cur.getLong(cur.getColumnIndex(MFOpenEvent.FIELD_TIME)));
        }
        if (cur.getColumnIndex(MFOpenEvent.FIELD_APP_VERSION) > -1) {
            ev.setAppVersion(cur.getString(cur.getColumnIndex(MFOpenEvent.FIELD_APP_VERSION)));
        }
        if (cur.getColumnIndex(MFOpenEvent.FIELD_SEND) > -1) {
            ev.setSend((cur.getInt(cur.getColumnIndex(MFOpenEvent.FIELD_SEND))) == 1);
        }
        return ev;
    }

    /**
     * Inserts without id, so SQLite assigns the INTEGER PRIMARY KEY. Exceptions propagate to
     * addEvent, which catches them.
     */
    private void persist(MFDatabaseManager session) {
        SQLiteDatabase db = session.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MFOpenEvent.FIELD_TIME, getTime());
        values.put(MFOpenEvent.FIELD_APP_VERSION, getAppVersion());
        values.put(MFOpenEvent.FIELD_SEND, isSend() ? 1 : 0);
        db.insert(MFOpenEvent.TABLE_EVENT, null, values);
    }

    /**
     * get the distinct versionNames from table Open Event that have the given
     * send flag.
     * 
     * @param dbManager
     * @param send
     *            :true for sent events' versionNames, false for unsent ones.
     * @return the versionNames, or null if there are none
     */
    static String[] getAppVersions(MFDatabaseManager dbManager, boolean send) {
        // for query
        String sql = " where " + FIELD_SEND + "=?";
        // The flag is bound as "1" or "0", matching how persist and signSentEvent store it.
        String[] params = new String[1];
        params[0] = (send ? "1" : "0");

        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cur = null;
        String[] versionNames;
        try {
            // distinct with order by yields each version once, sorted as text. The array length
            // equals the row count, so i never runs past it.
            sql = "select distinct " + FIELD_APP_VERSION + " from " + TABLE_EVENT + sql + " order by " + FIELD_APP_VERSION;
            cur = db.rawQuery(sql, params);

            // An empty result gives null rather than an empty array, and the finally block still
            // closes the cursor. Query exceptions are not caught here and reach the caller.
            if (cur.getCount() <= 0) {
                return null;
            }
            versionNames = new String[cur.getCount()];
            int i = 0;
            while (cur.moveToNext()) {
                versionNames[i] = cur.getString(cur.getColumnIndex(FIELD_APP_VERSION));
                i++;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return versionNames;
    }

    /**
     * Get events from table Open Event which has an specific versionName, and
     * specific flag of send.
     * 
     * @param dbManager
     * @param appVersion
     * @param send
     * @return the events ordered by time, or null if there are none
     */
    static List<MFOpenEvent> getEvents(MFDatabaseManager dbManager, String appVersion, boolean send) {
        // for query
        String sql = " where " + FIELD_APP_VERSION + "=? and " + FIELD_SEND + "=?";
        String[] params = new String[2];
        // A null version is matched as "", the column default set by UPGRADE_SQL.
        params[0] = appVersion == null ? "" : appVersion;
        params[1] = (send ? "1" : "0");

        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cur = null;
        List<MFOpenEvent> events;
        try {
            // Ordering by time returns the oldest open first.
            sql = "select * from " + TABLE_EVENT + sql + " order by " + FIELD_TIME;
            cur = db.rawQuery(sql, params);
            if (cur.getCount() <= 0) {
                return null;
            }
            events = new ArrayList<MFOpenEvent>(cur.getCount());
            while (cur.moveToNext()) {
                events.add(parse(cur));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return events;
    }

    /**
     * The row is always inserted as unsent, because send starts false and is not set here.
     * Persistence errors are printed, not thrown.
     */
    static void addEvent(MFDatabaseManager dbManager, String appVersion, long time) {
        MFOpenEvent ev = new MFOpenEvent();
        ev.setAppVersion(appVersion);
        ev.setTime(time);
        try {
            ev.persist(dbManager);
            if (Mofang.DEBUG) {
                Log.d(LOG_TAG, "[addOpenEvent]" + ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void clearHistoryEvents(MFDatabaseManager dbManager, int date) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        String tableName = MFOpenEvent.TABLE_EVENT;
        String whereClause = MFOpenEvent.FIELD_SEND + "=? and " + MFOpenEvent.FIELD_TIME + "<?";
        // The decimal digits of date must read as yyyyMMdd. They are parsed in the default time
        // zone to midnight of that day, and only rows already sent and strictly earlier than that
        // instant are deleted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            long millionSeconds = simpleDateFormat.parse(Integer.toString(date)).getTime();
            String[] whereArgs = {"1", Long.toString(millionSeconds)};
            db.delete(tableName, whereClause, whereArgs);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (Mofang.DEBUG) {
            Log.d(LOG_TAG, "[clearHistoryOpenEvents]" + date);
            LogUtils.writeLog("Clear Open events success!");
        }
    }

    /**
     * Issues one update per id, each matching a single primary key, so ids absent from the table
     * change nothing. The list is iterated directly, so it must not be null.
     */
    static void signSentEvent(MFDatabaseManager dbManager, List<Integer> ids) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        LogUtils.writeLog("Sign Open events: " + ids);
        for (int id : ids) {
            String tableName = MFOpenEvent.TABLE_EVENT;
            String whereClause = MFOpenEvent.FIELD_ID + "=?";
            String[] whereArgs = {Integer.toString(id)};
            ContentValues values = new ContentValues();
            // Stored as "1" in an INTEGER column, so it matches parse's check for 1 and the
            // queries that bind "1".
            values.put(MFOpenEvent.FIELD_SEND, "1");
            db.update(tableName, values, whereClause, whereArgs);
        }
        if (Mofang.DEBUG) {
            Log.d(LOG_TAG, "[signSentEvent]");
            LogUtils.writeLog("Sign Open events success!");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
