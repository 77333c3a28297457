/*
 * Process-wide state kept in public static fields with no synchronization; each field holds a Java
 * default or its initializer until other code assigns it.
 */
package cn.com.drabevan.android.common.config;

import android.os.Environment;

import cn.com.drabevan.android.browser.bean.ActivityDataV110;
import cn.com.drabevan.android.browser.bean.CarMarket;
import cn.com.drabevan.android.browser.module.locationcity.FentaRaLocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程内的全局运行环境（屏幕、版本、定位、缓存路径及各种状态）
 * 屏幕、版本、appKey 与路径由 Application 启动时赋值
 */
public class Env {

    /** 屏幕宽高、状态栏高度（像素） */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;

    public static String versionName = "";
    public static int versionCode;

    /** 魔方 appKey、安装渠道、评论来源 */
    public static String mofang_appkey = "";
    public static String INSTALLATION_SOURCE = "";
    public static String POST_SOURCE = "android";

    /** 个推 clientId */
    public static String GT_CLIENT_ID;

    /** 外部 uri 的 schema */
    public static String schema;

    /** 缓存路径：启动广告图、聊天图片 */
    public static File AdvertCachePath = new File(Environment.getExternalStorageDirectory(), "drabevan/advert");
    /**
     * Both cache directories are resolved once, when the class loads, from the external storage
     * root; nothing here creates them.
     */
    public static File imageDir = new File(Environment.getExternalStorageDirectory(), "drabevan/images");

    public static boolean isNightMode;
    public static boolean isFirstIn;
    public static boolean appRunning;

    /** 定位 */
    public static float lat;
    public static float lng;
    /**
     * isLocationSuccess starts false, lat and lng start at 0, and curCity starts null.
     */
    public static boolean isLocationSuccess;
    public static FentaRaLocationService.LocationResult curCity;

    /** 车库滑动层状态 */
    public static boolean carSerialLayerOpend;
    public static boolean all_sub_SlidingLayer;

    /** 活动、订阅车系/车型的优惠消息 */
    public static List<ActivityDataV110> activityData;
    /**
     * These two lists start empty, while activityData starts null, so only activityData needs a
     * null check before reading.
     */
    public static List<CarMarket.ModelNews> modelNews = new ArrayList<CarMarket.ModelNews>();
    public static List<CarMarket.SGNews> sgNews = new ArrayList<CarMarket.SGNews>();
}
