/*
 * Single SQLite helper shared by the statistics classes; creation runs the table statements those
 * classes define, and a version change wipes and rebuilds those tables.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 魔方统计 SDK 的数据库
 */
public class MFDatabaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "velrelin_mofang.db";

	private static final int DB_VERSION = 1;

	private static MFDatabaseManager instance;

	private MFDatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized MFDatabaseManager getInstance(Context context) {
		if (instance == null) {
			// Holding the application context lets the singleton outlive any Activity passed in.
			instance = new MFDatabaseManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MFStatEvent.CREATE_SQL);
		db.execSQL(MFOpenEvent.CREATE_SQL);
		db.execSQL(MFOpenEvent.UPGRADE_SQL);
		db.execSQL(MFNetworkInfo.CREATE_SQL);
		db.execSQL(MFAPPBasicInfo.CREATE_SQL);
		db.execSQL(MFExtEventInfo.CREATE_TABLE);
		db.execSQL(MFActionInfo.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All rows in these tables are lost on upgrade; a new table must be added both here and in
		// onCreate.
		String[] tables = { MFStatEvent.TABLE, MFOpenEvent.TABLE_EVENT, MFNetworkInfo.TABLE, MFAPPBasicInfo.TABLE,
				MFExtEventInfo.TABLE, MFActionInfo.TABLE };
		for (String table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
