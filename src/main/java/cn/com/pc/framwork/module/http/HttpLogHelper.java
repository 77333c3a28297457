/*
 * Collects per-request DNS timing records, keeps them both in memory and in a SQLite table, and
 * uploads them in batches as gzip-compressed JSON. A caller registers a record under a key with
 * setLog, fills it, then passes it to addLog. If the key is still registered and the request
 * qualifies, addLog stamps the network details, writes the record to the table and appends it to
 * logDatas. sendLogs flushes the in-memory batch when it reaches 200 entries or when the app goes
 * to the background, emptying both stores first; failed and 4xx uploads are written back to the
 * table. init must run first: it fills the upload header fields and resends leftover rows through
 * sendLogsByLocal.
 */
package cn.com.pc.framwork.module.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import cn.com.pc.framwork.utils.ZipUtils;
import cn.com.pc.framwork.utils.app.AppUtils;

import com.google.gson.Gson;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpLogHelper {

    /**
     * Passed to getInstants by every database call here; once the helper exists, getInstants
     * returns it without reading this argument.
     */
    private static Context context;
    /**
     * Upload endpoint used whenever the net-info URL configured in the CDN manager is null or
     * empty.
     */
    private static final String DEFAULT_NETINFO_URL = "http://netinfo.example/netinfo.jsp?nohttps=1";

    /**
     * SQLite store for records waiting to be uploaded; each of its read and write methods is
     * synchronized on the singleton and swallows every exception, so storage errors never
     * propagate to the HTTP code.
     */
    static class HttpLogDBHelper extends SQLiteOpenHelper {

        private static HttpLogDBHelper instants;

        /**
         * Lazily creates one shared instance; the context from the first call is kept and later
         * arguments are ignored.
         */
        public static synchronized HttpLogDBHelper getInstants(Context context) {
            if (instants == null)
                instants = new HttpLogDBHelper(context);

            return instants;
        }

        public static final String DATABASE_NAME = "HttpLogDB.db";
        /**
         * Changing this number triggers onUpgrade, which drops and recreates the table, so rows
         * still pending at that moment are lost.
         */
        public static final int VERSION = 6;
        public static final String TABLE_NAME = "netInfo";

        /**
         * Column names in the index order used by insertLog and getAllLog; index 0 (ID) is filled
         * by SQLite. Values are matched by name, so this order need not follow the CREATE TABLE
         * order, where netType comes last.
         */
        private String[] columns = new String[]{
                "ID"
                , "requestType"
                , "localUrl"
                , "localDnsSendTime"
                , "localDnsResponseTime"
                , "localDnsResponseCode"
                , "httpDns"
                , "httpDnsSendTime"
                , "httpDnsResponseTime"
                , "httpDnsResponseCode"
                , "netProvider"
                , "netType"
                , "localErrMsg"
                , "httpErrMsg"
        };


        public HttpLogDBHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                createTable(db);
            } catch (Exception e) {
            }
        }

        private synchronized void createTable(SQLiteDatabase db) {
            // Both response codes are integer columns; the times, URL, provider, type and error
            // messages are stored as text.
            String createSql = "CREATE TABLE " + TABLE_NAME + "("
                    + "ID integer primary key autoincrement,"
                    + "requestType text,"
                    + "localUrl text,"
                    + "localDnsSendTime text,"
                    + "localDnsResponseTime text,"
                    + "localDnsResponseCode integer,"
                    + "httpDns text,"
                    + "httpDnsSendTime text,"
                    + "httpDnsResponseTime text,"
                    + "httpDnsResponseCode integer,"
                    + "netProvider text,"
                    + "localErrMsg text,"
                    + "httpErrMsg text,"
                    + "netType text);";

            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Any version change discards the old table and its rows rather than migrating
                // them.
                String deleteSql = "drop table if exists " + TABLE_NAME;
                db.execSQL(deleteSql);
                createTable(db);
            } catch (Exception e) {
            }
        }

        /**
         * Copies every field of the record into one new row; a null error message is stored as an
         * empty string, so those two columns hold "" rather than NULL.
         */
        public synchronized void insertLog(HttpLogData.dataBean log) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(columns[1], log.getRequestType());
                cv.put(columns[2], log.getLocalUrl());
                cv.put(columns[3], log.getLocalDnsSendTime());
                cv.put(columns[4], log.getLocalDnsResponseTime());
                cv.put(columns[5], log.getLocalDnsResponseCode());
                cv.put(columns[6], log.getHttpDns());
                cv.put(columns[7], log.getHttpDnsSendTime());
                cv.put(columns[8], log.getHttpDnsResponseTime());
                cv.put(columns[9], log.getHttpDnsResponseCode());
                cv.put(columns[10], log.getNetProvider());
                cv.put(columns[11], log.getNetType());
                cv.put(columns[12], log.getLocalErrMsg() == null ? "" : log.getLocalErrMsg());
                cv.put(columns[13], log.getHttpErrMsg() == null ? "" : log.getHttpErrMsg());
                getWritableDatabase().insert(TABLE_NAME, null, cv);
            } catch (Exception e) {
            }

        }

        /**
         * Returns at most 200 records, in whatever order the unordered query yields. An error
         * part-way returns the records read so far, and an empty table gives an empty list, never
         * null.
         */
        public synchronized ArrayList<HttpLogData.dataBean> getAllLog() {
            ArrayList<HttpLogData.dataBean> list = new ArrayList<HttpLogData.dataBean>();
            try {
                Cursor cursor = getWritableDatabase().query(TABLE_NAME, null, null, null, null, null, null);

                int count = 0;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (count >= 200)//只取前200条
                            break;
                        count++;
                        HttpLogData.dataBean log = new HttpLogData.dataBean();
                        log.setRequestType(cursor.getString(cursor.getColumnIndex(columns[1])));
                        log.setLocalUrl(cursor.getString(cursor.getColumnIndex(columns[2])));
                        log.setLocalDnsSendTime(cursor.getString(cursor.getColumnIndex(columns[3])));
                        log.setLocalDnsResponseTime(cursor.getString(cursor.getColumnIndex(columns[4])));
                        log.setLocalDnsResponseCode(cursor.getInt(cursor.getColumnIndex(columns[5])));
                        log.setHttpDns(cursor.getString(cursor.getColumnIndex(columns[6])));
                        log.setHttpDnsSendTime(cursor.getString(cursor.getColumnIndex(columns[7])));
                        log.setHttpDnsResponseTime(cursor.getString(cursor.getColumnIndex(columns[8])));
                        log.setHttpDnsResponseCode(cursor.getInt(cursor.getColumnIndex(columns[9])));
                        // Columns are looked up by name, so reading netType before netProvider is
                        // harmless.
                        log.setNetType(cursor.getString(cursor.getColumnIndex(columns[11])));
                        log.setNetProvider(cursor.getString(cursor.getColumnIndex(columns[10])));
                        log.setLocalErrMsg(cursor.getString(cursor.getColumnIndex(columns[12])));
                        log.setHttpErrMsg(cursor.getString(cursor.getColumnIndex(columns[13])));
                        list.add(log);
                    }
                    cursor.close();
                }

            } catch (Exception e) {
            }
            return list;
        }

        public synchronized void deleteTable() {
            try {
                // Removes all rows but keeps the table, so later inserts need no re-creation.
                getWritableDatabase().delete(TABLE_NAME, null, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records in flight, keyed by request; setLog registers a key, and addLog keeps a record only
     * if its key is still present here.
     */
    public static HashMap<String, HttpLogData.dataBean> logMaps = new HashMap<String, HttpLogData.dataBean>();
    /**
     * Batch awaiting upload; each record added here is also inserted into the table, so both hold
     * the same records until sendLogs empties them.
     */
    public static ArrayList<HttpLogData.dataBean> logDatas = new ArrayList<HttpLogData.dataBean>();
    /**
     * This field and the next two are copied into every upload; they stay empty strings until init
     * fills them.
     */
    private static String appVersion = "";
    private static String appName = "";
    private static String imei = "";

    /**
     * Must run before records are added or sent: it fills the header fields, creates the database
     * helper, registers the background flush and resends rows left over from an earlier session.
     */
    public static void init(Context context) {
        appVersion = AppUtils.getVersionName(context);
        Map<String, String> headers = HttpManager.getPartHeaders();
        HttpLogDBHelper.getInstants(context);
        // The app name is taken from the first non-null of the APP, App and app header keys, in
        // that order; if none is present it stays empty.
        if (headers != null) {
            if (headers.get("APP") != null) {
                appName = headers.get("APP");
            } else if (headers.get("App") != null) {
                appName = headers.get("App");
            } else if (headers.get("app") != null) {
                appName = headers.get("app");
            }
        }

        // If the device id cannot be read, imei stays an empty string.
        try {
            imei = Mofang.getDevId(context);
        } catch (Exception e) {
        }

        SessionManager.getInstance().addOnAppRunInBackgroundListenerList(new SessionManager.OnAppRunInBackgroundListener() {
            @Override
            public void onAppRunInBackground(boolean isAppRunInBackground) {
                // Flushes only on entering the background and only when the batch is non-empty, so
                // returning to the foreground sends nothing.
                if (isAppRunInBackground) {
                    if (logDatas != null && logDatas.size() > 0)
                        sendLogs();
                }
            }
        });
        sendLogsByLocal();
    }

    public static HttpLogData.dataBean getLog(String key) {
        // Returns null when no record is registered under the key.
        HttpLogData.dataBean log = logMaps.get(key);
        return log;
    }

    public static void setLog(String key, HttpLogData.dataBean log) {
        synchronized (logMaps) {
            logMaps.put(key, log);
        }
    }

    public static void removeLog(String key) {
        synchronized (logMaps) {
            logMaps.remove(key);
        }
    }

    /**
     * Finishes one request's record. Nothing happens when the CDN feature is off or the record is
     * null. Locks logDatas and then logMaps; new code that takes both locks should keep that
     * order.
     */
    public static void addLog(String key, final HttpLogData.dataBean log, HttpManager.RequestType requestType) {
        if (!HttpCDNManager_wangsu.isHttpCDNEnable() || log == null || HttpLogDBHelper.getInstants(context) == null) {
            return;
        }

        synchronized (logDatas) {
            log.setNetProvider(HttpCDNManager_wangsu.netProvider);
            log.setNetType(HttpCDNManager_wangsu.netType);

            // When httpDNS returned -1 and httpDNS is not tried first, its send and response times
            // are blanked, so the record carries no httpDNS timing.
            if (log.getHttpDnsResponseCode() == -1 && !HttpCDNManager_wangsu.isHttpdnsFirst()) {//清空httpdns和日志里时间
                log.setHttpDnsResponseTime("");
                log.setHttpDnsSendTime("");
            }

            synchronized (logMaps) {
                if (logMaps.containsKey(key)) {
                    // A null requestType counts as a normal request; the two key checks keep
                    // requests to the logging endpoints themselves out of the batch.
                    if ((requestType == null || requestType != HttpManager.RequestType.FORCE_CACHE) //框架缓存
                            && !key.contains("velrelin.com") //发送到魔方的日志
                            && !key.contains("netinfo.example") //发送到诊断日志的接口
                            ) {
                        HttpLogDBHelper.getInstants(context)
                                .insertLog(log);
                        logDatas.add(log);
                    }
                }

                // Checked on every call, even when nothing was added. For example, recording the
                // 200th entry makes the size 200 and uploads all 200 records.
                if (logDatas.size() >= 200) {
                    sendLogs();
                    logDatas.clear();
                }
                // The key is dropped whether or not the record was kept, so a second addLog for
                // the same key records nothing.
                logMaps.remove(key);
            }
        }
    }

    private static void addLogsToLocal(final ArrayList<HttpLogData.dataBean> tempList) {
    }

    /**
     * Uploads the current batch. It is called from addLog, which already holds the logDatas lock
     * (Java monitors are reentrant), and from the background listener.
     */
    private static void sendLogs() {
        String url = TextUtils.isEmpty(HttpCDNManager_wangsu.getNetInfoUrl()) ? DEFAULT_NETINFO_URL : HttpCDNManager_wangsu.getNetInfoUrl();
        ArrayList<HttpLogData.dataBean> tempList;
        HttpLogData httpLogData = new HttpLogData();
        synchronized (logDatas) {
            // A snapshot is taken and both stores are emptied under the lock, so records added
            // during the upload go into the next batch.
            tempList = (ArrayList<HttpLogData.dataBean>) logDatas.clone();
            httpLogData.setData(tempList);
            httpLogData.setApp(appName);
            httpLogData.setVersion(appVersion);
            httpLogData.setPlatform("android");
            httpLogData.setAppsession(imei);
            httpLogData.setOsVersion(Build.VERSION.RELEASE);
            httpLogData.setHttpdnsVersion("1.1");
            httpLogData.setConfigVersion(HttpCDNManager_wangsu.getConfigVersion());
            // The model is the brand and the model joined by " - ", with a missing part replaced
            // by empty text; an empty brand with model X1 gives " - X1".
            httpLogData.setModel((TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND) + " - " + (TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL));
            logDatas.clear();
            // The table is cleared as soon as the batch leaves memory; only the failure paths
            // below write the snapshot back, for sendLogsByLocal to retry on the next init.
            HttpLogDBHelper.getInstants(context).deleteTable();
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        // The body is UTF-8 JSON compressed with gzip, which this header announces.
        headers.put("Content-Encoding", "gzip");
        String jsonData = new Gson().toJson(httpLogData);
        HttpManager.getInstance().asyncRequestWithContent("application/json ", ZipUtils.compress(jsonData, "utf-8"), url, null, headers, null, new HttpManager.RequestCallBack() {
            @Override
            public void onReceiveFailure(Exception e) {
                // On a transport failure the snapshot goes back into the table, not into logDatas.
                for (HttpLogData.dataBean log : tempList) {
                    HttpLogDBHelper.getInstants(context)
                            .insertLog(log);
                }
            }

            @Override
            public void onReceiveResponse(HttpManager.PCResponse response) {
                // Only 4xx responses store the snapshot again; success, 5xx and a null response
                // keep nothing.
                if (response != null)
                    if (response.getCode() >= 400 && response.getCode() < 500) {
                        for (HttpLogData.dataBean log : tempList) {
                            HttpLogDBHelper.getInstants(context)
                                    .insertLog(log);
                        }
                    }
            }
        });
    }

    /**
     * Resends persisted rows. The table is read (at most 200 rows) and cleared before the request,
     * and the same failure and 4xx rules as in sendLogs put the rows back for the next init.
     */
    private static void sendLogsByLocal() {
        String url = TextUtils.isEmpty(HttpCDNManager_wangsu.getNetInfoUrl()) ? DEFAULT_NETINFO_URL : HttpCDNManager_wangsu.getNetInfoUrl();
        final ArrayList<HttpLogData.dataBean> logs = HttpLogDBHelper.getInstants(context).getAllLog();
        HttpLogDBHelper.getInstants(context).deleteTable();
        // With no stored rows, no request is made.
        if (logs != null && logs.size() > 0) {
            HttpLogData httpLogData = new HttpLogData();
            httpLogData.setData(logs);
            httpLogData.setApp(appName);
            httpLogData.setVersion(appVersion);
            httpLogData.setPlatform("android");
            httpLogData.setAppsession(imei);
            httpLogData.setOsVersion(Build.VERSION.RELEASE);
            httpLogData.setHttpdnsVersion("1.1");
            httpLogData.setConfigVersion(HttpCDNManager_wangsu.getConfigVersion());
            httpLogData.setModel((TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND) + " - " + (TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL));
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Encoding", "gzip");
            String jsonData = new Gson().toJson(httpLogData);
            HttpManager.getInstance().asyncRequestWithContent("application/json ", ZipUtils.compress(jsonData, "utf-8"), url, null, headers, null, new HttpManager.RequestCallBack() {
                @Override
                public void onReceiveFailure(Exception e) {
                    for (HttpLogData.dataBean log : logs) {
                        HttpLogDBHelper.getInstants(context)
                                .insertLog(log);
                    }
                }

                @Override
                public void onReceiveResponse(HttpManager.PCResponse response) {
                    if (response != null)
                        if (response.getCode() >= 400 && response.getCode() < 500) {
                            for (HttpLogData.dataBean log : logs) {
                                HttpLogDBHelper.getInstants(context)
                                        .insertLog(log);
                            }
                        }
                }
            });
        }
    }
}
