/*
 * Static helpers that build an explicit Intent for one target screen, copy the caller's arguments
 * into string-keyed extras, and start it from the given Activity. Most methods first call
 * checkActivity, so a null Activity fails with IllegalArgumentException before any Intent is
 * built. The Map-taking overloads unpack known keys, fill defaults and then delegate to a
 * positional overload. The shorter jump2QueryLowPriceActivity overloads derive isMain and blank
 * the missing values before reaching the full thirteen-argument one. Extra key names must match
 * what each receiving activity reads, and they do not always match the parameter name: serialId,
 * for example, goes out as "seriesId" or "carSerialId".
 */
package cn.com.drabevan.android.browser.module.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.drabevan.android.browser.module.bargain.BargainActivity;
import cn.com.drabevan.android.browser.module.carlib.CarBussinessActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelActivity;
import cn.com.drabevan.android.browser.module.carlib.carphotos.CarPhotoActivity;
import cn.com.drabevan.android.browser.module.carlib.carphotos.CarPhotoActivity15;
import cn.com.drabevan.android.browser.module.carlib.carphotos.ImageShowActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesCommentDetailActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.InfoArticleActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.Terminal;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.comments.CommentsActivity;
import cn.com.drabevan.android.browser.module.carlib.infoarticle.comments.WriteCommentsActivity;
import cn.com.drabevan.android.browser.module.discount.DiscountDealerDetailActivity;
import cn.com.drabevan.android.common.utils.SerializableMap;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * activity跳转工具类
 */
public class JumpUtils {

	public static void jump2LifecircleSendPostsActivity(Activity mActivity,
			String boardId, String fId, int from) {
		checkActivity(mActivity);
	}

	/**
	 * Shared precondition: fails fast with a message that names the cause. Callers run it before
	 * touching the Activity or building an Intent.
	 */
	private static void checkActivity(Activity mActivity) {
		if (mActivity == null) {
			throw new IllegalArgumentException("JUMP EXCEPTION:activity is null");
		}
	}

	/**
	 * The serial id, name, logo, kind and price range go out under "carSerialId", "carSerialName"
	 * and "carser_"-prefixed keys, so the target must read these exact names.
	 */
	public static void jump2CarseriesActivity(Activity mContext, String serialId, String serialName, String logo,
			String kind, String priceRange) {
		checkActivity(mContext);
		Intent mIntent = new Intent(mContext, CarSeriesActivity.class);
		mIntent.putExtra("carSerialId", serialId);
		mIntent.putExtra("carSerialName", serialName);
		mIntent.putExtra("carser_logo", logo);
		mIntent.putExtra("carser_kind", kind);
		mIntent.putExtra("carser_price_range", priceRange);
		IntentUtils.startActivity(mContext, mIntent);
	}

	/**
	 * Sends the same extras as the overload below except "current". carmodelName travels under
	 * "carModelTitle", not under a name-based key.
	 */
	public static void jump2CarModelActivity(Activity mContext, String carseriesId, String carseriesName,
			String carmodelId, String carmodelName) {
		checkActivity(mContext);
		Intent mIntent = new Intent(mContext, CarModelActivity.class);
		mIntent.putExtra("carSeriesId", carseriesId);
		mIntent.putExtra("carSeriesName", carseriesName);
		mIntent.putExtra("carModelId", carmodelId);
		mIntent.putExtra("carModelTitle", carmodelName);
		IntentUtils.startActivity(mContext, mIntent);
	}

	/**
	 * 跳转到车型列表界面
	 */
	public static void jump2CarModelActivity(Activity mContext, String carseriesId, String carseriesName,
			String carmodelId, String carmodelName, int current) {
		checkActivity(mContext);
		Intent mIntent = new Intent(mContext, CarModelActivity.class);
		mIntent.putExtra("carSeriesId", carseriesId);
		mIntent.putExtra("carSeriesName", carseriesName);
		mIntent.putExtra("carModelId", carmodelId);
		mIntent.putExtra("carModelTitle", carmodelName);
		// Only this overload adds "current"; a target started by the five-argument overload gets
		// no such extra.
		mIntent.putExtra("current", current);
		IntentUtils.startActivity(mContext, mIntent);
	}

	/**
	 * @param mContext
	 * @param params
	 *            map<String,String></br> dealerId经销商id</br>
	 *            serialId车系id</br> isMain是否总部</br> modelId车型id</br>
	 *            modelName车型名称</br> image车图片</br>
	 * @param type
	 *            底部按钮操作
	 */
	public static void jump2QueryLowPriceActivity(Activity mContext, Map<String, String> params, int type,
			String carModelPriceListJson, String carSeriesName) {
	    // Unlike the positional overloads, isMain here is read from the map as is and is never
	    // derived from dealerId. When the key is absent it defaults to "0"; every other value
	    // defaults to an empty string.
	    String dealerId = "";
	    String serialId = "";
	    String modelId = "";
	    String modelName = "";
	    String image = "";
	    String isMain = "0";
	    String currentPrice = "";
	    String disString = "";
	    String newsId = "";
		// params must not be null. Because the code checks containsKey and then calls get, a key
		// that is present but mapped to null passes null through instead of the default.
		if (params.containsKey("dealerId")) {
			dealerId = params.get("dealerId");
		}
		if (params.containsKey("serialId")) {
			serialId = params.get("serialId");
		}
		if (params.containsKey("modelId")) {
			modelId = params.get("modelId");
		}
		if (params.containsKey("modelName")) {
			modelName = params.get("modelName");
		}
		if (params.containsKey("image")) {
			image = params.get("image");
		}
		if (params.containsKey("isMain")) {
			isMain = params.get("isMain");
		}
		if (params.containsKey("currentPrice")) {
		    currentPrice = params.get("currentPrice");
		}
		if (params.containsKey("disString")) {
		    disString = params.get("disString");
		}
		if (params.containsKey("newsId")) {
		    newsId = params.get("newsId");
		}
		// All arguments are Strings plus the int type, so this resolves to the thirteen-argument
		// overload; carModelPriceListJson and carSeriesName pass straight through.
		jump2QueryLowPriceActivity(mContext, dealerId, serialId, modelId, modelName, image, type, isMain,
				carModelPriceListJson, carSeriesName, currentPrice, disString, newsId);
	}

	/**
	 * 跳转到底价询价界面
	 */
	public static void jump2QueryLowPriceActivity(Activity mContext, String dealerId, String serialId, String modelId,
			String modelName, String image, int type, String carSeriesName) {
		String isMain = "0";
		// isMain is derived from dealerId: "0" gives "1" and any other id gives "0". A null
		// dealerId keeps the initial "0". Example: dealerId "0" launches with isMain "1", while
		// dealerId "57" launches with "0".
		if (dealerId != null) {
			if (dealerId.equals("0")) {
				isMain = "1";
			} else {
				isMain = "0";
			}
		}
		// Fills carModelPriceListJson, currentPrice, disString and newsId with empty strings.
		jump2QueryLowPriceActivity(mContext, dealerId, serialId, modelId, modelName, image, type, isMain, "",
				carSeriesName, "", "", "");
	}

	/**
     * 跳转到底价询价界面
     */
    public static void jump2QueryLowPriceActivity(Activity mContext, String dealerId, String serialId, String modelId,
            String modelName, String image, int type, String carSeriesName,String currentPrice, String disString, String newsId) {
        String isMain = "0";
        if (dealerId != null) {
            if (dealerId.equals("0")) {
                isMain = "1";
            } else {
                isMain = "0";
            }
        }
        // Uses the same isMain derivation as above. Only carModelPriceListJson is blanked here;
        // currentPrice, disString and newsId come from the caller.
        jump2QueryLowPriceActivity(mContext, dealerId, serialId, modelId, modelName, image, type, isMain, "",
                carSeriesName, currentPrice, disString, newsId);
    }

	/**
	 * 跳转到底价询价界面<br/>
	 * carModelPriceListJson车系所有车型价格列表对象Json数据 <br/>
	 */
	public static void jump2QueryLowPriceActivity(Activity mContext, String dealerId, String serialId, String modelId,
			String modelName, String image, int type, String isMain, String carModelPriceListJson, String carSeriesName,
			String currentPrice, String disString, String newsId) {
		checkActivity(mContext);

		Intent mIntent = new Intent(mContext, QueryLowPriceAvtivity.class);
		mIntent.putExtra("dealerId", dealerId);
		// The serialId parameter is stored under "seriesId", the key the Map overload's "serialId"
		// entry also ends up under.
		mIntent.putExtra("seriesId", serialId);
		mIntent.putExtra("modelId", modelId);
		mIntent.putExtra("modelName", modelName);
		mIntent.putExtra("image", image);
		mIntent.putExtra("isMain", isMain);
		mIntent.putExtra("type", type);
		mIntent.putExtra("carModelPriceListJson", carModelPriceListJson);
		mIntent.putExtra("carSeriesName", carSeriesName);
		mIntent.putExtra("currentPrice", currentPrice);
        mIntent.putExtra("disString", disString);
        mIntent.putExtra("newsId", newsId);
		IntentUtils.startActivity(mContext, mIntent);
		Log.e("lcn", "QueryLowPriceActivity type = " + type + ",seriesId=" + serialId + ",modelName=" + modelName
				+ ",isMain=" + isMain + ",dealerId=" + dealerId+",disString="+disString);
	}

	public static void jumpToBargainActivity(Activity mContext, Map<String, String> params, int type) {
	    String dealerId = "";
	    String serialId = "";
	    String modelId = "";
	    // isMain defaults to an empty string here rather than "0", so the delegate sees it as
	    // absent and derives it from dealerId.
	    String isMain = "";
		if (params.containsKey("dealerId")) {
			dealerId = params.get("dealerId");
		}
		if (params.containsKey("serialId")) {
			serialId = params.get("serialId");
		}
		if (params.containsKey("modelId")) {
			modelId = params.get("modelId");
		}
		if (params.containsKey("isMain")) {
			isMain = params.get("isMain");
		}

		jumpToBargainActivity(mContext, dealerId, serialId, modelId, type, isMain);
	}

	/**
	 * 交易/咨询选择UI
	 */
	public static void jumpToBargainActivity(Activity mContext, String dealerId, String serialId, String modelId,
			int type, String isMain) {
		checkActivity(mContext);
			
		// isMain is derived only when the caller gave none (null or empty); an explicit value
		// wins. Example: isMain "" with dealerId "0" becomes "1", and with dealerId "57" becomes
		// "0". When dealerId is null, isMain stays empty or null.
		if (android.text.TextUtils.isEmpty(isMain) && dealerId != null) {
			if (dealerId.equals("0")) {
				isMain = "1";
			} else {
				isMain = "0";
			}
		}
		Intent mIntent = new Intent(mContext, BargainActivity.class);
		mIntent.putExtra("dealerId", dealerId);
		mIntent.putExtra("seriesId", serialId);
		mIntent.putExtra("modelId", modelId);
		mIntent.putExtra("type", type);
		mIntent.putExtra("isMain", isMain);
		// Started for a result with request code 1, unlike the plain launches elsewhere here, so
		// the caller's result handling has to match that code.
		IntentUtils.startActivityForResult(mContext, mIntent, 1);
		Log.e("lcn", "BargainActivity type = " + type + ",dealerId=" + dealerId + ",seriesId=" + serialId + ",modelId="
				+ modelId + ",isMain=" + isMain);
	}

	/**
	 * Opens QueryLowPriceAvtivity with only the modelId and type extras, and no activity check
	 * runs first.
	 */
	public static void jump2BargainActivity(Activity mContext, String modelId, int type) {
		Intent mIntent = new Intent(mContext, QueryLowPriceAvtivity.class);
		mIntent.putExtra("modelId", modelId);
		mIntent.putExtra("type", type);
		IntentUtils.startActivity(mContext, mIntent);
	}

	/**
	 * Both overloads open the same screen and send the source under "key_type". This one passes a
	 * whole Terminal under "key_bean"; the next passes only an article id under "id".
	 */
	public static void jump2InfoArticleActivity(Activity mActivity, Terminal bean, int from) {
		checkActivity(mActivity);

		Intent intent = new Intent(mActivity, InfoArticleActivity.class);
		intent.putExtra("key_bean", bean);
		intent.putExtra("key_type", from);
		IntentUtils.startActivity(mActivity, intent);
	}

	public static void jump2InfoArticleActivity(Activity mActivity, String articleId, int from) {
		checkActivity(mActivity);

		Intent intent = new Intent(mActivity, InfoArticleActivity.class);
		intent.putExtra("id", articleId);
		intent.putExtra("key_type", from);
		IntentUtils.startActivity(mActivity, intent);
	}

	/**
	 * 跳转到新版降价通知
	 */
	public static void jumpDiscountDealerDetailActivity(Activity requestActivity, String elementId, String modelId) {
		checkActivity(requestActivity);

		Intent intent = new Intent(requestActivity, DiscountDealerDetailActivity.class);
		// elementId is sent under the generic key "id".
		intent.putExtra("id", elementId);
		intent.putExtra("modelId", modelId);
		IntentUtils.startActivity(requestActivity, intent);
	}

	/**
	 * 跳转到评论列表界面
	 */
	public static void toCommentsActivity(Activity requestActivity, String commentId, String articleId, String url) {
		checkActivity(requestActivity);

		// Extras are collected in a Bundle first and then copied into the Intent with one
		// putExtras call.
		Bundle bundle = new Bundle();
		bundle.putString("key_comment_id", commentId);
		bundle.putString("key_article_id", articleId);
		bundle.putString("key_url", url);
		Intent intent = new Intent(requestActivity, CommentsActivity.class);
		intent.putExtras(bundle);
		IntentUtils.startActivity(requestActivity, intent);
	}

	/**
	 * 跳转到添加评论界面
	 */
	public static void toWriteCommentActivity(Activity requestActivity, String url, Comment bean) {
		checkActivity(requestActivity);

		// A null or blank url ends the call silently and nothing is launched. The null test runs
		// first, so StringUtils.isBlank is only ever given a non-null string.
		if (url == null || StringUtils.isBlank(url))
			return;

		Bundle bundle = new Bundle();
		bundle.putString("key_url", url);
		// bean is optional; when it is null the target receives no "key_bean" extra at all.
		if (bean != null) {
			bundle.putSerializable("key_bean", bean);
		}
		Intent intent = new Intent(requestActivity, WriteCommentsActivity.class);
		intent.putExtras(bundle);
		IntentUtils.startActivity(requestActivity, intent);
	}
	
	/**
	 * 跳转到车型图片查看界面
	 */
	public static void jump2CarPhotoActivity(Activity mActivity, int type, String carSeriesId, String carModelId,
			String carTitle, Map<String, String> reducePriceInfoMap, int reduceFrom, String carModelJsonStr) {
		checkActivity(mActivity);

		// This overload and the six-argument one open CarPhotoActivity15, while the five-argument
		// overload opens CarPhotoActivity.
		Intent mIntent = new Intent(mActivity, CarPhotoActivity15.class);
		mIntent.putExtra("fromType", type);
		mIntent.putExtra("carSeriesId", carSeriesId);
		mIntent.putExtra("carModelId", carModelId);
		mIntent.putExtra("carTitle", carTitle);
		mIntent.putExtra("reducefrom", reduceFrom);
		mIntent.putExtra("carmodelpricejson", carModelJsonStr);
		// Map is an interface that does not extend Serializable, so the map is wrapped in
		// SerializableMap and travels as the single "reducemap" extra.
		SerializableMap sMap = new SerializableMap();
		sMap.setMap(reducePriceInfoMap);
		mIntent.putExtra("reducemap", sMap);
		IntentUtils.startActivity(mActivity, mIntent);
	}
	
	/**
	  * 跳转到车型图片查看界面
	  */
	 public static void jump2CarPhotoActivity(Activity mActivity, int type, String carSeriesId, String carModelId,
			 String carTitle) {
		 checkActivity(mActivity);
		 
		 // Without a reduce map, this overload targets CarPhotoActivity and sends only the type,
		 // ids and title.
		 Intent mIntent = new Intent(mActivity, CarPhotoActivity.class);
		 mIntent.putExtra("fromType", type);
		 mIntent.putExtra("carSeriesId", carSeriesId);
		 mIntent.putExtra("carModelId", carModelId);
		 mIntent.putExtra("carTitle", carTitle);
		 IntentUtils.startActivity(mActivity, mIntent);
	}
	 
	 /**
		 * 跳转到车型图片查看界面
		 */
		public static void jump2CarPhotoActivity(Activity mActivity, int type, String carSeriesId, String carModelId,
				String carTitle, Map<String, String> reducePriceInfoMap) {
			checkActivity(mActivity);
			
			// Works like the eight-argument overload but leaves out the "reducefrom" and
			// "carmodelpricejson" extras.
			Intent mIntent = new Intent(mActivity, CarPhotoActivity15.class);
			mIntent.putExtra("fromType", type);
			mIntent.putExtra("carSeriesId", carSeriesId);
			mIntent.putExtra("carModelId", carModelId);
			mIntent.putExtra("carTitle", carTitle);
            SerializableMap sMap = new SerializableMap();
            sMap.setMap(reducePriceInfoMap);
            mIntent.putExtra("reducemap", sMap);
			IntentUtils.startActivity(mActivity, mIntent);
		}
	 
	 /**
		 * 跳转到左侧评论界面
		 */
		public static void jump2CommentDetailActivity(Activity mActivity, String commentId) {
			checkActivity(mActivity);

			Intent intent = new Intent(mActivity, CarSeriesCommentDetailActivity.class);
			intent.putExtra("commentId", commentId);
			IntentUtils.startActivity(mActivity, intent);
		}
		
		/**
		 * 车型图片查看界面滑动效果
		 */
		public static void jump2ImageShowActivity(Activity mActivity, String title, int pos, ArrayList<CarPhotos.CarPhoto> mDatas,
				int reduceFrom, String carModelPriceJson, SerializableMap reduceMap , String carTitle, String carseriesId) {
			checkActivity(mActivity);

			Intent intent = new Intent(mActivity, ImageShowActivity.class);
			intent.putExtra("pos", pos);
			intent.putExtra("title", title);
			// carseriesId is added only when it is non-empty, and the photo list only when it is
			// non-null, so the target must cope with either extra being absent.
			if (carseriesId != null && !"".equals(carseriesId)) {
			    intent.putExtra("carseriesId", carseriesId);
			}
			if (mDatas != null) {
				intent.putExtra("carphoto", mDatas);
			}
			intent.putExtra("reducefrom", reduceFrom);
			intent.putExtra("carmodelpricejson", carModelPriceJson);
			// reduceMap is passed on as received and may be null.
			intent.putExtra("reducemap", reduceMap);
			intent.putExtra("carTitle", carTitle);
			IntentUtils.startActivity(mActivity, intent);
		}
		
		/**
		 * 车型图片查看界面滑动效果
		 */
		public static void jump2ImageShowActivity(Activity mActivity, String title, int pos, ArrayList<CarPhotos.CarPhoto> mDatas, String carseriesId) {
			checkActivity(mActivity);
			
			// A reduced variant: it sends only position, title, series id and photos, with none of
			// the price or reduce extras.
			Intent intent = new Intent(mActivity, ImageShowActivity.class);
			intent.putExtra("pos", pos);
			intent.putExtra("title", title);
			if (carseriesId != null && !"".equals(carseriesId)) {
				intent.putExtra("carseriesId", carseriesId);
			}
			if (mDatas != null) {
				intent.putExtra("carphoto", mDatas);
			}
			IntentUtils.startActivity(mActivity, intent);
		}
		
		/**
		 * Paged variant: besides the photos it always sends total, sortUrl and isFromCarPhoto
		 * true, and it trims the photo list to the block of 60 that holds pos.
		 */
		public static void jump2ImageShowActivity(Activity mActivity, String title, int pos, int total, String sortUrl,
				ArrayList<CarPhotos.CarPhoto> mDatas, int reduceFrom, String carModelPriceJson, SerializableMap reduceMap , String carTitle, String carseriesId) {
			checkActivity(mActivity);
			
			Intent intent = new Intent(mActivity, ImageShowActivity.class);
			intent.putExtra("pos", pos);
			intent.putExtra("title", title);
			if (carseriesId != null && !"".equals(carseriesId)) {
				intent.putExtra("carseriesId", carseriesId);
			}
			intent.putExtra("total", total);
			intent.putExtra("isFromCarPhoto", true);
			intent.putExtra("sortUrl", sortUrl);
			if (mDatas != null) {
			    // photos are paged in blocks of 60; find the page holding pos
			    int currentDataSetNo = (pos + 1) / 60;
			    // This is a ceiling division on the 1-based position. Example: pos 59 gives 60/60
			    // = 1 with no remainder, so page 1; pos 60 gives 61/60 = 1 with remainder 1, so
			    // page 2.
			    if ((pos + 1) % 60 != 0) {
			        currentDataSetNo += 1;
			    }
			    
			    ArrayList<CarPhotos.CarPhoto> toActivityData = null;
			    // For page 1 the list is sent unchanged and no "startPage" extra is added.
			    if (currentDataSetNo == 1) {
			        toActivityData = mDatas;
			    } else {
			        // Example with pos 70 and total 100: page 2, startIndex 60, endIndex min(120,
			        // 100) = 100. mDatas must hold at least endIndex items, or subList throws
			        // IndexOutOfBoundsException.
			        int startIndex = (currentDataSetNo - 1) * 60;
			        int endIndex = Math.min(currentDataSetNo * 60, total);
			        toActivityData = new ArrayList<CarPhotos.CarPhoto>(endIndex);
			        // Pads the list with startIndex nulls so each copied photo keeps its absolute
			        // index; in the example, indexes 60 to 99 hold real photos.
			        for (int i = 0; i < startIndex; i++) {
			            toActivityData.add(null);
                    } 
			        toActivityData.addAll(mDatas.subList(startIndex, endIndex));
			        intent.putExtra("startPage", currentDataSetNo);
    			}
    			intent.putExtra("carphoto", toActivityData);
			}
			intent.putExtra("reducefrom", reduceFrom);
			intent.putExtra("carmodelpricejson", carModelPriceJson);
			intent.putExtra("reducemap", reduceMap);
			intent.putExtra("carTitle", carTitle);
			IntentUtils.startActivity(mActivity, intent);
		}

		/**
		 * params must be non-null, and absent keys default to empty strings. There is no activity
		 * check here, and the Intent is started through Activity.startActivity rather than
		 * IntentUtils.
		 */
		public static void jump2PriceBussinessActivity(Activity activity,
                Map<String, String> params, int type) {
		    String serialId = "";
		    String areaId = "";
		    String modelId = "";
		    if (params.containsKey("serialId")) {
		        serialId = params.get("serialId");
		    }
		    if (params.containsKey("areaId")) {
		        areaId = params.get("areaId");
		    }
		    if (params.containsKey("modelId")) {
		        modelId = params.get("modelId");
		    }
		    Intent share = new Intent(activity, CarBussinessActivity.class);
		    share.putExtra("fromType", type);
		    // Keys come from CarBussinessActivity's own constants, so the names follow the
		    // receiver if it changes them.
		    share.putExtra(CarBussinessActivity.SERIES_ID, serialId);
		    share.putExtra(CarBussinessActivity.AREA_ID, areaId);
		    share.putExtra(CarBussinessActivity.MODEL_ID, modelId);
		    activity.startActivity(share);
        }

}
