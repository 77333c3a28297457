/*
 * Startup helpers for the browser. preload refreshes cached lists from remote URLs into internal
 * storage at most once every ten minutes and re-uploads subscription and push-switch state. On
 * every call it also fetches car-market discounts and group-buy activities for the current city
 * into Env. Market results are merged with the subscription database, and the discounts the user
 * has already clicked are filtered out before the main tab is told to refresh. Other helpers start
 * the auto-update service and the push counter.
 */
package cn.com.fentara.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.drabevan.android.browser.bean.ActivitiesV110;
import cn.com.drabevan.android.browser.bean.CarMarket;
import cn.com.drabevan.android.browser.bean.CarMarket.ModelNews;
import cn.com.drabevan.android.browser.bean.CarMarket.SGNews;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.MainTabActivity;
import cn.com.drabevan.android.browser.pushservice.PushService;
import cn.com.drabevan.android.browser.pushservice.PushStatusService;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.bind.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrelin.android.basic.update.MFUpdateService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InitUtils {

    private static final String TAG = InitUtils.class.getSimpleName();

    public static void preload(Context context) {
        // isPreLoad records the current time as a side effect when it returns true, so it must be
        // called only once per preload run.
        boolean isPreload = isPreLoad(context);
        if (isPreload) {
            preloadBrand(context);
            preloadfindCar(context);
            preloadSearchKeywords(context);
            preloadCity(context);
            PushService.uploadSubscibeServer(context);// 上传订阅信息
            PushService.uploadPushSwitchStatus(context);// 上传推送开关的状态
        }
        // On first run, the two uploads happen whatever the ten-minute throttle decided.
        if (Env.isFirstIn) {
            PushService.uploadSubscibeServer(context);// 上传订阅信息
            PushService.uploadPushSwitchStatus(context);// 上传推送开关的状态
        }
        // Market and group-buy data are not throttled and are fetched on every call.
        preMarketData(context);
        preloadGroupbuy(context);
    }

    public static void initService(Activity activity) {
        // 启动自动更新服务
        startAutoUpdate(activity);
        PushStatusService.pushCounter(activity);
    }

    // 启动自动更新服务
    public static void startAutoUpdate(final Activity activity) {
        // The app-name string and the app icon are passed to the update service.
        MFUpdateService.autoUpdate(activity, R.string.app_name, cn.com.drabevan.android.browser.R.drawable.app_icon);
    }

    public static void locationCity() {

    }

    // 距上次预读取超过 10 分钟时返回 true 并记录本次时间
    public static boolean isPreLoad(Context context) {
        long currTime = System.currentTimeMillis();
        long times = PreferencesUtils.getPreference(context, "time", "time_key", 0L);
        // The window is 10*60*1000 = 600000 ms. A missing stored time reads as 0, so the first
        // call always passes. A call 300000 ms after the last stored time returns false and leaves
        // the stored time unchanged, so the window counts from the last run that passed.
        if (currTime - times > 10 * 60 * 1000) {
            PreferencesUtils.setPreferences(context, "time", "time_key", currTime);
            return true;
        }
        return false;
    }

    // 预读取品牌列表
    public static void preloadBrand(final Context context) {
        // 预读取品牌列表
        InternalStorageUtils.preload(context, HttpURLs.BRAND_LIST, "brand.config");
    }

    // 预读取城市列表
    public static void preloadCity(final Context context) {
        // 预读取城市列表
        InternalStorageUtils.preload(context, HttpURLs.URL_CITY_LIST, "city.config");
    }

    // 预读取找车选项参数
    public static void preloadfindCar(final Context context) {
        // The base URL is used as a plain prefix, with no separator added before appTypeMsg.
        String url = HttpURLs.URL_CARTYPE_LIST + "appTypeMsg=" + "pcautobuy";
        InternalStorageUtils.preload(context, url, "cartypelist.config");
    }

    // 预读取搜索关键词列表
    public static void preloadSearchKeywords(final Context context) {
        final String url = HttpURLs.SEARCH_KEYWORDS_LIST;
        // No listener is passed, so the downloaded keywords are not parsed here.
        InternalStorageUtils.downloadWithCache(context, url,
                "keywords.config", true, null);
    }

    // 预加载团购
    public static void preloadGroupbuy(Context context) {
        String urls;
        // The id of the currently selected city is used as the regionId filter.
        String af = SelectedConfig.getCurCity(context).getId();
        // With city id X, the query is pageSize=150&filter=1&regionId=X appended to
        // ACTIVITY_LIST_V110.
        urls = HttpURLs.ACTIVITY_LIST_V110 + "pageSize=" + 150 + "&" + "filter="
                + 1 + "&" + "regionId=" + af;
        // On success, the JSON is parsed into ActivitiesV110 and its data, passed through
        // TimeUtils.checkData, replaces Env.activityData. A null parse leaves the old data in
        // place.
        InternalStorageUtils.downloadWithCache(context, urls, null, true, new DownloadListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                ActivitiesV110 activity = gson
                        .fromJson(result, new TypeToken<ActivitiesV110>() {
                        }.getType());

                if (activity != null)
                    Env.activityData = TimeUtils.checkData(activity.getData());
            }
        });
    }

    private static void preMarketData(final Context context) {
        String af = SelectedConfig.getCurCity(context).getId();
        // Both id strings are final so that the callback deletes discounts for the same ids that
        // were requested.
        final String carSerialIds = InfoSubsDBManager.getInstance(context).getSubsCarSeriesIds(false);
        final String carModelIds = InfoSubsDBManager.getInstance(context).getSubsCarModelIds();
        StringBuilder builder = new StringBuilder(HttpURLs.CAR_MARKET);
        builder.append("areaId=" + af);
        builder.append("&sgIds=" + carSerialIds);
        builder.append("&modelIds=" + carModelIds);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted as yyyy-MM-dd from the device clock.
        builder.append("&date=" + format.format(new Date()));
        builder.append("&time" + System.currentTimeMillis());
        Logs.d(TAG, "preMarketData url: " + builder.toString());
        InternalStorageUtils.downloadWithCache(context, builder.toString(), null,
                true, new DownloadListener() {

                    @Override
                    public void onSuccess(String result) {
                        Logs.d(TAG, "preMarketData onSuccess: " + result);
                        Gson gson = new Gson();
                        // The deletions below run before the null check, so expired rows and rows
                        // for the requested ids are removed even when the response does not parse.
                        CarMarket activity = gson.fromJson(result, new TypeToken<CarMarket>() {
                        }.getType());
                        // 删除过期优惠数据
                        InfoSubsDBManager.getInstance(context).deleteDiscountByDeadline();
                        // 删除数据库中关于车型优惠信息
                        InfoSubsDBManager.getInstance(context).
                                deleteDiscountByCarModel(context, carModelIds);
                        // 删除数据库中关于车系优惠信息
                        InfoSubsDBManager.getInstance(context).deleteDiscountByCarSg(context, carSerialIds);
                        if (activity != null) {
                            // The new model discounts are inserted and then all local rows are
                            // read back, so Env holds the database contents and not just this
                            // response.
                            List<ModelNews> tempModelNews = activity.getModelNews();
                            // 重新插入数据库
                            InfoSubsDBManager.getInstance(context).insertNewDiscount(tempModelNews);
                            // 获取所有本地车型优惠信息
                            List<ModelNews> localModelNews = InfoSubsDBManager.getInstance(context).getAllModelDiscount();
                            // Clearing first makes Env.modelNews a full replacement rather than an
                            // append.
                            Env.modelNews.clear();
                            List<ModelNews> useModelNews = removeNewsWithClicked(context, localModelNews);
                            Env.modelNews.addAll(useModelNews);

                            List<SGNews> tempsgNews = activity.getSgNews();
                            // 重新插入数据库
                            InfoSubsDBManager.getInstance(context).insertSGNewDiscount(tempsgNews);
                            // 获取所有本地车系优惠信息
                            List<SGNews> localSGNews = InfoSubsDBManager.getInstance(context).getAllSGDiscount();
                            Env.sgNews.clear();
                            Env.sgNews.addAll(removeSerNewsWithClicked(context, localSGNews));

                            // The main tab is told to refresh through its static handler, but only
                            // when the response parsed.
                            MainTabActivity.updateHandle.sendEmptyMessage(0);
                        }
                    }
                });
    }

    //移除已点击过的 车型 行情
    public static List<ModelNews> removeNewsWithClicked(Context context, List<ModelNews> tempModelNews) {
        // The key for a model discount is modelId + newsId. The given list is changed in place and
        // returned, and a null or empty list is returned as it is.
        if (tempModelNews != null && !tempModelNews.isEmpty()) {
            InfoSubsDBManager dbManager = InfoSubsDBManager.getInstance(context);
            List<ModelNews> removeList = new ArrayList<ModelNews>();
            // Matches are collected first and removed after the loop, so the list is not changed
            // while it is indexed.
            for (int i = 0; i < tempModelNews.size(); i++) {
                ModelNews bean = tempModelNews.get(i);
                if (bean != null && dbManager.isFloatClicked(bean.getModelId() + bean.getNewsId())) {
                    removeList.add(bean);
                }
            }
            if (removeList.size() > 0) {
                // removeAll drops every element equal to any collected one, duplicates included.
                tempModelNews.removeAll(removeList);
            }
        }
        return tempModelNews;
    }

    //移除已点击过的 车系 行情
    public static List<SGNews> removeSerNewsWithClicked(Context context, List<SGNews> tempModelNews) {
        // This works like removeNewsWithClicked, but for series discounts keyed by sgId + newsId.
        if (tempModelNews != null && !tempModelNews.isEmpty()) {
            InfoSubsDBManager dbManager = InfoSubsDBManager.getInstance(context);
            List<SGNews> removeList = new ArrayList<SGNews>();
            for (int i = 0; i < tempModelNews.size(); i++) {
                SGNews bean = tempModelNews.get(i);
                if (bean != null && dbManager.isFloatClicked(bean.getSgId() + bean.getNewsId())) {
                    removeList.add(bean);
                }
            }
            if (removeList.size() > 0) {
                tempModelNews.removeAll(removeList);
            }
        }
        return tempModelNews;
    }

}
