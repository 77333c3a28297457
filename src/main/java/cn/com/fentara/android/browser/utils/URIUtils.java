package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn.com.drabevan.android.browser.module.activities.ActivityActivity;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.browser.module.main.FullScreenWebViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.common.config.Env;

import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

public class URIUtils {

	/**
	 * Holds the scheme passed to init; getIntents and getIntentsForAll build their comparison keys
	 * from it, so it stays empty until init runs.
	 */
	public static String SCHEMEUTILS = "";

	// 系统通知中的URI数据项名
	public static final String URI_URL = "uri_url";
	// 系统通知栏数据项名
	public static final String URI_ID = "id";
	// 统计ID数据项名
	public static final String URI_COUNTID = "counterId";
	private static final String TAG = "URIUtils";
	// 优惠详情界面的ID
	public static final String DISCOUNT_DETAIL = "discount_detail_vc";
	// 活动界面的ID
	public static final String ACTIVITY_DETAIL = "activity_detail_vc";

	// 识别系统通知的关键字
	public static final String NOTIFACTION = "notifaction";

	// Android统计ID的键名
	public static final String COUNTER_KEY = "counterIdForAndroid";

	// 全局的URI Map
	private static Map<String, URIInfo> uriMap;

	// 全局车款ID
	public static final String MODEL_ID = "modelId";
	// 全局车系ID
	public static final String SERIAL_ID = "serialId";
	// 全局地区ID
	public static final String AREA_ID = "areaId";

	// 文章URI
	public static final String ARTICLE = "information-article";

	// 专题URI
	public static final String SEMINAR = "information-seminar";
	// 专题界面的标题
	public static final String SEMINAR_TITLE = "title";
	// 专题界面的url
	public static final String SEMINAR_URL = "url";

	// 优惠TAB
	public static final String DISCOUNT_TAB = "information-discount_tab";
	// 指定优惠
	public static final String I_DISCOUNT_DETAIL = "information-discount_detail";
	// 指定优惠的车款ID
	public static final String I_DISCOUNT_DETAIL_CARMODELID = "carModeId";

	// 指定优惠的marketId
	public static final String I_DISCOUNT_DETAIL_MARKETID = "marketId";

	// 团购列表
	public static final String GROUP_LIST = "information_group_list";
	// 团购详细列表
	public static final String GROUP_DETAIL = "information_group_detail";

	// 团购详细列表title
	public static final String GROUP_DETAIL_TITLE = "title";

	// 团购详细列表carModeId
	public static final String GROUP_DETAIL_CARMODELID = "carModeId";

	// 团购详细列表carSerialId
	public static final String GROUP_DETAIL_CARSERIALSID = "carSerialsId";

	// 团购详细列表activeId
	public static final String GROUP_DETAIL_ACTIVEID = "activeId";

	/**
	 * 存放配置信息的内部类
	 */
	public static class URIInfo {

		// URI名称
		private String name;

		// 对应的目标Activity
		private Class targetActivity;

		public URIInfo(String name, Class targetActivity) {
			this.name = name;
			this.targetActivity = targetActivity;
		}

		public String getName() {
			return name;
		}

		public Class getTargetActivity() {
			return targetActivity;
		}
	}

	/**
	 * 初始化方法
	 */
	public static void init(final String schema) {
		// Each call replaces the whole map, so only keys under the most recent scheme match.
		Env.schema = schema;
		SCHEMEUTILS = schema;
		uriMap = new HashMap<String, URIInfo>();
		uriMap.put(schema + "://" + "information-article" + "/", new URIInfo(
				"文章页",
				cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity.class));
		uriMap.put(schema + "://" + "information-seminar" + "/", new URIInfo(
				"专题", FullScreenWebViewActivity.class));
		uriMap.put(schema + "://" + "information-discount_tab" + "/",
				new URIInfo("优惠tab列表",
						ImageLoaderTabActionBarActivity.class));
		uriMap.put(schema + "://" + "information-discount_detail" + "/",
				new URIInfo("优惠指定详情",
						DiscountDealerDetailActivity.class));
		uriMap.put(schema + "://" + "information_group_list" + "/",
				new URIInfo("团购列表",
						cn.com.drabevan.android.browser.module.activities.ActivityActivity.class));
		uriMap.put(schema + "://" + "information_group_detail" + "/",
				new URIInfo("团购指定详情",
						cn.com.drabevan.android.browser.module.activities.DetailActivity.class));
	}

	/**
	 * 统一处理页面ＵＲＬ
	 * 
	 * @param url
	 *            页面的url
	 */
	public static boolean dispatchByUrl(Activity activity, WebView webview,
			String url) {
		// Delegates with channelId 0.
		return dispatchByUrl(activity, webview, url, 0);
	}

	/**
	 * 统一处理页面ＵＲＬ
	 * 
	 * @param url
	 *            页面的url
	 */
	public static boolean dispatchByUrl(final Activity activity,
			WebView webview, final String url, int channelId) {
		// True means the URL was handled; only an empty URL and the final else branch set it to
		// false.
		boolean dialFlag = true;
		Log.v(TAG, "url :" + url);

		String name;

		if (url == null || "".equals(url)) {
			dialFlag = false;
		} else {
			// 名称
			name = getURIName(url);
			// 为内部URI
			if (hasURI(url)) {

                // 统计start
                if (name != null && ("资讯文章").equals(name)) {
                    Mofang.onEvent(activity, "article_link_400", name);
                }
                // 统计end

				// 进入内部URI
				gotoURI(url, activity);
			}
			// 含有apk
			else if ((url != null && url.startsWith("http://") && url
					.endsWith(".apk"))
					|| (url != null && url.startsWith("https://") && url
							.endsWith(".apk"))) {
				Uri uri = Uri.parse(url);
				Intent intenturl = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intenturl);
				// 含有pkg并且已经安装应用
			} else if (url != null && url.indexOf("pkg") != -1
					&& AppUtils.isExistApp(activity, URIUtils.getApkPackage(url))) {
				// If the package is this app, nothing is started, but the method still returns
				// true.
				if (!AppUtils.isCurrentAppPackage(activity,
						URIUtils.getApkPackage(url))) {
					AppUtils.startApp(activity, URIUtils.getApkPackage(url));
				}
				// 含有pkg但未安装应用
			} else if (url != null && url.indexOf("pkg") != -1
					&& !AppUtils.isExistApp(activity, URIUtils.getApkPackage(url))) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
			// 外部URI，要求用浏览器直接打开
			else if (((url != null && url.startsWith("http://"))
					|| (url != null && url.startsWith("https://")))
					&& url.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
			// 外部URI，在当前WebView中打开
			else if (((url != null && url.startsWith("http://")) || (url != null && url
					.startsWith("https://"))) && webview != null) {
				webview.loadUrl(url);

				//统计start
				if (name != null && ("资讯文章").equals(name)) {
					Mofang.onEvent(activity, "article_link_new", "内部跳转");
				}
				//统计end
			} else if (url.startsWith("tel:")) {
				// 拨打电话
				try {
					// Every occurrence of "tel:" is removed, so "tel:123" gives "123".
					final String number = url.replace("tel:", "");
					// The call starts only from the positive button. ACTION_CALL needs the
					// call-phone permission.
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setTitle("确认")
							.setMessage("确认拨打电话:" + number + "?")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// number is empty when the URL was exactly "tel:"; in
											// that case the button does nothing.
											if (number == null
													|| "".equals(number)) {
												return;
											}
											Mofang.onEvent(activity, "经销商电话",
													"拨打经销商电话");
											Intent intent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:" + number));
											activity.startActivity(intent);
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
					dialog.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dialFlag = false;
			}
		}

		return dialFlag;
	}

	/**
	 * 判断传入的URI是否为内部编制的URI
	 * 
	 * @param uri
	 *            传入的URI数据
	 * @return 是否为内部编制的URI
	 */
	public static boolean hasURI(String uri) {
		// This is the only lookup that checks for null, so it returns false before init.
		if (uriMap != null) {
			return uriMap.containsKey(parseURIKey(uri));
		} else {
			return false;
		}
	}

	/**
	 * 获取URI的对应名称
	 * 
	 * @return 获取对应页面的名称
	 */
	public static String getURIName(String uri) {
		// Returns the URIInfo display name, or null for an unmapped key.
		URIInfo uriInfo = uriMap.get(parseURIKey(uri));
		if (uriInfo != null) {
			return uriInfo.getName();
		} else {
			return null;
		}
	}

	/**
	 * 根据URI数据跳转
	 * 
	 * @param uri
	 *            URI数据
	 * @param activity
	 *            来源Activity
	 */
	private static void gotoURI(String uri, Activity activity) {
		// getIntents fills in the extras for each host; IntentUtils starts the activity.
		Intent intent = getIntents(uri, activity);
		IntentUtils.startActivity(activity, intent);
	}

	/**
	 * 从uri 中获取协议内容
	 */

	public static String getProtocolName(String uri) {
		String protocoName = null;
		if (uri == null || "".equals(uri)) {
			return protocoName;
		} else {
			String uriKey = parseURIKey(uri);
			protocoName = uriKey.substring(uriKey.indexOf("//") + 2,
					uriKey.lastIndexOf("/"));
		}
		return protocoName;
	}

	/**
	 * 根据URI数据获取相应的页面Intent
	 * 
	 * @param uri
	 *            URI数据
	 */
	public static Intent getIntent(String uri, Context context) {
		// The URI must be mapped, or the get below returns null and getTargetActivity throws.
		// Whatever the host, only id and modelId are copied, and modelId defaults to "0".
		Intent intent = new Intent();
		intent.setClass(context, uriMap.get(parseURIKey(uri))
				.getTargetActivity());
		Logs.i(TAG, uriMap.get(parseURIKey(uri)).getTargetActivity() + "");
		Bundle bundle = new Bundle();
		bundle.putString(URI_ID, (String) UrlUtils.getParams(uri).get(URI_ID));
		String modelId = (String) UrlUtils.getParams(uri).get(MODEL_ID);
		if (modelId == null || "".equals(modelId)) {
			modelId = 0 + "";
		}
		bundle.putString(MODEL_ID, modelId);
		intent.putExtras(bundle);
		// 跳转到二级页面的时候需要添加FLAG
		intent.putExtra(NOTIFACTION, true);
		return intent;
	}



	/**
	 * 根据URI数据获取相应的页面Intent
	 * 
	 * @param uri
	 *            URI数据
	 */
	public static Intent getIntents(String uri, Context context) {
		Intent intent = new Intent();
		// Holds the parsed key, not a builder; every branch below compares it with
		// SCHEMEUTILS-based keys.
		String builder = parseURIKey(uri);
		// Same precondition as getIntent: an unmapped URI throws here.
		intent.setClass(context, uriMap.get(builder).getTargetActivity());
		Logs.i(TAG, uriMap.get(builder).getTargetActivity() + "");
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(builder)) {
			if (builder
					.equals(SCHEMEUTILS + "://" + URIUtils.SEMINAR + "/")) {
				bundle.putString(SEMINAR_TITLE, (String) UrlUtils.getParams(uri)
						.get(SEMINAR_TITLE));
				bundle.putString(SEMINAR_URL, (String) UrlUtils.getParams(uri).get(SEMINAR_URL));
			} else {
				if (builder.equals(SCHEMEUTILS + "://" + DISCOUNT_TAB + "/")) {
					// The discount tab passes no ids, only a jump marker.
					bundle.putString("jumpType", "jumpMainTab");
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.I_DISCOUNT_DETAIL + "/")) {
					String marketID = (String) UrlUtils.getParams(uri).get(
							I_DISCOUNT_DETAIL_MARKETID);
					String carModelId = (String) UrlUtils.getParams(uri).get(
							I_DISCOUNT_DETAIL_CARMODELID);
					// A missing marketId or carModeId becomes "0". marketId is stored under the
					// generic "id" extra.
					if (TextUtils.isEmpty(marketID)) {
						marketID = 0 + "";
					}
					bundle.putString(URI_ID, marketID);
					if (TextUtils.isEmpty(carModelId)) {
						carModelId = 0 + "";
					}
					bundle.putString(MODEL_ID, carModelId);
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.GROUP_LIST + "/")) {
					// 团购列表无需传递参数
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.GROUP_DETAIL + "/")) {
					// Every field gets a default. If the parameters hold only activeId 9 and title
					// T, the extras are id "9", serialId "0", modelId "0", title "T", areaId ""
					// and type 21.
					String title = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_TITLE);
					String activeId = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_ACTIVEID);
					String whlpModelId = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_CARMODELID);
					String whlpSerialId = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_CARSERIALSID);
					String areaId = (String) UrlUtils.getParams(uri).get(AREA_ID);
					if (TextUtils.isEmpty(whlpSerialId)) {
						whlpSerialId = 0 + "";
					}
					bundle.putString(SERIAL_ID, whlpSerialId);					
					if (TextUtils.isEmpty(whlpModelId)) {
						whlpModelId = 0 + "";
					}
					bundle.putString(MODEL_ID, whlpModelId);					
					if (TextUtils.isEmpty(activeId)) {
						activeId = 0 + "";
					}
					bundle.putString(URI_ID, activeId);
					if (TextUtils.isEmpty(title)) {
						title = "";
					}
					
					bundle.putString(GROUP_DETAIL_TITLE, title);	
					if (TextUtils.isEmpty(areaId)) {
						areaId = "";
					}
					bundle.putString(AREA_ID, areaId);	
					// The type value is fixed at 21 for group details.
					bundle.putInt("type", 21);
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.ARTICLE + "/")) {
					// Articles pass id as given, and modelId defaults to "0".
					bundle.putString(URI_ID, (String) UrlUtils.getParams(uri).get(URI_ID));
					String modelId = (String) UrlUtils.getParams(uri).get(MODEL_ID);
					if (modelId == null || "".equals(modelId)) {
						modelId = 0 + "";
					}
					bundle.putString(MODEL_ID, modelId);
				}
			}
		}
		// Unlike getIntentsForAll, this method also adds the notification flag.
		intent.putExtras(bundle);
		// 跳转到二级页面的时候需要添加FLAG
		intent.putExtra(NOTIFACTION, true);
		return intent;
	}
	
	/**
	 * 与getIntents相同，但优惠TAB返回null，且不添加系统通知FLAG
	 */
	public static Intent getIntentsForAll(String uri, Context context) {
		Intent intent = new Intent();
		String builder = parseURIKey(uri);
		intent.setClass(context, uriMap.get(parseURIKey(uri)).getTargetActivity());
		Logs.i(TAG, uriMap.get(builder).getTargetActivity() + "");
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(builder)) {
			if (builder
					.equals(SCHEMEUTILS + "://" + URIUtils.SEMINAR + "/")) {
				bundle.putString(SEMINAR_TITLE, (String) UrlUtils.getParams(uri)
						.get(SEMINAR_TITLE));
				bundle.putString(SEMINAR_URL, (String) UrlUtils.getParams(uri).get(SEMINAR_URL));
			} else {
				if (builder.equals(SCHEMEUTILS + "://" + DISCOUNT_TAB + "/")) {
					// Callers must handle null for the discount tab.
					return null;
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.I_DISCOUNT_DETAIL + "/")) {
					String marketID = (String) UrlUtils.getParams(uri).get(
							I_DISCOUNT_DETAIL_MARKETID);
					String carModelId = (String) UrlUtils.getParams(uri).get(
							I_DISCOUNT_DETAIL_CARMODELID);
					if (TextUtils.isEmpty(marketID)) {
						marketID = 0 + "";
					}
					bundle.putString(URI_ID, marketID);
					if (TextUtils.isEmpty(carModelId)) {
						carModelId = 0 + "";
					}
					bundle.putString(MODEL_ID, carModelId);
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.GROUP_LIST + "/")) {					
					// 团购列表无需传递参数
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.GROUP_DETAIL + "/")) {
					String title = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_TITLE);
					String activeId = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_ACTIVEID);
					String whlpModelId = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_CARMODELID);
					String whlpSerialId = (String) UrlUtils.getParams(uri).get(GROUP_DETAIL_CARSERIALSID);
					String areaId = (String) UrlUtils.getParams(uri).get(AREA_ID);
					if (TextUtils.isEmpty(whlpSerialId)) {
						whlpSerialId = 0 + "";
					}
					bundle.putString(SERIAL_ID, whlpSerialId);					
					if (TextUtils.isEmpty(whlpModelId)) {
						whlpModelId = 0 + "";
					}
					bundle.putString(MODEL_ID, whlpModelId);					
					if (TextUtils.isEmpty(activeId)) {
						activeId = 0 + "";
					}
					bundle.putString(URI_ID, activeId);
					if (TextUtils.isEmpty(title)) {
						title = "";
					}
					
					bundle.putString(GROUP_DETAIL_TITLE, title);	
					if (TextUtils.isEmpty(areaId)) {
						areaId = "";
					}
					bundle.putString(AREA_ID, areaId);	
					bundle.putInt("type", 21);
				} else if (builder.equals(SCHEMEUTILS + "://"
						+ URIUtils.ARTICLE + "/")) {
					bundle.putString(URI_ID, (String) UrlUtils.getParams(uri).get(URI_ID));
					String modelId = (String) UrlUtils.getParams(uri).get(MODEL_ID);
					if (modelId == null || "".equals(modelId)) {
						modelId = 0 + "";
					}
					bundle.putString(MODEL_ID, modelId);
				}
			}
		}
		// No notification flag is added here.
		intent.putExtras(bundle);
		return intent;
	}

	
		
	/**
	 * 从URI中获取Key
	 */
	private static String parseURIKey(String uri) {
		// Empty or null input gives "", which matches no map key.
		if (uri == null || "".equals(uri)) {
			return "";
		}

		if (uri.contains("?")) {
			uri = uri.substring(0, uri.indexOf("?"));
		}
		// Without a slash, lastIndexOf returns -1 and the result is "".
		return uri.substring(0, uri.lastIndexOf("/") + 1);
	}

	/**
	 * 从URI中获取ID
	 */
	private static String parseURIID(String uri) {
		return uri.indexOf("?") > -1 ? uri.substring(
				uri.lastIndexOf("/") + 1, uri.indexOf("?")) : uri
				.substring(uri.lastIndexOf("/") + 1);
	}

	public static String getApkPackage(String uri) {
		String pkg = "";
		try {
			if (uri.indexOf("&") == -1) {
				pkg = uri.substring(uri.indexOf("?"));
				pkg = pkg.substring(pkg.indexOf("=") + 1);
			} else {
				pkg = uri.substring(uri.indexOf("?"), uri.indexOf("&"));
				pkg = pkg.substring(pkg.indexOf("=") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkg;
	}
}
