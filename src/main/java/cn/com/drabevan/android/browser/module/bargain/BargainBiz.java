/*
 * Sends bargain requests and car-data lookups through HttpManager, all asynchronously. The two
 * bargain methods POST, then report a parsed JSON reply to CallBack.onResponse with its status and
 * desc fields, or a transport failure to CallBack.onFailure with a user-facing message. The two
 * lookup methods GET data and pass it to the caller's Handler as a Message whose what is
 * MSG_MODEL_INFO or MSG_MODEL_LIST. No state is kept between calls, and each method builds its own
 * request.
 */
package cn.com.drabevan.android.browser.module.bargain;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.HttpCallBack;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.MFStatInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers given to getCarInfoByModelId must also expect what values -1 and -2, which it sends
 * with no object when the request fails.
 */
public class BargainBiz {

	/**
	 * 网络数据消息类型
	 * */
	public static final int MSG_MODEL_INFO = 0; // 通过车款id获得的车的信息
	public static final int MSG_MODEL_LIST = 1; // 车型列表

	/**
	 * 网络请求返回结果的回调接口
	 */
	public interface CallBack {
		/**
		 * 发送请求之后，返回信息成功后调用
		 *
		 * @param status
		 *            这个值如果为1，可以认为是成功
		 * @param desc
		 *            返回的信息描述
		 */
		void onResponse(int status, String desc);

		/**
		 * 发送请求失败后调用
		 *
		 * @param errMessage
		 */
		void onFailure(String errMessage);
	}

	/**
	 * 通过微信砍价
	 *
	 * @param con
	 * @param paramsMap
	 *            网络使用规定的参数
	 */
	public static void bargainByIM(final Activity con,
			Map<String, String> paramsMap, CallBack callBack) {

		// Copied into a final local so the anonymous HttpCallBack can read it; it may be null, and
		// then results are only logged.
		final CallBack finalCallBack = callBack;
		Map<String, String> headers = new HashMap<String, String>();
		// The session id is read from the logged-in account when the request is built, so the
		// request carries whichever session was current at send time.
		headers.put("Cookie", "common_session_id="
				+ AccountUtils.getLoginAccount(con).getSessionId());
		HttpManager.getInstance().asyncRequest(HttpURLs.BARGAIN_BY_IM,
				new HttpCallBack() {

					@Override
					public void onFailure(int i, Exception e) {
						super.onFailure(i, e);
						if (finalCallBack != null) {
							// A failure code of 0 is shown as a network problem; any other code
							// gets the generic send-failed text.
							if (i == 0) {
								finalCallBack.onFailure("网络异常");
							} else {
								finalCallBack.onFailure("非常抱歉，砍价发送失败，请稍后重试");
							}
						}
						Log.e("BargainBiz", "bargainByIM onFailure>>>"
								+ e.getMessage());
					}

					@Override
					public void onResponse(Object o,
							HttpManager.PCResponse pcResponse) {
						super.onResponse(o, pcResponse);
						// If the body is not valid JSON, the callback is never called and only the
						// stack trace and the log line below record it; a missing status reads as
						// 0.
						try {
							JSONObject json = new JSONObject(pcResponse
									.getResponse());
							int status = json.optInt("status");
							String desc = json.optString("desc");
							if (finalCallBack != null) {
								finalCallBack.onResponse(status, desc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("BargainBiz", "bargainByIM onResponse>>>"
								+ pcResponse.getResponse());
					}
				}, HttpManager.RequestType.FORCE_NETWORK,
				HttpManager.RequestMode.POST, "", headers, paramsMap);

	}

	/**
	 * 通过手机号码砍价
	 *
	 * @param expectPrice
	 *            砍价价格
	 * @param modelId
	 *            车款Id
	 * @param name
	 *            姓名
	 * @param phone
	 *            手机号
	 */
	public static void bargainByPhone(int expectPrice, String modelId,
			String name, String phone, String areaId, String dealerId,
			String serisesId, final CallBack back) {

		// The order goes out as one JSON string under the "param" form field, next to the
		// ADD_ORDER uri, with no extra headers.
		String paramsJsonStr = makeBargainParam(expectPrice, modelId, name,
				phone, areaId, dealerId, serisesId);

		Map<String, String> m = new HashMap<>();
		m.put("param", paramsJsonStr);
		m.put("uri", HttpURLs.ADD_ORDER);

		HttpManager.getInstance().asyncRequest(HttpURLs.BARGAIN_BY_PHONE, new HttpCallBack() {
			@Override
			public void onFailure(int i, Exception e) {
				super.onFailure(i, e);
				if (back != null) {
					if (i == 0) {
						back.onFailure("网络异常");
					} else {
						back.onFailure("非常抱歉，砍价发送失败，请稍后重试");
					}
				}
				Log.e("BargainBiz", "bargainByPhone onFailure>>>"
						+ e.getMessage()+",i=" + i);
			}

			@Override
			public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
				super.onResponse(o, pcResponse);
				try {
					JSONObject json = new JSONObject(pcResponse.getResponse());
					int status = json.optInt("status");
					String desc = json.optString("desc");
					if (back != null) {
						back.onResponse(status, desc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("BargainBiz", "bargainByPhone onResponse>>>"
						+ pcResponse.getResponse());
			}
		}, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST,
				"", null, m);
	}

	/**
	 * 获取通过手机砍价的提交参数
	 *
	 * @param expectPrice
	 * @param modelId
	 * @param name
	 * @param phone
	 * @param areaId
	 * @param dealerId
	 * @param serialGroupId
	 * @return
	 */
	private static String makeBargainParam(int expectPrice, String modelId,
			String name, String phone, String areaId, String dealerId,
			String serialGroupId) {

		// Returned unchanged if building the JSON throws.
		String paramsJsonStr = "";
		JSONObject mJson = new JSONObject();
		try {
			mJson.put("appKey", Env.mofang_appkey);
			mJson.put("chId", Env.INSTALLATION_SOURCE);
			// dIds is left out when the dealer id is "0" or empty, so the order names no dealer.
			if (!dealerId.equals("0")) {
				if (!dealerId.equals("")) {
					mJson.put("dIds", dealerId);
				}
			}
			mJson.put("devId",
					MFStatInfo.getString("dev_id", null));
			mJson.put("domainName", "DealerCommOrder");
			mJson.put("expectPrice", expectPrice);
			mJson.put("isAward", 1);
			mJson.put("modelId", modelId);
			mJson.put("name", name);
			mJson.put("openudid", "defaultopenudid");
			mJson.put("origin", 4);
			mJson.put("origin_type", "app");
			mJson.put("phone", phone);
			mJson.put("referer", "lookcar_sglist");
			mJson.put("refererType", 2);
			mJson.put("regionId", areaId);
			mJson.put("serialGroupId", serialGroupId);
			paramsJsonStr = mJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramsJsonStr;
	}

	/**
	 * 获取车款的相关信息，主要是报价和图片
	 *
	 * @param con
	 * @param modelId
	 * @param dealerId
	 * @param areaId
	 * @param serialId
	 * @param handler
	 */
	public static void getCarInfoByModelId(final Context con, String modelId,
			String dealerId, String areaId, String serialId,
			final Handler handler) {
		// With areaId "10", modelId "20", serialId "30" and dealerId "0", the appended query is
		// "areaId=10&modelId=20&serialId=30"; a dealerId of "5" would add "&dealerId=5".
		StringBuilder sb = new StringBuilder();
		sb.append(HttpURLs.HOT_MODEL);
		sb.append("areaId=").append(areaId).append("&");
		sb.append("modelId=").append(modelId).append("&");
		sb.append("serialId=").append(serialId);
		if (!"".equals(dealerId) && !"0".equals(dealerId)) {
			sb.append("&dealerId=").append(dealerId);
		}
		HttpManager.getInstance().asyncRequest(sb.toString(), new HttpCallBack() {
			@Override
			public void onFailure(int i, Exception e) {
				// A failure code of 500 becomes what -2; every other code becomes -1.
				if (i == 500) {
					handler.sendEmptyMessage(-2);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}

			@Override
			public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
				// Missing fields become 0 or an empty string instead of failing; only an
				// unparsable body stops the message, and then the handler is never told.
				try {
					JSONObject json = new JSONObject(pcResponse.getResponse());
					CarModel.CarModelItem car = new CarModel.CarModelItem();
					car.setId(json.optInt("modelId"));
					car.setMinPrice(json.optString("price"));
					car.setAreaId(json.optString("areaId"));
					car.setDealerId(json.optString("dealerId"));
					car.setPrice(json.optString("gfPrice"));
					car.setPhoto(json.optString("image"));
					car.setTitle(json.optString("modelName"));
					car.setCarSeriesId(json.optInt("serialId"));
					Message msg = handler.obtainMessage();
					msg.what = MSG_MODEL_INFO;
					msg.obj = car;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET,
				"", null, null);
	}

	/**
	 * 根据车系ID获取车系下的车款列表
	 *
	 * @param con
	 * @param serialId
	 * @param handler
	 */
	public static void getModelListBySerialId(final Context con,
			String serialId, final Handler handler) {
		// Uses CACHE_FIRST, unlike the other requests; on failure only a toast is shown and the
		// handler gets no message.
		String url = HttpURLs.CAR_MODEL_LIST + "serialId=" + serialId
				+ "&&fmt=modelList";
		HttpManager.getInstance().asyncRequest(url, new HttpCallBack() {
			@Override
			public void onFailure(int i, Exception e) {
				ToastUtils.show(con, "网络异常");
			}

			@Override
			public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
				// The raw response body is sent unparsed, so the handler must decode the model
				// list itself.
				Message msg = handler.obtainMessage();
				msg.what = MSG_MODEL_LIST;
				msg.obj = pcResponse.getResponse();
				handler.sendMessage(msg);
			}
		}, HttpManager.RequestType.CACHE_FIRST, HttpManager.RequestMode.GET, "", null, null);
	}

}
