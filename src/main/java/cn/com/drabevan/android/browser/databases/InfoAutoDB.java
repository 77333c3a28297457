/*
 * Defines the name contract for the tables the provider serves: each nested final class holds one
 * table's name, its content URI and its column-name strings. These classes create no tables; they
 * hold names only. Every class implements IBaseColumns, which extends Android's BaseColumns, so
 * each table also inherits the _ID and _COUNT names along with CONTENT_URI_BASE. CONTENT_URI is
 * that base plus the same string as TABLE_NAME, and AutoBuyDBProvider registers that string as its
 * matcher path. Seven of the nine classes also declare twenty generic columns, exp1 to exp20.
 */
package cn.com.drabevan.android.browser.databases;

import android.net.Uri;
import android.provider.BaseColumns;

public class InfoAutoDB {

	// 资讯车系库 infoCarseriesTB
	public static final class InfoCarseriesTB implements IBaseColumns {

		/**
		 * Has no named columns beyond the twenty generic ones below, so its rows are reached
		 * through the inherited _ID and the exp columns.
		 */
		public static final String TABLE_NAME = "infoCarseriesTB";
		// 多个记录 Uri
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "infoCarseriesTB");

		/**
		 * Generic columns exp1 to exp20. The strings are the same in every class that declares
		 * them, and nothing here gives any of them a fixed meaning.
		 */
		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";

	}
	
	

	public static final class SearchCarSeriesHistoryTB implements IBaseColumns {

		/**
		 * Here CAR_SERIES_ID maps to the column "serialId", while SubsCarSeriesTB uses
		 * "carSeriesId" for the same constant name. Code that copies or matches rows across tables
		 * must therefore use each class's own constant rather than a shared string. This table
		 * declares no exp columns.
		 */
		public static final String TABLE_NAME = "searchCarSeriesHistoryTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "searchCarSeriesHistoryTB");
		
		//	serialId（车系ID）,
//		photo（车系图片）,
//		kind（车系分类）,
//		title（车系标题）,
//		priceRange（完整报价区间）,
//		price（报价均价）,
//		minPrice（报价最小值）,
//		maxPrice（报价最大值）,
//		carSeriesName（车系名字）,
//		updateTime（报价更新时间）
		
		public static final String CAR_SERIES_ID = "serialId";
		public static final String PHOTO = "photo";
		public static final String KIND = "kind";
		public static final String TITLE = "title";
		public static final String PRICE_RANGE = "priceRange";
		public static final String PRICE = "price";
		public static final String MIN_PRICE = "minPrice";
		public static final String MAX_PRICE = "maxPrice";
		public static final String CAR_SERIES_NAME = "carSeriesName";
		public static final String UPDATE_TIME = "updateTime";
	}
	
	public static final class QueryLowPriceHistoryTB implements IBaseColumns {

		/**
		 * The columns follow the field list below one for one; like SearchCarSeriesHistoryTB, this
		 * table has no exp columns.
		 */
		public static final String TABLE_NAME = "queryLowPriceHistoryTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "queryLowPriceHistoryTB");
		
//		"type" : 1,
//		"modelId" : "车型ID"
//	           "dealerId" : "经销商ID",
//		"tel":"经销商电话",
//		"time":"时间"
		
		public static final String TYPE = "type";
		public static final String MODEL_ID = "modelId";
		public static final String DEALER_ID = "dealerId";
		public static final String TEL = "tel";
		/**
		 * Same column string as CalcHistoryTB.TIME.
		 */
		public static final String TIME = "time";
	}

	// 订阅车型
	public static final class SubsCarModelTB implements IBaseColumns {

		/**
		 * Holds subscribed models. Apart from the exp columns, its column strings match
		 * CarModelContrastTB's except that IS_ADD_VS appears here where that class has
		 * IS_SELECTED.
		 */
		public static final String TABLE_NAME = "subsCarModelTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "subsCarModelTB");

		// carModelId（车型ID）,
		// kind（车系分类）,
		// section（级别）,
		// logo（品牌LOGO）,
		// title（车型标题）,
		// priceRange（完整报价区间）,
		// price（报价均价）,
		// minPrice（报价最小值）,
		// maxPrice（报价最大值）,
		// carSeriesId（车系ID）,
		// carSeriesName（车系名字）,
		// brandId（品牌ID）,
		// brandName（品牌名字）,
		// config（车型配置）,
		// vendorPrice（经销商报价）,
		// updateTime（报价更新时间）
		public static final String CAR_MODEL_ID = "carModelId";
		/**
		 * Declared in addition to the fields listed in the note above.
		 */
		public static final String CAR_MODEL_NAME = "carModelName";
		public static final String KIND = "kind";
		public static final String SECTION = "section";
		public static final String LOGO = "logo";
		public static final String TITLE = "title";
		public static final String PRICE_RANGE = "priceRange";
		public static final String PRICE = "price";
		public static final String MIN_PRICE = "minPrice";
		public static final String MAX_PRICE = "maxPrice";
		/**
		 * Referenced as CAR_SERIES_Id; its value "carSeriesId" equals
		 * SubsCarSeriesTB.CAR_SERIES_ID and CarModelContrastTB.CAR_SERIES_Id.
		 */
		public static final String CAR_SERIES_Id = "carSeriesId";
		public static final String CAR_SERIES_NAME = "carSeriesName";
		public static final String BRAND_ID = "brandId";
		public static final String BRAND_NAME = "brandName";
		public static final String CONFIG = "config";
		public static final String VENDOR_PRICE = "vendorPrice";
		public static final String UPDATE_TIME = "updateTime";
		/**
		 * STATUS and IS_ADD_VS are columns beyond the listed fields; nothing in these classes
		 * restricts their values.
		 */
		public static final String STATUS = "status";
		public static final String IS_ADD_VS = "isAddVs";

		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";

	}

	// 订阅车系
	public static final class SubsCarSeriesTB implements IBaseColumns {

		/**
		 * Compared with SubsCarModelTB, this class lacks the model-level columns (carModelId,
		 * carModelName, config, vendorPrice, isAddVs) but keeps STATUS and the exp columns.
		 */
		public static final String TABLE_NAME = "subsCarSeriesTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "subsCarSeriesTB");

		// kind（车系分类）
		// section（级别）
		// logo（品牌LOGO）
		// title（车型标题）
		// priceRange（完整报价区间）
		// price（报价均价）
		// minPrice（报价最小值）
		// maxPrice（报价最大值）
		// brandId（品牌ID）
		// brandName（品牌名字）
		// carSeriesId（车系ID）
		// carSeriesName(车系名字）
		// updateTime（报价更新时间）

		public static final String KIND = "kind";
		public static final String SECTION = "section";
		public static final String LOGO = "logo";
		public static final String TITLE = "title";
		public static final String PRICE_RANGE = "priceRange";
		public static final String PRICE = "price";
		public static final String MIN_PRICE = "minPrice";
		public static final String MAX_PRICE = "maxPrice";
		public static final String BRAND_ID = "brandId";
		public static final String BRAND_NAME = "brandName";
		/**
		 * Same column string as SubsCarModelTB.CAR_SERIES_Id, so a series id taken from one table
		 * selects rows in the other under the same column name.
		 */
		public static final String CAR_SERIES_ID = "carSeriesId";
		public static final String CAR_SERIES_NAME = "carSeriesName";
		public static final String UPDATE_TIME = "updateTime";
		public static final String STATUS = "status";

		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";

	}

	// 对比车型
	public static final class CarModelContrastTB implements IBaseColumns {

		/**
		 * Uses the same column strings as SubsCarModelTB, in a different declaration order, except
		 * that IS_SELECTED takes the place of IS_ADD_VS.
		 */
		public static final String TABLE_NAME = "carModelContrastTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "carModelContrastTB");

		// carModelId（车型ID）
		// kind（车型分类）
		// section（级别）
		// logo（品牌LOGO）
		// title（车型标题）
		// priceRange（完整报价区间）
		// price（报价均价）
		// vendorPrice（经销商报价）
		// config（车型配置）
		// minPrice（报价最小值）
		// maxPrice（报价最大值）
		// updateTime（报价更新时间）
		// carSeriesId（车系ID）
		// carSeriesName（车系名字）
		// brandId（品牌ID）
		// brandName（品牌名字）

		public static final String CAR_MODEL_ID = "carModelId";
		public static final String CAR_MODEL_NAME = "carModelName";
		public static final String KIND = "kind";
		public static final String SECTION = "section";
		public static final String LOGO = "logo";
		public static final String TITLE = "title";
		public static final String PRICE_RANGE = "priceRange";
		public static final String PRICE = "price";
		public static final String VENDOR_PRICE = "vendorPrice";
		public static final String CONFIG = "config";
		public static final String MIN_PRICE = "minPrice";
		public static final String MAX_PRICE = "maxPrice";
		public static final String UPDATE_TIME = "updateTime";
		public static final String CAR_SERIES_Id = "carSeriesId";
		public static final String CAR_SERIES_NAME = "carSeriesName";
		public static final String BRAND_ID = "brandId";
		public static final String BRAND_NAME = "brandName";
		/**
		 * The only column name in this class that SubsCarModelTB does not also declare.
		 */
		public static final String IS_SELECTED = "isSelected";
		public static final String STATUS = "status";

		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";
	}

	// 优惠浮动点击提示
	public static final class DiscountFloatClickTB implements IBaseColumns {

		/**
		 * Apart from _ID and the exp columns, this table has one column, clicked_id. The type
		 * convention in the note below is the same one DiscountTB uses for TYPE_ID. Both the table
		 * name and the provider path begin with an uppercase D, so the two strings must change
		 * together.
		 */
		public static final String TABLE_NAME = "DiscountFloatClickTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "DiscountFloatClickTB");

		// clicked_id(type_id 1为新闻id 0为车型id)

		public static final String CLICKED_ID = "clicked_id";

		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";

	}

	// 优惠 省团购
	public static final class DiscountTB implements IBaseColumns {

		/**
		 * The table name begins with an uppercase D, and the provider registers the identical
		 * string as its path, so the two must be changed together.
		 */
		public static final String TABLE_NAME = "DiscountTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "DiscountTB");

		// type(1,省团购 0车型优惠折扣)
		// type_id(type_id 1为新闻id 0为车型id)
		// deadline(截止时间)
		// news_url(新闻链接)
		// news_name(标题)
		// news_id(新闻ID)
		// news_create_time(新闻发布时间)

		public static final int TYPE_MODEL = 0; // 车型
		/**
		 * These two ints are values for the TYPE column rather than column names, which every
		 * String constant in these classes is.
		 */
		public static final int TYPE_SG = 1;// 省团购

		public static final String TYPE = "type";
		public static final String TYPE_ID = "type_id";
		public static final String DEADLINE = "deadline";
		public static final String NEWS_URL = "news_url";
		public static final String NEWS_NAME = "news_name";
		public static final String NEWS_ID = "news_id";
		public static final String NEWS_CREATE_TIME = "news_create_time";

		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";

	}

	// 计算器历史纪录
	public static final class CalcHistoryTB implements IBaseColumns {

		/**
		 * Mixes naming styles: car_id uses an underscore while the other columns are camelCase, so
		 * selections must use these exact strings.
		 */
		public static final String TABLE_NAME = "CalcHistoryTB";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE
				+ "CalcHistoryTB");

		// respond
		public static final String CARPHOTO = "carPhoto";
		public static final String TITLE = "title";
		public static final String PRICE = "price";
		public static final String ALL_BUY_CALC_DATA = "allBuyCalcData";
		public static final String LOCAL_PRICE = "localPrice";
		public static final String CREDIT_BUY_CALC_DATA = "creditBuyCalcData";

		// respond 详细
		public static final String CAR_ID = "car_id";
		/**
		 * Same column string as QueryLowPriceHistoryTB.DEALER_ID.
		 */
		public static final String DEALERID = "dealerId";
		public static final String SERIESID = "seriesId";
		
		//页面type  全款1 按揭0
		public static final String PAID_FULL = "paidFull";
		/**
		 * LOCAL_UPTIME and TIME are separate columns; no constant here fixes the format of either.
		 */
		public static final String LOCAL_UPTIME = "localUptime";

		public static final String TIME = "time"; // 时间
		public static final String CALC_TYPE = "calcType"; // 计算类型:0车款略览,1成交计算器

		public static final String EXP1 = "exp1";
		public static final String EXP2 = "exp2";
		public static final String EXP3 = "exp3";
		public static final String EXP4 = "exp4";
		public static final String EXP5 = "exp5";
		public static final String EXP6 = "exp6";
		public static final String EXP7 = "exp7";
		public static final String EXP8 = "exp8";
		public static final String EXP9 = "exp9";
		public static final String EXP10 = "exp10";
		public static final String EXP11 = "exp11";
		public static final String EXP12 = "exp12";
		public static final String EXP13 = "exp13";
		public static final String EXP14 = "exp14";
		public static final String EXP15 = "exp15";
		public static final String EXP16 = "exp16";
		public static final String EXP17 = "exp17";
		public static final String EXP18 = "exp18";
		public static final String EXP19 = "exp19";
		public static final String EXP20 = "exp20";

	}

	/**
	 * Interface fields are implicitly public static final, and each table class implements this
	 * interface, which is why the classes above can use CONTENT_URI_BASE unqualified.
	 * DBTable.AUTHORITY is a compile-time constant, so the concatenation is a constant too, and
	 * every CONTENT_URI is built from a fully formed base whatever the class initialization order.
	 * Extending BaseColumns also gives each table the _ID ("_id") and _COUNT names.
	 */
	public interface IBaseColumns extends BaseColumns {
		// 基础 URI
		String CONTENT_URI_BASE = "content://"
				+ DBTable.AUTHORITY + "/";
	}
}
