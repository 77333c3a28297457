/*
 * Exposes one SQLite database through Android's ContentProvider interface, serving the nine tables
 * described in InfoAutoDB. A static UriMatcher turns each request URI into one of DBTable's
 * integer codes. query, insert, delete and update each switch on that code to pick the table, then
 * pass the caller's projection, selection, arguments and values straight to SQLiteDatabase. All of
 * them share the single writable handle opened in onCreate, which the framework runs before any
 * other call. applyBatch wraps the inherited batch loop in one transaction on that handle, so a
 * batch commits or rolls back as a whole.
 */
package cn.com.drabevan.android.browser.databases;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.com.fentara.android.browser.utils.Logs;

import java.util.ArrayList;

public class AutoBuyDBProvider extends ContentProvider {
	/**
	 * Log tag passed to Logs by onCreate and applyBatch.
	 */
	public static final String TAG = AutoBuyDBProvider.class.getSimpleName();

	// URI MATCH
	private static final UriMatcher uriMatcher;

	/**
	 * Single writable handle shared by query, insert, delete, update and applyBatch. It stays null
	 * until onCreate runs, so every one of those methods depends on onCreate having obtained it.
	 */
	private SQLiteDatabase db = null;// 数据库
	/**
	 * Held for the provider's lifetime; after onCreate nothing in this class reads it again.
	 */
	private AutoBuyDBHelper dbHelper = null;

	// 设置ContentProvider
	static {
		// 如果match传入的是UriMatcher.NO_MATCH则返回-1
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(DBTable.AUTHORITY, "infoCarseriesTB",
				DBTable.INFO_CARSERIES_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "subsCarModelTB",
				DBTable.SUBSCRIBE_CARMODEL_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "subsCarSeriesTB",
				DBTable.SUBSCRIBE_CARSEREES_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "carModelContrastTB",
				DBTable.CARMODEL_CONTRAST_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "DiscountFloatClickTB",
				DBTable.FOLOATCLICK_CONTRAST_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "DiscountTB",
				DBTable.DISCOUNT_CONTRAST_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "CalcHistoryTB",
				DBTable.CALCHISTORY_CONTRAST_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "searchCarSeriesHistoryTB",
				DBTable.SEARCHCARSERIESHISTORY_CONTRAST_ITEM);
		uriMatcher.addURI(DBTable.AUTHORITY, "queryLowPriceHistoryTB",
				DBTable.QUERYLOWPRICEHISTORY_CONTRAST_ITEM);
	}

	// onCreate 创建
	@Override
	public synchronized boolean onCreate() {
		Logs.d(TAG, "onCreate()");
		Context context = getContext();
		// The helper receives DBTable.DB_VERISON_140 as its version argument. getWritableDatabase
		// then opens the database, and the handle stays open for all later calls.
		dbHelper = new AutoBuyDBHelper(context, DBTable.DB_VERISON_140);
		db = dbHelper.getWritableDatabase();
		// Reports success to the framework only when a handle was obtained; the expression is
		// equivalent to db != null.
		return (db == null ? false : true);
	}

	/**
	 * Returns null for every URI, registered or not, so no MIME type is reported for any table.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Every case passes null for groupBy and having, so columns, filter and order come entirely
	 * from the caller. For a URI that matches no registered path, no case runs and null is
	 * returned instead of a Cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// 检查给定URL
		switch (uriMatcher.match(uri)) {
		case DBTable.INFO_CARSERIES_ITEM:
			cursor = db.query(InfoAutoDB.InfoCarseriesTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case DBTable.SUBSCRIBE_CARMODEL_ITEM:
			cursor = db.query(InfoAutoDB.SubsCarModelTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case DBTable.SUBSCRIBE_CARSEREES_ITEM:
			cursor = db.query(InfoAutoDB.SubsCarSeriesTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case DBTable.CARMODEL_CONTRAST_ITEM:
			cursor = db.query(InfoAutoDB.CarModelContrastTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case DBTable.FOLOATCLICK_CONTRAST_ITEM:
			cursor = db.query(InfoAutoDB.DiscountFloatClickTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case DBTable.DISCOUNT_CONTRAST_ITEM:
			cursor = db.query(InfoAutoDB.DiscountTB.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case DBTable.CALCHISTORY_CONTRAST_ITEM:
			cursor = db.query(InfoAutoDB.CalcHistoryTB.TABLE_NAME, projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		case DBTable.SEARCHCARSERIESHISTORY_CONTRAST_ITEM:
			cursor = db.query(InfoAutoDB.SearchCarSeriesHistoryTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case DBTable.QUERYLOWPRICEHISTORY_CONTRAST_ITEM:
			cursor = db.query(InfoAutoDB.QueryLowPriceHistoryTB.TABLE_NAME,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri tURI = null;
		switch (uriMatcher.match(uri)) {
		case DBTable.INFO_CARSERIES_ITEM:
			long tableIdA = db.insert(InfoAutoDB.InfoCarseriesTB.TABLE_NAME,
					null, values);
			// SQLiteDatabase.insert returns -1 when the row cannot be inserted. The > 0 test then
			// leaves tURI null and skips the notification, so the caller receives null.
			if (tableIdA > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.InfoCarseriesTB.CONTENT_URI, tableIdA);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.SUBSCRIBE_CARMODEL_ITEM:
			long tableIdB = db.insert(InfoAutoDB.SubsCarModelTB.TABLE_NAME,
					null, values);
			if (tableIdB > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.SubsCarModelTB.CONTENT_URI, tableIdB);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.SUBSCRIBE_CARSEREES_ITEM:
			long tableIdC = db.insert(InfoAutoDB.SubsCarSeriesTB.TABLE_NAME,
					null, values);
			if (tableIdC > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.SubsCarSeriesTB.CONTENT_URI, tableIdC);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.CARMODEL_CONTRAST_ITEM:
			long tableIdD = db.insert(InfoAutoDB.CarModelContrastTB.TABLE_NAME,
					null, values);
			if (tableIdD > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.CarModelContrastTB.CONTENT_URI, tableIdD);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.FOLOATCLICK_CONTRAST_ITEM:
			long tableIdE = db.insert(
					InfoAutoDB.DiscountFloatClickTB.TABLE_NAME, null, values);
			if (tableIdE > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.DiscountFloatClickTB.CONTENT_URI, tableIdE);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.DISCOUNT_CONTRAST_ITEM:
			long tableIdF = db.insert(InfoAutoDB.DiscountTB.TABLE_NAME, null,
					values);
			if (tableIdF > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.DiscountTB.CONTENT_URI, tableIdF);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.CALCHISTORY_CONTRAST_ITEM:
			long tableIdG = db.insert(InfoAutoDB.CalcHistoryTB.TABLE_NAME,
					null, values);
			if (tableIdG > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.CalcHistoryTB.CONTENT_URI, tableIdG);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.SEARCHCARSERIESHISTORY_CONTRAST_ITEM:
			long tableIdH = db.insert(
					InfoAutoDB.SearchCarSeriesHistoryTB.TABLE_NAME, null,
					values);
			if (tableIdH > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.SearchCarSeriesHistoryTB.CONTENT_URI,
						tableIdH);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		case DBTable.QUERYLOWPRICEHISTORY_CONTRAST_ITEM:
			long tableIdI = db.insert(
					InfoAutoDB.QueryLowPriceHistoryTB.TABLE_NAME, null, values);
			if (tableIdI > 0) {
				tURI = ContentUris.withAppendedId(
						InfoAutoDB.QueryLowPriceHistoryTB.CONTENT_URI,
						tableIdI);
				// 当数据发生改变时，观察者处理
				getContext().getContentResolver().notifyChange(tURI, null);
			}
			break;
		}
		return tURI;
	}

	/**
	 * Deletes rows of the matched table by the caller's selection and returns how many were
	 * removed. A null selection removes every row of that table, and an unmatched URI returns 0.
	 * Unlike insert, no change notification is sent.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case DBTable.INFO_CARSERIES_ITEM:
			count = db.delete(InfoAutoDB.InfoCarseriesTB.TABLE_NAME, selection,
					selectionArgs);
			break;
		case DBTable.SUBSCRIBE_CARMODEL_ITEM:
			count = db.delete(InfoAutoDB.SubsCarModelTB.TABLE_NAME, selection,
					selectionArgs);
			break;
		case DBTable.SUBSCRIBE_CARSEREES_ITEM:
			count = db.delete(InfoAutoDB.SubsCarSeriesTB.TABLE_NAME, selection,
					selectionArgs);
			break;
		case DBTable.CARMODEL_CONTRAST_ITEM:
			count = db.delete(InfoAutoDB.CarModelContrastTB.TABLE_NAME,
					selection, selectionArgs);
			break;
		case DBTable.FOLOATCLICK_CONTRAST_ITEM:
			count = db.delete(InfoAutoDB.DiscountFloatClickTB.TABLE_NAME,
					selection, selectionArgs);
			break;
		case DBTable.DISCOUNT_CONTRAST_ITEM:
			count = db.delete(InfoAutoDB.DiscountTB.TABLE_NAME, selection,
					selectionArgs);
			break;
		case DBTable.CALCHISTORY_CONTRAST_ITEM:
			count = db.delete(InfoAutoDB.CalcHistoryTB.TABLE_NAME, selection,
					selectionArgs);
			break;
		case DBTable.SEARCHCARSERIESHISTORY_CONTRAST_ITEM:
			count = db.delete(InfoAutoDB.SearchCarSeriesHistoryTB.TABLE_NAME,
					selection, selectionArgs);
			break;
		case DBTable.QUERYLOWPRICEHISTORY_CONTRAST_ITEM:
			count = db.delete(InfoAutoDB.QueryLowPriceHistoryTB.TABLE_NAME,
					selection, selectionArgs);
			break;
		}
		return count;
	}

	/**
	 * Writes values into every row of the matched table that satisfies selection and returns the
	 * number of rows changed. An unmatched URI returns 0. As with delete, observers are not
	 * notified.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case DBTable.INFO_CARSERIES_ITEM:
			count = db.update(InfoAutoDB.InfoCarseriesTB.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case DBTable.SUBSCRIBE_CARMODEL_ITEM:
			count = db.update(InfoAutoDB.SubsCarModelTB.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case DBTable.SUBSCRIBE_CARSEREES_ITEM:
			count = db.update(InfoAutoDB.SubsCarSeriesTB.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case DBTable.CARMODEL_CONTRAST_ITEM:
			count = db.update(InfoAutoDB.CarModelContrastTB.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case DBTable.FOLOATCLICK_CONTRAST_ITEM:
			count = db.update(InfoAutoDB.DiscountFloatClickTB.TABLE_NAME,
					values, selection, selectionArgs);
			break;
		case DBTable.DISCOUNT_CONTRAST_ITEM:
			count = db.update(InfoAutoDB.DiscountTB.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case DBTable.CALCHISTORY_CONTRAST_ITEM:
			count = db.update(InfoAutoDB.CalcHistoryTB.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case DBTable.SEARCHCARSERIESHISTORY_CONTRAST_ITEM:
			count = db.update(InfoAutoDB.SearchCarSeriesHistoryTB.TABLE_NAME,
					values, selection, selectionArgs);
			break;
		case DBTable.QUERYLOWPRICEHISTORY_CONTRAST_ITEM:
			count = db.update(InfoAutoDB.QueryLowPriceHistoryTB.TABLE_NAME,
					values, selection, selectionArgs);
			break;
		}
		return count;
	}

	/**
	 * Runs the whole list of operations inside one transaction on db.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		db.beginTransaction();
		try {
			// The inherited implementation applies each operation by calling back into this
			// provider's insert, update or delete. Because these all use the same db, they join
			// the transaction opened above. An exception from any operation skips the remaining
			// lines of this block.
			ContentProviderResult[] result = super.applyBatch(operations);

			// Reached only when every operation returned without throwing; marking the transaction
			// successful is what lets endTransaction commit. result holds one entry per operation,
			// so the logged count equals operations.size().
			db.setTransactionSuccessful();
			Logs.i(TAG, "applyBatch count ----->>" + result.length);
			return result;
		} finally {
			// Runs on both paths. It commits when the transaction was marked successful; otherwise
			// it rolls back every change made in this batch before the exception propagates.
			db.endTransaction();
		}
	}
}
