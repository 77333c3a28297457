/*
 * Builds a DiscountBean15 from the fixed sample JSON held in this class. Each element of "datas"
 * becomes a DiscountContent through Gson. The element's "carSection" array is parsed separately
 * into CarSection objects and attached to it. toJsonObject wraps org.json parsing and returns null
 * instead of throwing. Only the datas list is set on the result; top-level fields such as total or
 * title are not copied.
 */
package cn.com.drabevan.android.browser.module.discount;

import cn.com.drabevan.android.browser.bean.DiscountBean15;
import cn.com.drabevan.android.browser.bean.DiscountBean15.CarSection;
import cn.com.drabevan.android.browser.bean.DiscountBean15.DiscountContent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountDataUtils {

	/**
	 * Sample payload with one datas entry holding one carSection; parserDiscountData reads only
	 * this constant, never a caller-supplied string.
	 */
	public final static String json = "{\n" + "    \"total\": 143,\n"
			+ "    \"pageCount\": 15,\n" + "    \"pageNo\": 1,\n"
			+ "    \"pageSize\": 10,\n" + "    \"Type\": 1,\n"
			+ "    \"title\": \"奥迪\",\n" + "    \"datas\": [\n"
			+ "        {\n" + "            \"carId\": 1,\n"
			+ "            \"carName\": \"名称\",\n"
			+ "            \"carTotal\": 10,\n"
			+ "            \"carSection\": [\n" + "                {\n"
			+ "                    \"carmodel\": {\n"
			+ "                        \"modelId\": 7616,\n"
			+ "                        \"price\": 7.78,\n"
			+ "                        \"name\": \"锐歌2007款1.4手动豪华型\",\n"
			+ "                        \"discountPrice\": 5.78,\n"
			+ "                        \"discount\": 20000,\n"
			+ "                        \"giftPackage\": \"送10000元礼包\",\n"
			+ "                        \"modelType\": \"现车充足\"\n"
			+ "                    },\n" + "                    \"dealer\": {\n"
			+ "                        \"dealerId\": 32046,\n"
			+ "                        \"name\": \" 示例汽车销售服务\",\n"
			+ "                        \"price\": 7.78,\n"
			+ "                        \"discountPrice\": 5.78,\n"
			+ "                        \"discount\": 20000,\n"
			+ "                        \"dealerPrice\": 7.78,\n"
			+ "                        \"is4S\": 1,\n"
			+ "                        \"is400\": 1,\n"
			+ "                        \"phone\": \"400-000-0000\",\n"
			+ "                        \"namelistRange\": 1\n"
			+ "                    }\n" + "                }\n"
			+ "            ]\n" + "        }\n" + "    ]\n" + "}";

	/**
	 * Returns null when an exception other than JSONException escapes, for example the
	 * NullPointerException raised when toJsonObject yields null. A JSONException partway through
	 * the loop keeps the entries already collected and still sets them as datas.
	 */
	public static DiscountBean15 parserDiscountData() {
		DiscountBean15 discountBean15 = new DiscountBean15();
		ArrayList<DiscountContent> mDatas = new ArrayList<DiscountContent>();
		JSONObject jsonObject = null;
		try {
			jsonObject = toJsonObject(json);
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				for (int i = 0; i < jsonArray.length(); i++) {
					Gson mGson = new Gson();
					DiscountContent mDiscountContent = mGson.fromJson(
							jsonArray.get(i).toString(),
							new TypeToken<DiscountContent>() {
							}.getType());
					// The raw element is reread here because the sections are deserialized one by
					// one from its "carSection" array and then given to setCarSections.
					jsonObject = (JSONObject) jsonArray.get(i);
					JSONArray carSectionArray = jsonObject.getJSONArray("carSection");
					ArrayList<CarSection> mCarSections = new ArrayList<CarSection>();
					for (int j = 0; j < carSectionArray.length(); j++) {
						Gson mGson2 = new Gson();
						CarSection mCarSection = mGson2.fromJson(carSectionArray.get(j).toString(), new TypeToken<CarSection>() {
						}.getType());
						mCarSections.add(mCarSection);
					}
					mDiscountContent.setCarSections(mCarSections);
					mDatas.add(mDiscountContent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			discountBean15.setDatas(mDatas);
		} catch (Exception e) {
			e.printStackTrace();
			discountBean15 = null;
		}
		return discountBean15;
	}

	/**
	 * Any parse failure is swallowed and reported as a null return, so callers must check for
	 * null.
	 */
	public static JSONObject toJsonObject(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
		}
		return jsonObject;
	}
}
