/*
 * Defines the SQLite schema of the app database: nine tables, each built as a CREATE TABLE string
 * in a private helper and run with execSQL. SQLiteOpenHelper calls onCreate on a database with no
 * schema yet, which runs every helper once. It calls onUpgrade when the stored version is below
 * the one given to the constructor, which runs only the helpers for tables that stored version
 * lacks. No statement uses IF NOT EXISTS, so a helper must never run against a database that
 * already holds its table. Apart from _id most columns are text, and most tables carry twenty
 * extra text columns exp1 to exp20.
 */
package cn.com.drabevan.android.browser.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB操作
 *
 */
public class AutoBuyDBHelper extends SQLiteOpenHelper {

	/**
	 * Used only by the two-argument constructor; the four-argument one takes the file name from
	 * its caller, so the two can open different database files.
	 */
	private static final String DB_NAME = "autoclub.db";
	/**
	 * Assigned only in the two-argument constructor, so it stays null when the four-argument one
	 * is used.
	 */
	private Context mContext = null;

	/**
	 * SQLiteOpenHelper compares version with the number stored in the file: a new file leads to
	 * onCreate, and a lower stored number leads to onUpgrade with both numbers.
	 */
	public AutoBuyDBHelper(Context context, int version) {
		super(context, DB_NAME, null, version);
		mContext = context;
	}

	public AutoBuyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The factory is passed straight to SQLiteOpenHelper, where null gives the default cursor.
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each helper runs exactly once here, and on a fresh database no table exists yet, so no
		// CREATE TABLE collides. No table refers to another, so the order of these calls carries
		// no dependency.
		createCarseriesTB(db);
		createSubsCarModelTB(db);
		createSubsCarSeriesTB(db);
		createCarModelContrastTB(db);
		createDiscountFloatClickTB(db);
		createDiscountTB(db);
		createCalcHistoryTB(db);
		createSearchCarSeriesHistoryTB(db);
		createQueryLowPriceHistoryTB(db);
	}

	/**
	 * 车系车型搜索历史表
	 */
	private void createSearchCarSeriesHistoryTB(SQLiteDatabase db) {
		// Unlike most tables here, this one has no exp1 to exp20 block. All ten data columns are
		// text, so maxPrice, minPrice and price compare as strings, where "9" sorts after "10".
		StringBuilder sbsql = new StringBuilder();
		sbsql.append(" create table ").append("searchCarSeriesHistoryTB").append(" ( ");
		sbsql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbsql.append("serialId").append(" text, ");
		sbsql.append("carSeriesName").append(" text, ");
		sbsql.append("updateTime").append(" text, ");
		sbsql.append("kind").append(" text, ");
		sbsql.append("title").append(" text, ");
		sbsql.append("maxPrice").append(" text, ");
		sbsql.append("minPrice").append(" text, ");
		sbsql.append("photo").append(" text, ");
		sbsql.append("price").append(" text, ");
		// The final column ends with " );" instead of a comma, so adding a column after it means
		// moving that closing text to the new last line.
		sbsql.append("priceRange").append(" text );");
		// execSQL runs the whole string as one statement and throws SQLException if the table
		// already exists, so onUpgrade may call this only for stored versions that lack the table.
		db.execSQL(sbsql.toString());
	}

	/**
	 * 车系信息表
	 */
	private void createCarseriesTB(SQLiteDatabase db) {
		StringBuilder sbSql = new StringBuilder();
		// The table is made up of only _id and the twenty text columns exp1 to exp20; no other
		// column is named.
		sbSql.append(" create table ").append("infoCarseriesTB").append(" ( ");
		sbSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbSql.append("exp1").append(" text, ");
		sbSql.append("exp2").append(" text, ");
		sbSql.append("exp3").append(" text, ");
		sbSql.append("exp4").append(" text, ");
		sbSql.append("exp5").append(" text, ");
		sbSql.append("exp6").append(" text, ");
		sbSql.append("exp7").append(" text, ");
		sbSql.append("exp8").append(" text, ");
		sbSql.append("exp9").append(" text, ");
		sbSql.append("exp10").append(" text, ");
		sbSql.append("exp11").append(" text, ");
		sbSql.append("exp12").append(" text, ");
		sbSql.append("exp13").append(" text, ");
		sbSql.append("exp14").append(" text, ");
		sbSql.append("exp15").append(" text, ");
		sbSql.append("exp16").append(" text, ");
		sbSql.append("exp17").append(" text, ");
		sbSql.append("exp18").append(" text, ");
		sbSql.append("exp19").append(" text, ");
		sbSql.append("exp20").append(" text );");
		db.execSQL(sbSql.toString());
	}

	/**
	 * 订阅车款表
	 */
	private void createSubsCarModelTB(SQLiteDatabase db) {

		StringBuilder sbsql = new StringBuilder();
		// Holds the same columns as subsCarSeriesTB plus carModelId, carModelName, config,
		// vendorPrice and isAddVs, followed by the shared exp1 to exp20 block.
		sbsql.append(" create table ").append("subsCarModelTB").append(" ( ");
		sbsql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbsql.append("brandId").append(" text, ");
		sbsql.append("brandName").append(" text, ");
		sbsql.append("carModelId").append(" text, ");
		sbsql.append("carModelName").append(" text, ");
		sbsql.append("carSeriesId").append(" text, ");
		sbsql.append("carSeriesName").append(" text, ");
		sbsql.append("logo").append(" text, ");
		sbsql.append("status").append(" text, ");
		sbsql.append("kind").append(" text, ");
		sbsql.append("title").append(" text, ");
		sbsql.append("config").append(" text, ");
		sbsql.append("section").append(" text, ");
		sbsql.append("price").append(" text, ");
		sbsql.append("priceRange").append(" text, ");
		sbsql.append("minPrice").append(" text, ");
		sbsql.append("maxPrice").append(" text, ");
		sbsql.append("vendorPrice").append(" text, ");
		// isAddVs is declared text, so a flag value stored here comes back as a string rather than
		// as an integer or boolean.
		sbsql.append("isAddVs").append(" text, ");
		sbsql.append("updateTime").append(" text, ");
		sbsql.append("exp1").append(" text, ");
		sbsql.append("exp2").append(" text, ");
		sbsql.append("exp3").append(" text, ");
		sbsql.append("exp4").append(" text, ");
		sbsql.append("exp5").append(" text, ");
		sbsql.append("exp6").append(" text, ");
		sbsql.append("exp7").append(" text, ");
		sbsql.append("exp8").append(" text, ");
		sbsql.append("exp9").append(" text, ");
		sbsql.append("exp10").append(" text, ");
		sbsql.append("exp11").append(" text, ");
		sbsql.append("exp12").append(" text, ");
		sbsql.append("exp13").append(" text, ");
		sbsql.append("exp14").append(" text, ");
		sbsql.append("exp15").append(" text, ");
		sbsql.append("exp16").append(" text, ");
		sbsql.append("exp17").append(" text, ");
		sbsql.append("exp18").append(" text, ");
		sbsql.append("exp19").append(" text, ");
		sbsql.append("exp20").append(" text );");
		db.execSQL(sbsql.toString());
		
	}

	/**
	 * 订阅车系表
	 */
	private void createSubsCarSeriesTB(SQLiteDatabase db) {
		StringBuilder sbsql = new StringBuilder();
		// Fourteen data columns come before the exp block: the series-level subset shared with
		// subsCarModelTB and carModelContrastTB, with no model id or name.
		sbsql.append(" create table ").append("subsCarSeriesTB").append(" ( ");
		sbsql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbsql.append("brandId").append(" text, ");
		sbsql.append("brandName").append(" text, ");
		sbsql.append("carSeriesId").append(" text, ");
		sbsql.append("carSeriesName").append(" text, ");
		sbsql.append("logo").append(" text, ");
		sbsql.append("status").append(" text, ");
		sbsql.append("kind").append(" text, ");
		sbsql.append("title").append(" text, ");
		sbsql.append("section").append(" text, ");
		sbsql.append("price").append(" text, ");
		sbsql.append("priceRange").append(" text, ");
		sbsql.append("minPrice").append(" text, ");
		sbsql.append("maxPrice").append(" text, ");
		sbsql.append("updateTime").append(" text, ");
		sbsql.append("exp1").append(" text, ");
		sbsql.append("exp2").append(" text, ");
		sbsql.append("exp3").append(" text, ");
		sbsql.append("exp4").append(" text, ");
		sbsql.append("exp5").append(" text, ");
		sbsql.append("exp6").append(" text, ");
		sbsql.append("exp7").append(" text, ");
		sbsql.append("exp8").append(" text, ");
		sbsql.append("exp9").append(" text, ");
		sbsql.append("exp10").append(" text, ");
		sbsql.append("exp11").append(" text, ");
		sbsql.append("exp12").append(" text, ");
		sbsql.append("exp13").append(" text, ");
		sbsql.append("exp14").append(" text, ");
		sbsql.append("exp15").append(" text, ");
		sbsql.append("exp16").append(" text, ");
		sbsql.append("exp17").append(" text, ");
		sbsql.append("exp18").append(" text, ");
		sbsql.append("exp19").append(" text, ");
		sbsql.append("exp20").append(" text );");

		db.execSQL(sbsql.toString());
	}

	/**
	 * 车型车系对比表
	 */
	private void createCarModelContrastTB(SQLiteDatabase db) {

		StringBuilder sb = new StringBuilder();
		// Column for column this matches subsCarModelTB, except that isSelected takes the place of
		// isAddVs at the same position.
		sb.append(" create table ").append("carModelContrastTB").append(" ( ");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append("brandId").append(" text, ");
		sb.append("brandName").append(" text, ");
		sb.append("carModelId").append(" text, ");
		sb.append("carModelName").append(" text, ");
		sb.append("carSeriesId").append(" text, ");
		sb.append("carSeriesName").append(" text, ");
		sb.append("logo").append(" text, ");
		sb.append("status").append(" text, ");
		sb.append("kind").append(" text, ");
		sb.append("title").append(" text, ");
		sb.append("config").append(" text, ");
		sb.append("section").append(" text, ");
		sb.append("price").append(" text, ");
		sb.append("priceRange").append(" text, ");
		sb.append("minPrice").append(" text, ");
		sb.append("maxPrice").append(" text, ");
		sb.append("vendorPrice").append(" text, ");
		sb.append("isSelected").append(" text, ");
		sb.append("updateTime").append(" text, ");
		sb.append("exp1").append(" text, ");
		sb.append("exp2").append(" text, ");
		sb.append("exp3").append(" text, ");
		sb.append("exp4").append(" text, ");
		sb.append("exp5").append(" text, ");
		sb.append("exp6").append(" text, ");
		sb.append("exp7").append(" text, ");
		sb.append("exp8").append(" text, ");
		sb.append("exp9").append(" text, ");
		sb.append("exp10").append(" text, ");
		sb.append("exp11").append(" text, ");
		sb.append("exp12").append(" text, ");
		sb.append("exp13").append(" text, ");
		sb.append("exp14").append(" text, ");
		sb.append("exp15").append(" text, ");
		sb.append("exp16").append(" text, ");
		sb.append("exp17").append(" text, ");
		sb.append("exp18").append(" text, ");
		sb.append("exp19").append(" text, ");
		sb.append("exp20").append(" text );");

		db.execSQL(sb.toString());
	}

	/**
	 * 优惠已点击表
	 */
	private void createDiscountFloatClickTB(SQLiteDatabase db) {
		StringBuilder sbsql = new StringBuilder();

		sbsql.append(" create table ").append("DiscountFloatClickTB").append(" ( ");
		sbsql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// clicked_id is the only data column besides the exp block. It is text with no UNIQUE
		// constraint, so inserting the same id twice keeps two rows.
		sbsql.append("clicked_id").append(" text, ");
		sbsql.append("exp1").append(" text, ");
		sbsql.append("exp2").append(" text, ");
		sbsql.append("exp3").append(" text, ");
		sbsql.append("exp4").append(" text, ");
		sbsql.append("exp5").append(" text, ");
		sbsql.append("exp6").append(" text, ");
		sbsql.append("exp7").append(" text, ");
		sbsql.append("exp8").append(" text, ");
		sbsql.append("exp9").append(" text, ");
		sbsql.append("exp10").append(" text, ");
		sbsql.append("exp11").append(" text, ");
		sbsql.append("exp12").append(" text, ");
		sbsql.append("exp13").append(" text, ");
		sbsql.append("exp14").append(" text, ");
		sbsql.append("exp15").append(" text, ");
		sbsql.append("exp16").append(" text, ");
		sbsql.append("exp17").append(" text, ");
		sbsql.append("exp18").append(" text, ");
		sbsql.append("exp19").append(" text, ");
		sbsql.append("exp20").append(" text );");
		db.execSQL(sbsql.toString());
	}

	/**
	 * 优惠信息表
	 */
	private void createDiscountTB(SQLiteDatabase db) {
		StringBuilder sbsql = new StringBuilder();
		// Besides the exp block there are seven data columns: six text fields and the datetime
		// deadline.
		sbsql.append(" create table ").append("DiscountTB").append(" ( ");
		sbsql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbsql.append("type_id").append(" text, ");
		sbsql.append("type").append(" text, ");
		sbsql.append("news_id").append(" text, ");
		sbsql.append("news_name").append(" text, ");
		sbsql.append("news_url").append(" text, ");
		sbsql.append("news_create_time").append(" text, ");
		// datetime is not a real SQLite type; it gives the column NUMERIC affinity. A text value
		// that looks like a number is stored as a number, while others, such as a formatted date
		// string, stay text.
		sbsql.append("deadline").append(" datetime, ");
		sbsql.append("exp1").append(" text, ");
		sbsql.append("exp2").append(" text, ");
		sbsql.append("exp3").append(" text, ");
		sbsql.append("exp4").append(" text, ");
		sbsql.append("exp5").append(" text, ");
		sbsql.append("exp6").append(" text, ");
		sbsql.append("exp7").append(" text, ");
		sbsql.append("exp8").append(" text, ");
		sbsql.append("exp9").append(" text, ");
		sbsql.append("exp10").append(" text, ");
		sbsql.append("exp11").append(" text, ");
		sbsql.append("exp12").append(" text, ");
		sbsql.append("exp13").append(" text, ");
		sbsql.append("exp14").append(" text, ");
		sbsql.append("exp15").append(" text, ");
		sbsql.append("exp16").append(" text, ");
		sbsql.append("exp17").append(" text, ");
		sbsql.append("exp18").append(" text, ");
		sbsql.append("exp19").append(" text, ");
		sbsql.append("exp20").append(" text );");
		db.execSQL(sbsql.toString());
	}

	/**
	 * 计算器计算数据历史表
	 */
	private void createCalcHistoryTB(SQLiteDatabase db) {
		StringBuilder sbsql = new StringBuilder();
		// Thirteen data columns come before the exp block; with the twenty exp columns and _id the
		// table has thirty-four columns.
		sbsql.append(" create table ").append("CalcHistoryTB").append(" ( ");
		sbsql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sbsql.append("car_id").append(" text, ");
		sbsql.append("title").append(" text, ");
		sbsql.append("paidFull").append(" text, ");
		sbsql.append("price").append(" text, ");
		sbsql.append("localPrice").append(" text, ");
		sbsql.append("dealerId").append(" text, ");
		sbsql.append("seriesId").append(" text, ");
		sbsql.append("carPhoto").append(" text, ");
		// time and localUptime are datetime, with the same NUMERIC affinity as
		// DiscountTB.deadline; every other data column in this table is text.
		sbsql.append("time").append(" datetime, ");
		sbsql.append("localUptime").append(" datetime, ");
		sbsql.append("calcType").append(" text, ");
		sbsql.append("creditBuyCalcData").append(" text, ");
		sbsql.append("allBuyCalcData").append(" text, ");
		sbsql.append("exp1").append(" text, ");
		sbsql.append("exp2").append(" text, ");
		sbsql.append("exp3").append(" text, ");
		sbsql.append("exp4").append(" text, ");
		sbsql.append("exp5").append(" text, ");
		sbsql.append("exp6").append(" text, ");
		sbsql.append("exp7").append(" text, ");
		sbsql.append("exp8").append(" text, ");
		sbsql.append("exp9").append(" text, ");
		sbsql.append("exp10").append(" text, ");
		sbsql.append("exp11").append(" text, ");
		sbsql.append("exp12").append(" text, ");
		sbsql.append("exp13").append(" text, ");
		sbsql.append("exp14").append(" text, ");
		sbsql.append("exp15").append(" text, ");
		sbsql.append("exp16").append(" text, ");
		sbsql.append("exp17").append(" text, ");
		sbsql.append("exp18").append(" text, ");
		sbsql.append("exp19").append(" text, ");
		sbsql.append("exp20").append(" text );");
		db.execSQL(sbsql.toString());
	}
	
	/**
	 * 创建查询车系车型最低价历史表
	 */
	private void createQueryLowPriceHistoryTB(SQLiteDatabase db) {
		StringBuilder sbSql = new StringBuilder();
	    sbSql .append(" create table ").append("queryLowPriceHistoryTB").append(" ( ");
	    sbSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
	    // type and modelId are INTEGER, unlike the text ids elsewhere, so they compare numerically
	    // and 9 sorts before 10. This is one of only two tables without the exp block.
	    sbSql.append("type").append(" INTEGER, ");
		sbSql.append("modelId").append(" INTEGER, ");
		sbSql.append("tel").append(" text, ");
		sbSql.append("time").append(" datetime, ");
		// COLLATE NOCASE makes =, ORDER BY and indexes on dealerId ignore ASCII case, so dealerId
		// = 'ab' also matches a row holding 'AB'.
		sbSql.append("dealerId").append(" text COLLATE NOCASE );");
		db.execSQL(sbSql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When newVersion is not greater than oldVersion this method does nothing.
		if (newVersion > oldVersion) {
			// The chain is keyed on the exact stored number, and each branch creates only the
			// tables that version lacks. A stored number such as 3 or 125 matches no branch, and
			// 130 has no branch here, so it reaches only the block below.
			if (oldVersion == 1) {
				createDiscountFloatClickTB(db); // 优惠浮球信息点击保存的ID存放表
				createDiscountTB(db);
				createCalcHistoryTB(db);
			} else if (oldVersion == 2) {
				// From version 2, DiscountFloatClickTB is not created; only these two tables are.
				createDiscountTB(db);
				createCalcHistoryTB(db);
			} else if (oldVersion == 120) {
				createCalcHistoryTB(db);//计算器历史数据
			}
			// Runs after the chain for the same three versions plus 130. Example: upgrading from 2
			// creates DiscountTB and CalcHistoryTB, then these two tables, four in all, while
			// upgrading from 130 creates only these two. A version outside these four creates
			// nothing here.
			if (oldVersion == 1 || oldVersion == 2 || oldVersion == 120 || oldVersion == 130) {
				createSearchCarSeriesHistoryTB(db);
				createQueryLowPriceHistoryTB(db);
			}
		}
	}
}
