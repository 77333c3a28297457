/*
 * Shows a splash screen that counts down and then opens the main tab screen, showing a launcher ad
 * image from a local file when one has been cached. onCreate refreshes the login session and
 * starts two chained async requests: an ad-config request that captures two ad client ids, then a
 * launcher-ad request whose JSON goes to cacheListener. cacheListener sets the countdown length
 * from rule.age, posts the countdown runnable, stores per-id ad strings in preferences, and either
 * shows the cached image or downloads it on a background thread for a later launch. The countdown,
 * the skip button and an ad click each start another screen and finish this one. A home-key
 * broadcast cancels the pending tick, and onResume posts it again.
 */
package cn.com.drabevan.android.browser.module.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.ad.analysis.AdUtils;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.browser.module.utils.FileUtils;
import cn.com.drabevan.android.browser.module.utils.HttpCallBack;
import cn.com.drabevan.android.browser.module.utils.HttpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.ImageLoadingListener;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.DbUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.LocationUtil;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.PreferencesUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页Acitivity
 *
 */
public class LauncherActivity extends Activity {
    /**
     * Ad image view; tapping it opens the ad target, but only after an ad has actually been shown.
     */
    private ImageView iv_lanucher_advent;

    /**
     * File the downloaded ad image is written to by saveBitmap and read from on the next launch.
     */
    private File advertImgFile;

    /**
     * Container that receives the ad tag label added once the image loads.
     */
    private RelativeLayout re_tag;
    /**
     * Skip button; while an ad shows it displays the remaining seconds, and tapping it calls
     * jump().
     */
    private TextView tv_lanucher_jump_btn;

    /**
     * handler and runnable drive the one-second countdown; every post and removal uses this same
     * runnable instance, so removeCallbacks cancels any pending tick.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Checked by mHandler on message 200 to go straight to the main screen.
     */
    private boolean isFirst;
    /**
     * Seconds left in the countdown; set from rule.age, or 3 on a parse error, and 0 or less makes
     * the next tick call jump().
     */
    private int age;
    /**
     * Set only when the response has an image URL and the cached file is non-empty; gates the
     * countdown label and ad clicks.
     */
    private boolean isHaveAD = false;
    /**
     * Set once the ad response carries an image URL; read by jumpToAdvert.
     */
    private boolean canJumpToAdvert = false;
    private GoogleApiClient client;
    private String to_uri;
    /**
     * title and to_uri come from the "ad" object; to_uri is the click target, and an empty value
     * disables ad clicks.
     */
    private String title;
    private String id;
    private String type;

    private RelativeLayout root_view;

    /**
     * Counter URLs: vc-uri and vc3d-uri are hit when the ad is shown, cc-uri and cc3d-uri when it
     * is clicked, each through AdUtils.incCounterAsyn.
     */
    private String cc_uri;
    private String vc_uri;
    private String cc3d_uri;
    private String vc3d_uri;
    /**
     * Ad image URL: "gif" is preferred over "image", and it is null when neither value starts with
     * "http".
     */
    private String img;
    /**
     * Set on message 200; until then jumpToAdvert reposts itself every 500 ms.
     */
    private boolean isInitAchieve = false;
    private boolean cocheFileIsExists = false;
    /**
     * Set by the home-key receiver; onResume clears it and restarts the countdown once.
     */
    private boolean isClickHome = false;
    /**
     * adsClientId values from the config response, used as keys into the launcher-ad JSON.
     */
    private String carSerialAdId, carModelAdId;


    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_main);
        // Views must be bound before setListener attaches click handlers to them.
        initView();
        setListener();
        Mofang.enableCrashCollector(this);//初始化统计
        SelectedConfig.setNearbyDealerCity(this, "", "");//初始化经销商筛选城市
        loginSession();
        // Same path saveBitmap uses, so the image stored on one launch is found on the next.
        advertImgFile = new File(Env.AdvertCachePath, "/advert.png");
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Created on the main thread, so the runnable runs on the UI thread and may update the
        // skip button.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Example with age 3: ticks show "3", "2" and "1" one second apart, decrementing
                // each time; the fourth tick sees 0 and calls jump(), about three seconds after
                // the first post.
                if (age <= 0) {
                    jump();
                } else {

                    // The remaining seconds are shown only when this is not the first launch and
                    // an ad is displayed.
                    if (!Env.isFirstIn) {
                        if (isHaveAD) {
                            tv_lanucher_jump_btn.setVisibility(View.VISIBLE);
                            tv_lanucher_jump_btn.setText(age + "");
                        }
                    }
                    age--;
                    // Removing before reposting keeps at most one tick pending, even if the
                    // runnable was posted from several places.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                }
            }
        };


        // The countdown is not started here; cacheListener first posts it once the ad requests
        // succeed or fail.
        initAd();
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra that identifies a home key press;
        // the receiver is unregistered in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void loginSession() {
        // Runs only for a logged-in user; it posts the stored session id and forces a network
        // request.
        if (AccountUtils.isLogin(this)) {
            Map<String, String> bodyMap = new HashMap<String, String>();
            bodyMap.put("common_session_id", AccountUtils.getSessionId(this));
            HttpManager.getInstance().asyncRequest(HttpURLs.SESSION, new HttpCallBack() {
                        @Override
                        public void onFailure(int state, Exception e) {
                            super.onFailure(state, e);
                            Log.e(
                                    "LauncherActivity", "onFailure =" + state
                            );
                            // A 401 reply logs the user out; any other failure leaves the login as
                            // it is.
                            if (state == 401) {
                                AccountUtils.loginOut(LauncherActivity.this);
                            }
                        }

                        @Override
                        public void onResponse(Object data, HttpManager.PCResponse response) {
                            // A successful reply is only logged; nothing else is read from it.
                            super.onResponse(data, response);
                            Log.e(
                                    "LauncherActivity", "onResponse"
                            );
                        }


                    }, HttpManager.RequestType.FORCE_NETWORK,
                    HttpManager.RequestMode.POST, "", null, bodyMap);
        }
    }


    /**
     * 初始化View
     */
    private void initView() {
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        re_tag = (RelativeLayout) findViewById(R.id.re_tag);
        tv_lanucher_jump_btn = (TextView) findViewById(R.id.tv_lanucher_jump_btn);
        iv_lanucher_advent = (ImageView) findViewById(R.id.iv_lanucher_advent);
    }

    /**
     * 设置Listener
     */
    private void setListener() {
        tv_lanucher_jump_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump();
            }
        });
        iv_lanucher_advent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click acts only when an ad is shown, to_uri is set and the image URL lacks the
                // "isClick=0" marker; img is non-null here because isHaveAD is set only after a
                // non-empty img.
                if (isHaveAD && !TextUtils.isEmpty(to_uri)) {
                    if (!img.contains("isClick=0")) {
                        if (!TextUtils.isEmpty(to_uri)) {
                            if (!TextUtils.isEmpty(cc_uri)) {
                                // Click counters fire before navigating away.
                                AdUtils.incCounterAsyn(cc_uri);
                            }
                            if (!TextUtils.isEmpty(cc3d_uri)) {
                                AdUtils.incCounterAsyn(cc3d_uri);
                            }
                            // URIs that URIUtils recognises become in-app intents; any other
                            // target opens in the full-screen web view.
                            if (URIUtils.hasURI(to_uri)) {
                                // Cancelling the countdown stops jump() from also starting the
                                // main screen after the ad screen.
                                handler.removeCallbacks(runnable);
                                Intent messageIntent = URIUtils.getIntentsForAll(to_uri, LauncherActivity.this);
                                // With no resolved intent, the main screen opens with jumpType
                                // "jumpMainTab"; otherwise the main screen starts first and the
                                // target opens on top of it.
                                if (null == messageIntent) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("jumpType", "jumpMainTab");
                                    IntentUtils.startActivity(LauncherActivity.this,
                                            ImageLoaderTabActionBarActivity.class, bundle);
                                } else {
                                    IntentUtils.startActivity(LauncherActivity.this,
                                            ImageLoaderTabActionBarActivity.class, null);
                                    startActivity(messageIntent);
                                }
                                finish();
                            } else {
                                handler.removeCallbacks(runnable);
                                // Web fallback passes the title, the URL and a "laucherback"
                                // marker to the full-screen ad page.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("title", title);
                                bundle.putString("url", to_uri);
                                bundle.putString("laucherback", "laucherback");
                                intent.putExtras(bundle);
                                intent.setClass(LauncherActivity.this, FullScreenWebAdViewActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so jump() cannot start another screen after this one is destroyed.
        handler.removeCallbacks(runnable);
        if (null != advertImgFile)
            advertImgFile = null;
        if (mHomeKeyEventReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(mHomeKeyEventReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(this,"启动页");
        iv_lanucher_advent.setDrawingCacheEnabled(true);
        // One-time database setup keyed by the "city_first_in"/"isFirst" preference, which is then
        // cleared so later launches skip it.
        boolean isFirst = PreferencesUtils.getPreference(this, "city_first_in", "isFirst", true);
        if (isFirst) {
            DbUtils dbUtil = new DbUtils(this);
            dbUtil.initDataBase();
            PreferencesUtils.setPreferences(this, "city_first_in", "isFirst", false);
        }

        // Refreshed on every resume; on a first launch, location is requested and the countdown
        // label stays hidden.
        Env.isFirstIn = AppUtils.isFirstIn(this.getApplicationContext());
        if (Env.isFirstIn) {
            LocationUtil.location(this);
        }

        // Resumes the countdown only after a home key press paused it; age is not reset, so
        // counting continues from where it stopped.
        if (!isFinishing()) {
            if (runnable != null) {
                if (isClickHome) {
                    isClickHome = false;
                    handler.post(runnable);
                }
            }
        }

    }

    /**
     * An empty body swallows the back key, so the splash cannot be dismissed that way.
     */
    @Override
    public void onBackPressed() {
    }

    private void initLauncherAdView(ImageView adView) {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            // Height is three quarters of status bar plus screen height; for example (60 + 1920) *
            // 3 / 4 = 1485 px, and FIT_XY stretches the image to fill it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (Env.statusBarHeight + Env.screenHeight) * 3 / 4);
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            adView.setLayoutParams(lp);
        }
    }

    /**
     * Shared exit path for the countdown, the skip button and message 200: it starts the main
     * screen, cancels ticks and finishes.
     */
    public void jump() {
        IntentUtils.startActivity(LauncherActivity.this,
                ImageLoaderTabActionBarActivity.class, null);
        handler.removeCallbacks(runnable);
        finish();
    }


    /**
     * Receives the launcher-ad JSON, or a failure from either request; every path posts the
     * countdown runnable.
     */
    private OnLoadCacheListener cacheListener = new OnLoadCacheListener() {
        @Override
        public void onSuccess(JSONObject json) {
            try {
                JSONObject cacheObj = new JSONObject(json.toString());
                if (cacheObj != null) {
                    JSONObject ruleObj = new JSONObject(cacheObj.optString("rule"));
                    if (ruleObj != null) {
                        // A missing "age" gives optInt 0, so the first tick jumps at once.
                        age = ruleObj.optInt("age");
                    }
                    // The countdown starts before the ad image is loaded.
                    handler.post(runnable);
                    // Each ad id's value is stored under its own preference key, and the key is
                    // set to an empty string when the id or its entry is missing, so no value from
                    // an earlier launch remains.
                    if (!TextUtils.isEmpty(carSerialAdId)) {
                        if (cacheObj.has(carSerialAdId)) {
                            PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "cx_dbtl", cacheObj.optString(carSerialAdId));
                        } else {
                            PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "cx_dbtl", "");
                        }
                    } else {
                        PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "cx_dbtl", "");
                    }
                    if (!TextUtils.isEmpty(carModelAdId)) {
                        if (cacheObj.has(carModelAdId)) {
                            PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "cxing_dbtl", cacheObj.optString(carModelAdId));
                        } else {
                            PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "cxing_dbtl", "");
                        }
                    } else {
                        PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "cxing_dbtl", "");
                    }
                    // "ad" holds the image, click target and counter URLs.
                    JSONObject adObj = new JSONObject(cacheObj.optString("ad"));
                    if (adObj != null) {
                        img = adObj.optString("gif");
                        // A "gif" value that does not start with "http" is dropped, so the "image"
                        // value is tried next.
                        if (!img.startsWith("http") && !img.startsWith("https")) {
                            img = null;
                        }
                        if (TextUtils.isEmpty(img)) {
                            img = adObj.optString("image");
                        }
                        if (!img.startsWith("http") && !img.startsWith("https")) {
                            img = null;
                        }
                        title = adObj.optString("title");
                        to_uri = adObj.optString("to-uri");
                        vc_uri = adObj.optString("vc-uri");
                        cc_uri = adObj.optString("cc-uri");
                        vc3d_uri = adObj.optString("vc3d-uri");
                        cc3d_uri = adObj.optString("cc3d-uri");
                    }
                }
                // With no image URL, the cache directory is passed to FileUtils.deleteDirectory
                // and the skip button is hidden.
                if (TextUtils.isEmpty(img)) {//接口中无图片地址
                    //设为无缓存
                    cocheFileIsExists = false;
                    //不可跳转至广告
                    canJumpToAdvert = false;
                    if (Env.AdvertCachePath.exists() && Env.AdvertCachePath.isDirectory()) {
                        FileUtils.deleteDirectory(Env.AdvertCachePath, false);
                    }
                    tv_lanucher_jump_btn.setVisibility(View.GONE);
                } else {//接口中有图片地址
                    // The image is shown only from an existing, non-empty cached file; view
                    // counters fire only when there is a click target.
                    if (Env.AdvertCachePath != null && advertImgFile != null && advertImgFile.exists() && advertImgFile.length() > 0) {
                        isHaveAD = true;
                        if (!TextUtils.isEmpty(to_uri)) {
                            if (!TextUtils.isEmpty(vc_uri)) {
                                AdUtils.incCounterAsyn(vc_uri);
                            }
                        }
                        if (!TextUtils.isEmpty(to_uri)) {
                            if (!TextUtils.isEmpty(vc3d_uri)) {
                                AdUtils.incCounterAsyn(vc3d_uri);
                            }
                        }
                        cocheFileIsExists = true;
                        // Loads at high priority with the NO_CACHE and NO_STORE memory policies
                        // and no fade.
                        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig.Builder()
                                .setLoadPriority(ImageLoaderConfig.LoadPriority.HIGH).setMemoryPolicies(
                                        new ImageLoaderConfig.MemoryPolicy[]{ImageLoaderConfig.MemoryPolicy.NO_CACHE, ImageLoaderConfig.MemoryPolicy.NO_STORE}).setNoFade(true).build();
                        ImageLoader.load(
                                advertImgFile, iv_lanucher_advent, imageLoaderConfig, new ImageLoadingListener() {
                                    @Override
                                    public void onSuccess() {
                                        //添加广告标识
                                        TextView tvTag = new TextView(LauncherActivity.this);
                                            tvTag.setText("广告");
                                            tvTag.setTextSize(11);
                                            tvTag.setTextColor(getResources().getColor(R.color.home_ad_tag_tvtextcolor));
                                            tvTag.setBackgroundResource(R.drawable.lanucher_home_tag_bg);
                                            tvTag.setGravity(Gravity.CENTER);
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_lanucher_advent);
                                            layoutParams.rightMargin = DisplayUtils.convertDIP2PX(LauncherActivity.this, 10);
                                            tvTag.setLayoutParams(layoutParams);
                                            re_tag.addView(tvTag);

                                        // After a load, the view is resized; if the stored URL
                                        // differs from the current one, the new URL is saved and
                                        // downloaded, so this launch shows the old file and the
                                        // next shows the new image.
                                        initLauncherAdView(iv_lanucher_advent);
                                        String prePreference = PreferencesUtils.getPreference(LauncherActivity.this, "launcherPreference", "launcherImg", "");
                                        if (!prePreference.equals(img)) {
                                            PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "launcherImg", img);
                                            updateAdvertCache();
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        // A file that cannot be loaded is downloaded again.
                                        cocheFileIsExists = false;
                                        updateAdvertCache();
                                    }
                                }
                        );
                    } else {
                        // With no cached file yet, nothing is shown this time; the image is
                        // fetched for the next launch, and isHaveAD stays false.
                        cocheFileIsExists = false;
                        updateAdvertCache();
                    }
                    canJumpToAdvert = true;
                }


            } catch (JSONException e) {
                e.printStackTrace();

                // Any parse error falls back to a three-second countdown.
                age = 3;// 如果解析错误,也默认将age改为3s
                handler.post(runnable);
            }
        }

        @Override
        public void onFailure() {
            // On failure, age is normally still 0, so the first tick jumps straight to the main
            // screen.
            handler.post(runnable);
        }
    };

    /**
     * One callback for the parsed launcher-ad JSON and one for any failure in either request.
     */
    public interface OnLoadCacheListener {
        void onSuccess(JSONObject json);

        void onFailure();
    }

    private Runnable jumpToAdvert = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 500 ms through mHandler until isInitAchieve is set; it then
            // fills a bundle with the ad fields, and parses id as an int only when id is
            // non-empty.
            if (canJumpToAdvert) {
                if (isInitAchieve) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topicId", id);
                    bundle.putString("id", id);
                    if (!TextUtils.isEmpty(id)) {
                        bundle.putInt("activeId", Integer.valueOf(id));
                    }
                    bundle.putString("url", to_uri);
                    bundle.putString("type", type);
                    bundle.putString("title", title);
                } else {
                    mHandler.postDelayed(jumpToAdvert, 500L);
                }
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 200 marks initialisation done; on a first launch or with no network, it then
            // goes straight to the main screen.
            switch (msg.what) {
                case 200:
                    isInitAchieve = true;
                    if (isFirst || !NetworkUtils.isNetworkAvailable(LauncherActivity.this)) {// 第一次进入App或无网络时跳过广告
                        jump();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    //初始化广告（为了获得id）
    private void initAd() {
        String initUrl = HttpURLs.AD_CONFIG;
        // Every failure, including an unparseable body, goes to cacheListener.onFailure so the
        // countdown still starts.
        HttpManager.getInstance().asyncRequest(initUrl, new RequestCallBackHandler() {
            @Override
            public void onFailure(int state, Exception e) {
                cacheListener.onFailure();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }

            @Override
            public void onResponse(Object data, HttpManager.PCResponse response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing fails, json stays null, so onFailure runs again below; the
                    // second post is dropped by the removeCallbacks in the countdown runnable.
                    cacheListener.onFailure();
                }
                if (json != null) {
                    // Either id may be absent, which leaves its field null; cacheListener treats
                    // that as empty.
                    JSONObject jsonObject = json.optJSONObject("cx_dbtl");
                    if (jsonObject != null) {
                        carSerialAdId = jsonObject.optString("adsClientId");
                    }
                    jsonObject = json.optJSONObject("cxing_dbtl");
                    if (jsonObject != null) {
                        carModelAdId = jsonObject.optString("adsClientId");
                    }
                    // The launcher ad is requested only after the config response is handled, so
                    // both ids are set before its JSON is read.
                    getLaunchAd();//获取广告缓存
                } else {
                    cacheListener.onFailure();
                }
            }
        }, HttpManager.RequestType.NETWORK_FIRST, initUrl);

    }

    /**
     * 获取启动页广告缓存
     */
    private void getLaunchAd() {
        String url = HttpURLs.LAUNCHER_ADVERT_URL;
        // Uses the same failure handling as initAd; a parsed body is passed to
        // cacheListener.onSuccess.
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int state, Exception e) {
                cacheListener.onFailure();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }

            @Override
            public void onResponse(Object data, HttpManager.PCResponse response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheListener.onFailure();
                }
                if (json != null) {
                    cacheListener.onSuccess(json);
                } else {
                    cacheListener.onFailure();
                }
            }
        }, HttpManager.RequestType.NETWORK_FIRST, url);
    }

    /**
     * 缓存图片
     *
     * @param inputStream
     */
    private void saveBitmap(InputStream inputStream) {
        // An old file is deleted before the new one is written; the else branch recreates the File
        // object.
        if (advertImgFile != null && advertImgFile.exists())
            advertImgFile.delete();
        else
            advertImgFile = new File(Env.AdvertCachePath, "/advert.png");

        if (null == advertImgFile)
            advertImgFile = new File(Env.AdvertCachePath, "/advert.png");

        try {
            FileOutputStream fos = new FileOutputStream(advertImgFile);
            int len = 0;
            // Copies the stream in 100 KB chunks; this runs on the background thread started by
            // updateAdvertCache.
            byte[] buff = new byte[1024 * 100];
            while ((len = inputStream.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新缓存广告图
     */
    private void updateAdvertCache() {

        // Downloads img and writes the stream off the main thread.
        HttpUtils.getForInputStream(img, "", null, null, new RequestCallBackHandler() {
            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }

            @Override
            public void onResponse(Object data, HttpManager.PCResponse response) {
                final InputStream inputStream = response
                        .getInputStream();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (inputStream != null) {
                            saveBitmap(inputStream);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(int state, Exception e) {
                // Clearing the stored URL makes the next launch see a changed URL once the image
                // loads, and download it again.
                PreferencesUtils.setPreferences(LauncherActivity.this, "launcherPreference", "launcherImg", "");
            }
        });
    }

    //监听Home键
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Keys and values of the "reason" extra sent with ACTION_CLOSE_SYSTEM_DIALOGS.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home key
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home key

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    Log.d("xsd", "按了home键盘");
                    // A home press cancels the pending tick and sets the flag that onResume uses
                    // to restart it; a long press or app switch does nothing.
                    isClickHome = true;
                    //home key处理点
                    handler.removeCallbacks(runnable);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //long press home key or activity switch
                }
            }
        }
    };

}
