/*
 * Sets up process-wide state once when the app process starts. onCreate stores the Application and
 * its context in static fields, then fills the shared Env values: screen size, status bar height,
 * version, statistics key, channel and cache folders. Only after that does it build the HTTP
 * manager, the image loader and the internal URI scheme, and write the sharing-platform keys. An
 * IM connection is opened at startup only when an account is already logged in.
 */
package cn.com.drabevan.android.browser;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.rongim.RongImManager;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.pc.framwork.module.http.HttpManager;

import com.velrelin.android.develop.sns.MFSnsConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用入口：初始化运行环境、网络、图片加载和内部uri
 */
public class BuyautoApplication extends Application {

    /** 应用内部uri的schema */
    private static final String SCHEMA = "pcautobuy";

    /**
     * Application context shared through a static field. It is null until onCreate has run.
     */
    public static Context context;
    private static BuyautoApplication instance;

    /**
     * Returns the instance stored by onCreate. It is null before that point.
     */
    public static BuyautoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        initEnv();
        // 网络（同时初始化魔方统计、会话、网络日志和预加载），不用 HTTP-DNS
        new HttpManager.Builder(this)
                .setHttpCDNEnable(false, new ArrayList<String>())
                .build();
        UniversalImageLoader.init(this);
        URIUtils.init(SCHEMA);
        initSns();
        // 已登录时连接融云IM（登录时由登录页连接）
        if (AccountUtils.isLogin(this)) {
            RongImManager.getInstants().connect();
        }
    }

    /**
     * 分享平台的应用号与网页授权的回调地址（新浪微博、腾讯微博与QQ空间）
     */
    private static void initSns() {
        // Writes keys and OAuth callback addresses for three sharing platforms into static config
        // fields. The last two platforms share one key and one callback address.
        MFSnsConfig.CONSUMER_KEY_SINA = "autobuy_sina";
        MFSnsConfig.CONSUMER_REDIRECT_URL_SINA = "https://api.weibo.com/oauth2/default.html";
        MFSnsConfig.CONSUMER_KEY_TECENT = "autobuy_qq";
        MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT = "https://www.qq.com/";
        MFSnsConfig.CONSUMER_KEY_QZONE = "autobuy_qq";
        MFSnsConfig.CONSUMER_REDIRECT_URL_QZONE = "https://www.qq.com/";
    }

    /**
     * 屏幕、版本、统计参数和缓存目录
     */
    private void initEnv() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Env.screenWidth = dm.widthPixels;
        Env.screenHeight = dm.heightPixels;
        // Looks up the platform's own status bar dimension by name. getIdentifier returns 0 when
        // no such resource exists, and in that case Env.statusBarHeight keeps its previous value.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            Env.statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        }
        // If the package lookup fails, the version fields stay unset. Startup continues after the
        // stack trace is printed.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Env.versionName = info.versionName;
            Env.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appKey = AppUtils.getAppKey(this);
        // A null app key leaves whatever value Env already holds.
        if (appKey != null) {
            Env.mofang_appkey = appKey;
        }
        Env.INSTALLATION_SOURCE = AppUtils.getAppChannel(this);

        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead.
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        Env.AdvertCachePath = new File(root, "advert");
        // mkdirs returns false without throwing when the folder already exists, so this runs
        // safely on every start.
        Env.AdvertCachePath.mkdirs();
        Env.imageDir = new File(root, "images");
        Env.imageDir.mkdirs();
    }
}
