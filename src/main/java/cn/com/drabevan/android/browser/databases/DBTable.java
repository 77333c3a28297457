/*
 * Holds the constants the database classes share: database file names, version numbers, the
 * provider authority and the integer match codes that AutoBuyDBProvider registers with its
 * UriMatcher. AUTHORITY also forms CONTENT_URI_BASE in InfoAutoDB, so the provider's matcher and
 * every table URI agree on it.
 */
package cn.com.drabevan.android.browser.databases;

/**
 * 声明数据库需要的常量
 * 
 */
public class DBTable {
	public static final String DATABASE_NAME = "autoclub.db";
	public static final String CITY_DB = "city.db";
	public static final int DB_VERISON_1 = 1;
	public static final int DB_VERISON_2 = 2;
	public static final int DB_VERISON_120 = 120;
	public static final int DB_VERISON_130 = 130;
	/**
	 * The provider builds its helper with this version.
	 */
	public static final int DB_VERISON_140 = 140;

	// 设置URI
	public static final String SCHAME = "content://";
	public static final String AUTHORITY = "cn.com.drabevan.android.browser.databases.contentprovider";

	// ITEM
	public static final int INFO_CARSERIES_ITEM = 0x000001;
	/**
	 * Together with INFO_CARSERIES_ITEM above, the match codes run from 1 to 9 and are distinct,
	 * because each must select exactly one switch case in the provider. None may equal
	 * UriMatcher.NO_MATCH (-1).
	 */
	public static final int SUBSCRIBE_CARMODEL_ITEM = 0X000002;
	public static final int SUBSCRIBE_CARSEREES_ITEM = 0X000003;
	public static final int CARMODEL_CONTRAST_ITEM = 0X000004;
	public static final int FOLOATCLICK_CONTRAST_ITEM = 0X000005;
	public static final int DISCOUNT_CONTRAST_ITEM = 0X000006;
	public static final int CALCHISTORY_CONTRAST_ITEM = 0x000007;
	public static final int SEARCHCARSERIESHISTORY_CONTRAST_ITEM = 0x000008;
	public static final int QUERYLOWPRICEHISTORY_CONTRAST_ITEM = 0x000009;

}
