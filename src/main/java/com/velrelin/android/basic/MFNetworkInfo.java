/*
 * Stores per-request network measurements in the SQLite table netspeed_detail_data and reads them
 * back as MFNetworkInfo objects. addNetworkInfo fills a fresh instance, looks up the current
 * connection type through MFNetSpeedMonitor and inserts it via persist. getNetworkInfo selects
 * every row that shares a foreign key and turns each cursor row into an object with parse, and
 * clearNetworkInfo deletes those same rows. All three reach the database through an
 * MFDatabaseManager passed in, so the table built from CREATE_SQL must exist before they run.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MFNetworkInfo {

    private static final String TAG = "MFNetworkInfo";

    static final String TABLE = "netspeed_detail_data";

    static final String FIELD_ID = "id";

    static final String FIELD_URI = "uri";

    static final String FIELD_TYPE = "request_type";

    static final String FIELD_START_DOWNLOAD = "start_download";

    static final String FIELD_DOWN_TYPE = "image_type";

    static final String FIELD_ACCESS = "access";

    static final String FIELD_SIZE = "size";

    static final String FIELD_DURATION = "duration";

    static final String FIELD_STATUSCODE = "status_code";

    static final String FIELD_FOREGIN_KEY = "foreign_key";


    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. uri and access are NOT NULL,
     * so an insert without them fails, while the integer columns fall back to 0.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE
            + " (" + FIELD_ID + " INTEGER PRIMARY KEY, "
            + FIELD_URI + " TEXT NOT NULL,"
            + FIELD_TYPE + " INTEGER DEFAULT 0 ,"
            + FIELD_START_DOWNLOAD + " INTEGER DEFAULT 0,"
            + FIELD_DOWN_TYPE + " INTEGER DEFAULT 0 ,"
            + FIELD_ACCESS + " TEXT NOT NULL, "
            + FIELD_SIZE + " INTEGER DEFAULT 0, "
            + FIELD_DURATION + " INTEGER DEFAULT 0,"
            + FIELD_STATUSCODE + " INTEGER DEFAULT 0,"
            + FIELD_FOREGIN_KEY + " INTEGER DEFAULT 0);";


    static final String DELETE_SQL = "DROP TABLE IF EXISTS network";

    // 网络访问id
    private int id;

    // 网络类型
    private String access;

    // URL
    private String url;

    // 请求类型
    private int type;

    // 开始时间
    private long startTime;

    // 耗时
    private long duration;

    // 是否为图片下载
    private boolean isImageType;

    // 大小
    private long size;

    // 返回状态码
    private int statusCode;

    // 主页面 id
    private int foreignKey;

    /**
     * Reads the cursor's current row, so the caller must already have moved the cursor onto a row.
     * Each column is copied only when the cursor has it, so a query that selects a subset of
     * columns still works and leaves the other fields at Java defaults (0, false, null).
     */
    static MFNetworkInfo parse(Cursor cur) {
        MFNetworkInfo fk = new MFNetworkInfo();
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_ID) > -1) {
            fk.setId(cur.getInt(cur.getColumnIndex(MFNetworkInfo.FIELD_ID)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_URI) > -1) {
            fk.setUrl(cur.getString(cur.getColumnIndex(MFNetworkInfo.FIELD_URI)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_TYPE) > -1) {
            fk.setType(cur.getInt(cur.getColumnIndex(MFNetworkInfo.FIELD_TYPE)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_START_DOWNLOAD) > -1) {
            fk.setStartTime(cur.getLong(cur.getColumnIndex(MFNetworkInfo.FIELD_START_DOWNLOAD)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_DOWN_TYPE) > -1) {
            // Any stored value other than 1, including the column default 0, reads back as false.
            fk.setImageType(cur.getInt(cur.getColumnIndex(MFNetworkInfo.FIELD_DOWN_TYPE)) == 1);
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_ACCESS) > -1) {
            fk.setAccess(cur.getString(cur.getColumnIndex(MFNetworkInfo.FIELD_ACCESS)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_SIZE) > -1) {
            fk.setSize(cur.getLong(cur.getColumnIndex(MFNetworkInfo.FIELD_SIZE)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_DURATION) > -1) {
            fk.setDuration(cur.getLong(cur.getColumnIndex(MFNetworkInfo.FIELD_DURATION)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_STATUSCODE) > -1) {
            fk.setStatusCode(cur.getInt(cur.getColumnIndex(MFNetworkInfo.FIELD_STATUSCODE)));
        }
        if (cur.getColumnIndex(MFNetworkInfo.FIELD_FOREGIN_KEY) > -1) {
            fk.setForeignKey(cur.getInt(cur.getColumnIndex(MFNetworkInfo.FIELD_FOREGIN_KEY)));
        }
        return fk;
    }

    /**
     * Writes every field except id into a new row; the database chooses the key, and this
     * instance's id field is not updated.
     */
    private void persist(MFDatabaseManager session) {
        SQLiteDatabase db = session.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MFNetworkInfo.FIELD_URI, getUrl());
        values.put(MFNetworkInfo.FIELD_TYPE, getType());
        values.put(MFNetworkInfo.FIELD_START_DOWNLOAD, getStartTime());
        // The column is INTEGER, so the boolean is stored as 1 or 0, which parse maps back.
        values.put(MFNetworkInfo.FIELD_DOWN_TYPE, isImageType() ? 1 : 0);
        values.put(MFNetworkInfo.FIELD_ACCESS, getAccess());
        values.put(MFNetworkInfo.FIELD_SIZE, getSize());
        values.put(MFNetworkInfo.FIELD_DURATION, getDuration());
        values.put(MFNetworkInfo.FIELD_STATUSCODE, getStatusCode());
        values.put(MFNetworkInfo.FIELD_FOREGIN_KEY, getForeignKey());
        db.insert(MFNetworkInfo.TABLE, null, values);
    }

    /**
     * Does nothing when session is null. Access is not a parameter: it is read from the device at
     * call time, so the stored network type is the one active when the row is saved, not when the
     * request started.
     */
    static void addNetworkInfo(Context context, MFDatabaseManager session, int type, String url,
            long startTime, boolean imageType, long size, long duration,
            int statusCode, int foreignKey) {
        if (session != null) {
            MFNetworkInfo info = new MFNetworkInfo();
            info.setType(type);
            info.setUrl(url);
            info.setImageType(imageType);
            info.setStartTime(startTime);
            String access = MFNetSpeedMonitor.getNetworkType(context);
            // The access column is NOT NULL, so a missing network type is stored as "none" instead
            // of making the insert fail.
            if (access == null) {
                access = "none";
            }
            info.setAccess(access);
            info.setSize(size);
            info.setDuration(duration);
            info.setStatusCode(statusCode);
            info.setForeignKey(foreignKey);
            // A failed insert is printed and swallowed, so recording a measurement never throws to
            // the caller.
            try {
                info.persist(session);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every row whose foreign_key equals the argument; for example foreignKey 7 binds the
     * string "7" into "foreign_key =? ". Any exception, including one from a null dbManager, is
     * printed and ignored.
     */
    static void clearNetworkInfo(MFDatabaseManager dbManager, int foreignKey) {
        try {
            SQLiteDatabase db = dbManager.getWritableDatabase();
            String tableName = TABLE;
            String whereClause = FIELD_FOREGIN_KEY + " =? ";
            String[] whereArgs = {Long.toString(foreignKey)};
            db.delete(tableName, whereClause, whereArgs);
            if (Mofang.DEBUG) {
                Log.v(TAG, "Clear network info success!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row matches and when the query throws; otherwise it returns a list
     * in cursor order with at least one element. Callers must therefore null-check before
     * iterating.
     */
    static List<MFNetworkInfo> getNetworkInfo(MFDatabaseManager dbManager, int foreignKey) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cur = null;
        List<MFNetworkInfo> events;
        try {
            String sql = "select * from " + TABLE;
            sql += " where " + FIELD_FOREGIN_KEY + " =? ";
            cur = db.rawQuery(sql, new String[]{String.valueOf(foreignKey)});
            // Returning here still runs the finally block, so the cursor is closed on the empty
            // path too.
            if (cur.getCount() <= 0) {
                return null;
            }
            // Sized from the row count so the list does not grow while it fills.
            events = new ArrayList<MFNetworkInfo>(cur.getCount());
            while (cur.moveToNext()) {
                events.add(parse(cur));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return events;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isImageType() {
        return isImageType;
    }

    public void setImageType(boolean isImageType) {
        this.isImageType = isImageType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * This is the only column that getNetworkInfo and clearNetworkInfo filter on, so it decides
     * which rows are read and deleted together.
     */
    public int getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(int foreignKey) {
        this.foreignKey = foreignKey;
    }
}
