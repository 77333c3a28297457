/*
 * Static parsers that turn car-model JSON into the shapes the screens need: a map of grouped rows,
 * a flat list, or the series price range. Each one returns null for empty input and catches every
 * parse exception, returning whatever it had built so far. getJsonStrFromHtml pulls that JSON out
 * of an HTML page where it sits between two comment markers.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.text.TextUtils;
import android.util.Log;

import cn.com.drabevan.android.browser.bean.CarModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarModelService {

	public static String getJsonStrFromHtml(String html) {
		if (html != null && html.indexOf("/*@_HTML_META_START_") > 0 && html.indexOf("_HTML_META_END_@*/") > 0) {
			// Adding 20, the length of the start marker, skips past it. Both markers must appear
			// after index 0, otherwise the result is null.
			return html.substring(html.indexOf("/*@_HTML_META_START_") + 20, html.indexOf("_HTML_META_END_@*/")).trim();
		}
		return null;
	}

	/**
	 * 解析车型和价格，按分组标题放到Map中
	 */
	public static final LinkedHashMap<String, List<CarModel.CarModelItem>> getCarModelList(String jsonStr, int type,
			String carseriesName) {
		Log.e("CarModelService", "jsonStr=" + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		// A LinkedHashMap keeps the groups in their JSON order.
		LinkedHashMap<String, List<CarModel.CarModelItem>> datas = new LinkedHashMap<String, List<CarModel.CarModelItem>>();

		try {
			JSONObject jo = new JSONObject(jsonStr);
			JSONArray ja = jo.optJSONArray("cars");
			// A missing cars array throws here, and the catch returns the empty map.
			int length = ja.length();

			if (length > 0) {
				for (int i = 0; i < length; i++) {
					CarModel.CarModelItem data1 = new CarModel.CarModelItem();
					
					jo = ja.optJSONObject(i);
					JSONArray dataJson = jo.optJSONArray("data");
					String title = jo.optString("title");

					if (dataJson != null) {
						List<CarModel.CarModelItem> cms = new ArrayList<CarModel.CarModelItem>();

						int length2 = dataJson.length();
						Log.e("CarModelService", "title=" + title + ",length2=" + length2);
						for (int j = 0; j < length2; j++) {
							JSONObject jo1 = dataJson.optJSONObject(j);
							CarModel.CarModelItem data = new CarModel.CarModelItem();
							data.setId(jo1.optInt("id"));
							data.setTitle(jo1.optString("title"));
							// Price and minPrice get the 万 suffix, so an empty field becomes just
							// 万.
							data.setPrice(jo1.optString("price") + "万");
							data.setConfig(jo1.optString("config"));
							data.setMinPrice(jo1.optString("minPrice") + "万");
							data.setPhoto(jo1.optString("photo"));
							cms.add(data);
						}
						// When two groups share a title, the first one is kept and later ones are
						// dropped.
						if (!datas.containsKey(title)) {
							datas.put(title, cms);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	/**
	 * 解析车型和价格，全部放到list中
	 */
	public static final List<CarModel.CarModelItem> getCarModelListForList(String jsonStr, int type,
			String carseriesName) {
		
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		
		LinkedHashMap<String, List<CarModel.CarModelItem>> datas = new LinkedHashMap<String, List<CarModel.CarModelItem>>();
		List<CarModel.CarModelItem> cmsLists  = new ArrayList<CarModel.CarModelItem>();
		
		try {
			JSONObject jo = new JSONObject(jsonStr);
			JSONArray ja = jo.optJSONArray("cars");
			int length = ja.length();
			
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					CarModel.CarModelItem data1 = new CarModel.CarModelItem();
					
					jo = ja.optJSONObject(i);
					JSONArray dataJson = jo.optJSONArray("data");
					String title = jo.optString("title");
					
					if (dataJson != null) {
						
						int length2 = dataJson.length();
						for (int j = 0; j < length2; j++) {
							JSONObject jo1 = dataJson.optJSONObject(j);
							CarModel.CarModelItem data = new CarModel.CarModelItem();
							data.setId(jo1.optInt("id"));
							// Type 9 puts the series name before each title, so name A and title
							// 1.6T give A 1.6T; unlike getCarModelList, prices get no suffix here.
							if (type == 9) {
								data.setTitle(carseriesName + " " + jo1.optString("title"));
							}else {
								data.setTitle(jo1.optString("title"));
							}
							data.setPrice(jo1.optString("price"));
							data.setConfig(jo1.optString("config"));
							data.setMinPrice(jo1.optString("minPrice"));
							data.setPhoto(jo1.optString("photo"));
							cmsLists.add(data);
						}
						
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmsLists;
	}
	
	/**
	 * 获取某车系价格区间
	 */
	public static final String getCarPrice(String jsonStr, int type,
			String carseriesName) {
		String price = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// optString gives an empty string when priceRange is absent, while JSON that fails to
			// parse leaves null.
			price = jo.optString("priceRange");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

}
