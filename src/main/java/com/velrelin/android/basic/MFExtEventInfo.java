/*
 * Records analytics events in a local SQLite table and turns the stored rows into JSON batches for
 * sending. addExtEvent builds an event stamped with the current time, and for "page" events links
 * it to the page before it. That link comes from the static refer/referStamp pair, then from the
 * refer_cid/refer_time values in MFStatInfo, and last from the newest stored page row.
 * getAllExtEvent reads every row through parse and parseToJsonObject into batches of at most 200.
 * Each batch keeps the matching time keys, which is the form clearExtEvents(manager, stemps)
 * deletes by.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件信息
 */
public class MFExtEventInfo {

	static final String TABLE = "velrelin_event_ext_data";
	static final String FIELD_TIME = "time";
	static final String FIELD_CID = "cid";
	static final String FIELD_DATE = "date";
	static final String FIELD_TYPE = "type";
	static final String FIELD_REFER_CID = "refer_cid";
	static final String FIELD_REFER_TIME = "refer_time";
	static final String FIELD_URL = "url";
	static final String FIELD_AD = "ad";
	static final String FIELD_UUID = "uuid";
	static final String FIELD_SOURCE = "source";
	static final String FIELD_XXX = "xxx";
	
	/**
	 * time is the INTEGER PRIMARY KEY, so the millisecond timestamp taken when an event is built
	 * is also its row key, and every per-row delete and batch key uses it.
	 */
	static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE +
			" (" + FIELD_TIME + " INTEGER PRIMARY KEY, " + FIELD_CID + " INTEGER NOT NULL, " + 
			FIELD_DATE + " TEXT NOT NULL, " + FIELD_TYPE + " TEXT NOT NULL, " + FIELD_REFER_CID + " INTEGER, " + 
			FIELD_REFER_TIME + " INTEGER, " + FIELD_URL + " TEXT, " + FIELD_AD + " TEXT, " +
			FIELD_UUID + " TEXT, " + FIELD_SOURCE + " TEXT, " + FIELD_XXX + " TEXT);";
	static final String DELETE_SQL = "DROP TABLE IF EXISTS " + TABLE;
	
	private int id;
	private int cid;
	private int date;
	private long time;
	private String url;
	private int ad;
	private String uuid;
	private String from;
	
	private String type;
	private int referCid;
	private long referTime;
	/**
	 * Shared by all instances: the cid of the last "page" event with a nonzero cid, and that
	 * event's millisecond time. addExtEvent sets them and resets them to 0.
	 */
	public static int refer = 0;
	public static long referStamp;
	
	private String xxx;
	
	/**
	 * 存储事件信息。
	 * @param mfDbManager
	 * @param cid
	 * @param url           地址
	 * @param ad
	 * @param uuid
	 * @param from          来源信息
	 * @param type          事件类型
	 * @param xxx           额外数据
	 */
	public static void addExtEvent(MFDatabaseManager mfDbManager, Integer cid, String url, Integer ad, String[] uuid, 
			String from, String type, String xxx) {
		// The constructor already stamps time and date from the current clock, so the referStamp
		// taken below is this event's own creation time.
		MFExtEventInfo event = new MFExtEventInfo();
		event.setCid(cid);
		event.setUrl(url);
		event.setAd(ad);
		// Arrays.toString turns {"a","b"} into "[a, b]"; parseToJsonObject later strips the
		// brackets and splits on commas to rebuild the list.
		event.setUuid(uuid == null ? null : Arrays.toString(uuid));
		event.setFrom(from);
		event.setType(type);
		
	    boolean canSave = true;
		if ("page".equals(type)) {
			// A page with a nonzero cid takes the previous page as its referrer, if there is one,
			// and then becomes the referrer for the next page.
			if (cid != 0) {
				if (MFExtEventInfo.refer != 0) {
					event.setReferCid(MFExtEventInfo.refer);
					event.setReferTime(MFExtEventInfo.referStamp);
				}
				MFExtEventInfo.refer = cid;
				MFExtEventInfo.referStamp = event.getTime();
			} else {
			    if (MFExtEventInfo.refer != 0) {
	                event.setReferCid(MFExtEventInfo.refer);
	                event.setReferTime(MFExtEventInfo.referStamp);
	            } else if (MFStatInfo.getInt("refer_cid", 0) != 0) {
	            	event.setReferCid(MFStatInfo.getInt("refer_cid", 0));
	                event.setReferTime(MFStatInfo.getLong("refer_time", 0));
	            } else {
	                MFExtEventInfo info = MFExtEventInfo.getLastPageEvent(mfDbManager);
	                if (info != null && info.getCid() != 0) {
	                    event.setReferCid(info.getCid());
	                    event.setReferTime(info.getTime());
	                } else {
	                    // With no referrer found anywhere, the cid-0 page event is not stored at
	                    // all.
	                    canSave = false;
	                }
	            }
                // After a cid-0 page, both the in-memory and the persisted referrer are cleared,
                // so the page after it starts with no referrer.
                MFExtEventInfo.refer = 0;
                MFExtEventInfo.referStamp = 0;
                MFStatInfo.putInt("refer_cid", 0);
                MFStatInfo.putLong("refer_time", 0);
			}
		}
		
		event.setXxx(xxx);
		
		if (canSave) {
            try {
                // Any exception from the insert is dropped, so a failed write loses only this one
                // event.
                event.insertEvent(mfDbManager);
            } catch(Exception ex) {}
		}
	}

	/**
	 * 清除所有事件信息。
	 */
	public static void clearExtEvents(MFDatabaseManager mfDbManager) {
		SQLiteDatabase db = mfDbManager.getWritableDatabase();
		db.delete(TABLE, null, null);
	}
	
	/**
	 * 清除指定的事件信息。
	 * @param stemps        主键集合
	 */
	public static void clearExtEvents(MFDatabaseManager mfDbManager, ArrayList<Long> stemps) {
		if (stemps != null && stemps.size() > 0) {
			SQLiteDatabase db = mfDbManager.getWritableDatabase();
			for (Long stemp : stemps) {
				// One delete per time key; an empty or null list deletes nothing, unlike the
				// overload that empties the whole table.
				db.delete(TABLE, FIELD_TIME + "=?", new String[] { String.valueOf(stemp) });
			}
		}
	}
	
	/**
	 * 获取事件信息。
	 */
	public static List<ExtEventSendData> getAllExtEvent(MFDatabaseManager mfDbManager) {
		// Stays null when the table has no rows. If an exception is thrown after rows were read,
		// the batches built so far are returned.
		List<ExtEventSendData> sendDatas = null;
		Cursor c = mfDbManager.getWritableDatabase().rawQuery("select * from " + TABLE, null);
		try {
			if (c.getCount() > 0) {
				sendDatas = new ArrayList<ExtEventSendData>();
				JSONArray jsonArray = new JSONArray();
				ArrayList<Long> stemps = new ArrayList<Long>();
				while (c.moveToNext()) {
					// 发送数量限制。
					if (jsonArray.length() >= 200) {
						// The batch is closed before a new row is added, so each batch holds at
						// most 200 rows; 450 rows become batches of 200, 200 and 50.
						sendDatas.add(new ExtEventSendData(stemps, jsonArray));
						jsonArray = new JSONArray();
						stemps = new ArrayList<Long>();
					}
					MFExtEventInfo event = MFExtEventInfo.parse(c);
					jsonArray.put(MFExtEventInfo.parseToJsonObject(event));
					stemps.add(Long.valueOf(event.getTime()));
				}
				// Adds the last, partly filled batch, which the loop itself never adds.
				sendDatas.add(new ExtEventSendData(stemps, jsonArray));
			}
		} catch (Exception ex) {ex.printStackTrace();} finally {
			if (c != null) c.close();
		}
		return sendDatas;
	}

	/**
	 * 获取最近一次的页面事件信息。
	 */
	public static MFExtEventInfo getLastPageEvent(MFDatabaseManager mfDbManager) {
		MFExtEventInfo event = null;
		// The largest time among "page" rows is the most recent page event; limit 1 keeps only
		// that row.
		Cursor c = mfDbManager.getWritableDatabase().rawQuery("select * from " + TABLE + " where " + FIELD_TYPE + "='page' " +
				"order by " + FIELD_TIME + " desc limit 1", null);
		try {
			if (c.moveToNext()) {
				// Only cid and time are filled; other fields keep their defaults, and date and
				// time come from the current clock via the constructor.
				event = new MFExtEventInfo();
				if (c.getColumnIndex(FIELD_CID) > -1) event.setCid(c.getInt(c.getColumnIndex(FIELD_CID)));
				if (c.getColumnIndex(FIELD_TIME) > -1) event.setTime(c.getLong(c.getColumnIndex(FIELD_TIME)));
			}
		} catch (Exception ex) {ex.printStackTrace();} finally {
			if (c != null) c.close();	
		}
		return event;
	}
	
	/**
	 * 存储事件信息。
	 */
	public void insertEvent(MFDatabaseManager mfDbManager) {
        SQLiteDatabase db = mfDbManager.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FIELD_CID, getCid());
        cv.put(FIELD_DATE, getDate());
        // Two events built in the same millisecond share this key; SQLiteDatabase.insert reports
        // such a conflict by returning -1, not by throwing.
        cv.put(FIELD_TIME, getTime());
        cv.put(FIELD_TYPE, getType());
        
        cv.put(FIELD_REFER_CID, getReferCid());
        cv.put(FIELD_REFER_TIME, getReferTime());
        
        cv.put(FIELD_URL, getUrl());
        cv.put(FIELD_AD, getAd());
        cv.put(FIELD_UUID, getUuid());
        cv.put(FIELD_SOURCE, getFrom());
        cv.put(FIELD_XXX, getXxx());
        db.insert(TABLE, null, cv);
	}
	
	/**
	 * 转换成事件对象。
	 */
	static MFExtEventInfo parse(Cursor c) {
		MFExtEventInfo e = new MFExtEventInfo();
		// Each column is read only when the cursor has it, so a missing column leaves the field at
		// its default.
		if (c.getColumnIndex(FIELD_CID) > -1) 
			e.setCid(c.getInt(c.getColumnIndex(FIELD_CID)));
		if (c.getColumnIndex(FIELD_DATE) > -1)
			e.setDate(c.getInt(c.getColumnIndex(FIELD_DATE)));
		if (c.getColumnIndex(FIELD_TIME) > -1)
			e.setTime(c.getLong(c.getColumnIndex(FIELD_TIME)));
		if (c.getColumnIndex(FIELD_TYPE) > -1)
			e.setType(c.getString(c.getColumnIndex(FIELD_TYPE)));
		
		if (c.getColumnIndex(FIELD_REFER_CID) > -1)
			e.setReferCid(c.getInt(c.getColumnIndex(FIELD_REFER_CID)));
		if (c.getColumnIndex(FIELD_REFER_TIME) > -1)
			e.setReferTime(c.getLong(c.getColumnIndex(FIELD_REFER_TIME)));
		
		if (c.getColumnIndex(FIELD_URL) > -1)
			e.setUrl(c.getString(c.getColumnIndex(FIELD_URL)));
		if (c.getColumnIndex(FIELD_AD) > -1)
			e.setAd(c.getInt(c.getColumnIndex(FIELD_AD)));
		if (c.getColumnIndex(FIELD_UUID) > -1)
			e.setUuid(c.getString(c.getColumnIndex(FIELD_UUID)));
		if (c.getColumnIndex(FIELD_SOURCE) > -1)
			e.setFrom(c.getString(c.getColumnIndex(FIELD_SOURCE)));
		if (c.getColumnIndex(FIELD_XXX) > -1)
			e.setXxx(c.getString(c.getColumnIndex(FIELD_XXX)));
		return e;
	}
	
	/**
	 * 转成发送所用的JSONObject对象。
	 */
	static JSONObject parseToJsonObject(MFExtEventInfo event) throws Exception {
		JSONObject json = new JSONObject();
		json.put("cid", event.getCid());
		json.put("date", event.getDate());
        // Stored in milliseconds but sent in seconds, e.g. 1700000000123 becomes 1700000000.
        json.put("time", event.getTime() / 1000);
        
        json.put("event_type", event.getType());
        // The referrer fields are sent only for page events that actually have a referrer.
        if ("page".equals(event.getType()) && event.getReferCid() != 0) {
            json.put("refer", event.getReferCid());
            json.put("refer_time", event.getReferTime() / 1000);
        }
        
        if (event.getUrl() != null && event.getUrl().length() > 0) {
            json.put("url", event.getUrl());
        }
        if (event.getAd() != 0 ) {
            json.put("ad", event.getAd());
        }
        if (event.getFrom() != null && event.getFrom().length() > 0) {
            json.put("from", event.getFrom());
        }
        if (event.getXxx() != null && event.getXxx().length() > 0) {
        	// 格式为：xx1=xx1;xx2=xx2格式。
        	String xxx = event.getXxx();
        	// Text with "=" is read as key=value pairs separated by ";". Other text is sent whole
        	// under "xxx".
        	if (xxx != null && xxx.contains("=")) {
        		String[] xxxArr = xxx.split(";");
        		if (xxxArr.length > 0) {
        			for (String temp : xxxArr) {
        				String[] xTemp = temp.split("=");
        				// Only parts with exactly one "=" and a non-empty key are kept: "a=1;b=2"
        				// adds a:"1" and b:"2". "k=v=w" is dropped, and so is "c=", because split
        				// drops the empty value after it.
        				if (xTemp.length == 2 && xTemp[0].length() > 0) {
        					json.put(xTemp[0], xTemp[1]);
        				}
					}
        		}
        	} else {
        		json.put("xxx", event.getXxx());	
        	}
            
        }
        if (event.getUuid() != null && event.getUuid().length() > 0) {
        	// Drops the first and last characters, the brackets added by Arrays.toString, so "[a,
        	// b]" becomes "a, b"; an empty array's "[]" becomes "" and sends no uuid.
        	String uuids = event.getUuid().substring(1, event.getUuid().length() - 1);
        	if (uuids != null && uuids.length() > 0) {
                String[] uuidsTemp = uuids.split(",");
                if (uuidsTemp.length > 0) {
                	JSONArray jsonArray = new JSONArray();
                	for (String tempUUID : uuidsTemp) {
                		jsonArray.put(tempUUID.trim());
        			}
                	json.put("uuid", jsonArray);
                }
        	}
        }
		return json;
	}
	
	public MFExtEventInfo() {
		parseTime();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getAd() {
		return ad;
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public int getReferCid() {
		return referCid;
	}

	public void setReferCid(int referCid) {
		this.referCid = referCid;
	}

	public long getReferTime() {
		return referTime;
	}

	public void setReferTime(long referTime) {
		this.referTime = referTime;
	}
	
	public String getXxx() {
		return xxx;
	}

	public void setXxx(String xxx) {
		this.xxx = xxx;
	}

	private void parseTime() {
		long tmp = System.currentTimeMillis();
		time = tmp;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(tmp);
		String str = formatter.format(curDate);
		// yyyyMMdd parses to an eight-digit integer, which is stored in the TEXT date column and
		// read back with getInt.
		date = Integer.parseInt(str);
	}
	
	/**
	 * One send batch: the JSON array of events plus the time keys of the same rows, in the same
	 * order.
	 */
	public static class ExtEventSendData {
		ArrayList<Long> stemps;
		JSONArray jsonArray;
		
		public ExtEventSendData() {
			super();
		}
		
		public ExtEventSendData(ArrayList<Long> stemps, JSONArray jsonArray) {
			super();
			this.stemps = stemps;
			this.jsonArray = jsonArray;
		}

		public ArrayList<Long> getStemps() {
			return stemps;
		}

		public void setStemps(ArrayList<Long> stemps) {
			this.stemps = stemps;
		}

		public JSONArray getJsonArray() {
			return jsonArray;
		}

		public void setJsonArray(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}
	}
}
