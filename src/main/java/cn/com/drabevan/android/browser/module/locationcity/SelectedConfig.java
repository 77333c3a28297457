/*
 * Stores user selections in the private SharedPreferences file named by CONFIG_FILE_NAME: the
 * current city, the city used for nearby dealers, and a minimum and maximum price. Each setter
 * writes its pair of keys in one edit and commits synchronously. Each getter reads them back with
 * fixed defaults, so callers get a filled City or a two-element array even before anything was
 * saved.
 */
package cn.com.drabevan.android.browser.module.locationcity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.drabevan.android.browser.bean.buyAuto.gps.City;

public class SelectedConfig {

	public static final String NEARBYDEARLER_CITYID_KEY = "nearbydealer_cityId";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_URL = "key_url";
	public static final String KEY_BEAN = "key_bean";
	public static final String KEY_ARTICLE_ID = "key_article_id";
	public static final String KEY_COMMENT_ID = "key_comment_id";
	/**
	 * Not final, and every method reads it at call time, so reassigning it moves all later reads
	 * and writes to another preferences file.
	 */
	public static String CONFIG_FILE_NAME = "AppConfig";

	
	private static final String CITY_NAME = "cityname";
	private static final String CITY_ID = "cityId";
	private static final String PRICE_MIN="priceMin";
	private static final String PRICE_MAX="priceMax";
	private static final String NEARBYDEALER_CITYID_NAME = "nearbydealername";




	public static void setCurCity(Context con, String name, String id) {
		// Keeps only the text before the first 市, so "广州市" is stored as "广州". A null name skips
		// this and goes to putString, which removes the key, so getCurCity then returns the
		// default name.
		if(name!=null){
			if(name.contains("市")){
				name = name.split("市")[0];
			}
		}
		SharedPreferences sp = con.getSharedPreferences(CONFIG_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putString(CITY_NAME, name);
		sharedata.putString(CITY_ID,id);
		sharedata.commit();
	}

	public static City getCurCity(Context con) {
		City mCurCity = new City();
		SharedPreferences sp = con.getSharedPreferences(CONFIG_FILE_NAME,
				Context.MODE_PRIVATE);
		// Defaults when nothing is saved: id "1" and name "广州".
		mCurCity.setId(sp.getString(CITY_ID, "1"));
		mCurCity.setName(sp.getString(CITY_NAME, "广州"));
		return mCurCity;
	}

	public static void setNearbyDealerCity(Context con, String name, String id) {
		SharedPreferences sp = con.getSharedPreferences(CONFIG_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putString(NEARBYDEALER_CITYID_NAME, name);
		sharedata.putString(NEARBYDEARLER_CITYID_KEY,id);
		sharedata.commit();
	}

	public static City getNearbyDealerCity(Context con) {
		City mCurCity = new City();
		SharedPreferences sp = con.getSharedPreferences(CONFIG_FILE_NAME,
				Context.MODE_PRIVATE);
		// Unlike getCurCity, an unset id defaults to an empty string here, while the name still
		// defaults to "广州".
		mCurCity.setId(sp.getString(NEARBYDEARLER_CITYID_KEY, ""));
		mCurCity.setName(sp.getString(NEARBYDEALER_CITYID_NAME, "广州"));
		return mCurCity;
	}
	
	
	/**
	 * Nothing checks that pmin is not above pmax; the values are stored exactly as given.
	 */
	public static void setPriceRange(Context con,int pmin,int pmax){
		SharedPreferences sp = con.getSharedPreferences(CONFIG_FILE_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putInt(PRICE_MIN, pmin);
		sharedata.putInt(PRICE_MAX, pmax);
		sharedata.commit();
	}
	
	/**
	 * Returns {min, max}; with nothing saved this is {0, 101}.
	 */
	public static int[] getPriceRange(Context con){
		int[] prices=new int[2];
		SharedPreferences sp = con.getSharedPreferences(CONFIG_FILE_NAME,Context.MODE_PRIVATE);
		prices[0]=sp.getInt(PRICE_MIN, 0);
		prices[1]=sp.getInt(PRICE_MAX, 101);
		return prices;
	}

}
