/*
 * Loads images into ImageViews, and bitmaps for callers, through Glide, whose network fetches go
 * over one shared OkHttpClient with a disk cache. init must run before any load: it builds that
 * client, sets its timeouts, fills the default headers and registers the OkHttp loader with Glide.
 * Each load overload passes its source to loadImage, where initHeader wraps string and URL sources
 * in a GlideUrl that carries headers and a cache mode, and translateConfig maps an
 * ImageLoaderConfig onto the Glide request. A RequestListener records per-URL send and response
 * times in HttpLogHelper entries and, when the session CDN flag was false, starts one more load
 * with the flag set to true. getBitmap(String) either goes through Glide when dlw is set or sends
 * its own OkHttp call with the same header, logging and retry scheme, and decodes the body itself.
 */
package cn.com.pc.framwork.module.imageloader;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.pc.framwork.module.http.HttpCDNManager_wangsu;
import cn.com.pc.framwork.module.http.HttpLogData;
import cn.com.pc.framwork.module.http.HttpLogHelper;
import cn.com.pc.framwork.module.http.HttpManager;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp.OkHttpGlideHeader;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ProgressHelper;
import com.squareup.okhttp.ProgressResponseListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载库 <br>
 * <font color='red'>Glide</font>
 */
public class ImageLoader {


    static final int NETWORK = 0;
    static final int FILE = 1;
    static final int ASSETS= 2;
    static final int RESROUCEID= 3;
    static final int URI = 4;

    /**
     * Disk cache bounds in bytes, 5 MiB and 50 MiB. The maximum is also the fixed size given to
     * the OkHttp Cache in init and clearCache, and calculateDiskCacheSize clamps its result
     * between the two.
     */
    private static int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;// 5M
    private static int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;// 50M
    /**
     * Directory of the OkHttp cache. init creates it only while it is still null, so a caller may
     * set it first. getCacheSize measures this directory.
     */
    public static File cacheDir;
    /**
     * Optional Glide disk cache. When it is non-null, getBitmap(String) loads through Glide, and
     * getCache and clearCache look up and delete entries by a StringSignature of the URL. The
     * shown code never assigns it.
     */
    public static DiskCache dlw;

    /**
     * Set only by the init overloads that take a config. init reads its timeouts, and
     * translateConfig falls back to it when a load passes a null config.
     */
    private static ImageLoaderConfig defaultImageLoaderConfig;
    /**
     * Shared client that Glide uses for GlideUrl models and getBitmap uses directly. Every init
     * call replaces it with a new instance.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Name of the cache subdirectory. createCacheDir uses it to build cacheDir, and getCache and
     * clearCache use it to rebuild the same path.
     */
    private static final String CACHE_PATH = "okCache";
    private static final String JOURNAL_FILE="journal";
    /**
     * Fallback timeouts in seconds. They apply when there is no default config, or when a config
     * value is zero or negative.
     */
    private static final long CONNECT_TIMEOUT = 10;
    private static final long READ_TIMEOUT = 10;
    private static final long WRITE_TIMEOUT = 10;
    private static Cache cache;
    /**
     * The OkHttp Cache attached to okHttpClient. clearCache(Context) deletes it and puts a new one
     * in its place.
     */
    private static Cache okCache;
    /**
     * Headers merged into every GlideUrl that initHeader builds. They stay null until init runs,
     * and HashMap.putAll then throws on the null map; loadImage catches that and shows the
     * fallback image.
     */
    private static HashMap<String, String> defaultHeaders;

    /**
     * Builds a new client on each call, so a second init drops any interceptor added to the old
     * one and registers a fresh loader. The cache directory is created only once, while the Cache
     * object and the header map are rebuilt each time.
     */
    public static void init(Context context) {

        okHttpClient = new OkHttpClient();
        if (cacheDir == null) {
            cacheDir = createCacheDir(context);
        }
        // The OkHttp cache always gets the 50 MiB maximum; calculateDiskCacheSize takes no part in
        // this size.
        okCache = new Cache(cacheDir, MAX_DISK_CACHE_SIZE);
        okHttpClient.setCache(okCache);

        // A positive config value wins, otherwise the 10 second default applies. Example:
        // connectTimeout 30 gives 30 s, while readTimeout 0 gives 10 s.
        if (defaultImageLoaderConfig != null) {
            long connectTimeout = defaultImageLoaderConfig.getConnectTimeout();
            long readTimeout = defaultImageLoaderConfig.getReadTimeout();
            long writeTimeout = defaultImageLoaderConfig.getWriteTimeout();
            okHttpClient.setConnectTimeout(connectTimeout > 0 ? connectTimeout : CONNECT_TIMEOUT, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(readTimeout > 0 ? readTimeout : READ_TIMEOUT, TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(writeTimeout > 0 ? writeTimeout : WRITE_TIMEOUT, TimeUnit.SECONDS);
        } else {
            okHttpClient.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        }
        //初始化通用header
        defaultHeaders = new HashMap<>();
        // Takes a snapshot of HttpManager's default headers at init time. Later changes to them
        // are not seen until init is called again.
        defaultHeaders.putAll(HttpManager.getDefaultHeader(context));
        // Routes every GlideUrl model through okHttpClient, so the custom headers, timeouts and
        // HTTP cache apply to Glide's network loads.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }

    /**
     * Stores the config before delegating, because init reads its timeouts.
     */
    public static void init(Context context,ImageLoaderConfig imageLoaderConfig) {
        defaultImageLoaderConfig = imageLoaderConfig;
        ImageLoader.init(context);
    }

    /**
     * Glide.setup must happen before the Glide.get call inside init. Once Glide is built, isSetup
     * is true and the executor size is ignored. A corePoolSize of 0 or less leaves Glide's default
     * executor.
     */
    public static void init(Context context,HttpManager.InterceptorCallBack interceptorCallBack,int corePoolSize) {

        if (corePoolSize>0) {
            if (!Glide.isSetup()) Glide.setup(new GlideBuilder(context).setResizeService(new FifoPriorityThreadPoolExecutor(corePoolSize)));
        }
        init(context);
        if (interceptorCallBack!=null){
                // The interceptor is added after init because init replaces okHttpClient. Adding
                // it any earlier would attach it to a discarded client.
                okHttpClient.interceptors().add(new HttpManager.LoggingInterceptor(interceptorCallBack));
        }
    }

    /**
     * Same sequence as the three-argument overload, and in addition stores the config so init
     * reads its timeouts.
     */
    public static void init(Context context,ImageLoaderConfig imageLoaderConfig,HttpManager.InterceptorCallBack interceptorCallBack,int corePoolSize) {
        defaultImageLoaderConfig = imageLoaderConfig;
        if (corePoolSize>0) {
           if (!Glide.isSetup()) Glide.setup(new GlideBuilder(context).setResizeService(new FifoPriorityThreadPoolExecutor(corePoolSize)));
        }

        ImageLoader.init(context);
        if (interceptorCallBack!=null){
                okHttpClient.interceptors().add(new HttpManager.LoggingInterceptor(interceptorCallBack));
        }
    }

    /**
     * The public overloads only forward their source. String and URL sources later become GlideUrl
     * models with headers, while Uri, resource id and File go to Glide unchanged.
     */
    public static void load(String imageUrl, ImageView imageView,ImageLoaderConfig imageLoaderConfig,ImageLoadingListener imageLoaderListener){
        loadImage(imageUrl, imageView,imageLoaderConfig,imageLoaderListener);
    }

    public static void load(Uri imageUrl, ImageView imageView,ImageLoaderConfig imageLoaderConfig,ImageLoadingListener imageLoaderListener){
        loadImage(imageUrl, imageView,imageLoaderConfig,imageLoaderListener);
    }

    public static void load(int resourceId, ImageView imageView,ImageLoaderConfig imageLoaderConfig,ImageLoadingListener imageLoaderListener){
        loadImage(resourceId, imageView,imageLoaderConfig,imageLoaderListener);
    }

    public static void load(File imageFile, ImageView imageView,ImageLoaderConfig imageLoaderConfig,ImageLoadingListener imageLoaderListener){
        loadImage(imageFile, imageView,imageLoaderConfig,imageLoaderListener);
    }

    public static void load(URL imageUrl, ImageView imageView,ImageLoaderConfig imageLoaderConfig,ImageLoadingListener imageLoaderListener){
        loadImage(imageUrl, imageView,imageLoaderConfig,imageLoaderListener);
    }

    /**
     * These overloads build a config from the two resource ids. translateConfig ignores an id of
     * zero or less.
     */
    public static void load(String imageUrl, ImageView imageView,int resDefId,int errorResourceId,ImageLoadingListener imageLoaderListener){
        loadImage(imageUrl, imageView,resDefId,errorResourceId,imageLoaderListener);
    }

    public static void load(Uri imageUrl, ImageView imageView,int resDefId,int errorResourceId,ImageLoadingListener imageLoaderListener){
        loadImage(imageUrl, imageView,resDefId,errorResourceId,imageLoaderListener);
    }

    public static void load(int resourceId, ImageView imageView,int resDefId,int errorResourceId,ImageLoadingListener imageLoaderListener){
        loadImage(resourceId, imageView,resDefId,errorResourceId,imageLoaderListener);
    }

    public static void load(File imageFile, ImageView imageView,int resDefId,int errorResourceId,ImageLoadingListener imageLoaderListener){
        loadImage(imageFile, imageView,resDefId,errorResourceId,imageLoaderListener);
    }

    public static void load(URL imageUrl, ImageView imageView,int resDefId,int errorResourceId,ImageLoadingListener imageLoaderListener){
        loadImage(imageUrl, imageView,resDefId,errorResourceId,imageLoaderListener);
    }

    /**
     * Any synchronous failure falls back to a local image: a null view, a null source after
     * checkHttps, an exception from initHeader, or the IllegalArgumentException from load.
     * Failures reported later by Glide are handled by the request's error drawable and listener
     * instead.
     */
    private static void loadImage(Object imageUrl, ImageView imageView,ImageLoaderConfig imageLoaderConfig,ImageLoadingListener imageLoaderListener) {
        // Every source type passes through checkHttps, and a null result counts as a failure
        // below.
        imageUrl = HttpManager.checkHttps(imageUrl, true);
        boolean isException=false;
        try {
            if (imageView != null && imageUrl != null) {
                Object imageUrls=initHeader(imageUrl,imageLoaderConfig);
                DrawableTypeRequest requestCreator = Glide.with(imageView.getContext()).load(imageUrls);
                load(requestCreator, imageView,imageLoaderConfig, imageLoaderListener,imageUrls,false);
            }else {
                isException=true;
            }
        }catch (Exception e){
            isException=true;
        }
        try {
            // The fallback prefers the error image and falls back to the default image. Example:
            // errorResId 0 and defResId 5 shows resource 5. With a null config nothing is shown.
            if (isException&&imageView!=null&&imageLoaderConfig!=null) {
                if (imageLoaderConfig.getErrorResId() > 0)
                    imageView.setImageResource(imageLoaderConfig.getErrorResId());
                else if (imageLoaderConfig.getDefResId() > 0) {
                    imageView.setImageResource(imageLoaderConfig.getDefResId());
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns a GlideUrl for String and URL sources and the source unchanged for any other type. A
     * string that fails URL parsing still becomes a GlideUrl, but with an empty header map,
     * because sUrl stays null and no headers are added. Throws only what its callees throw, and
     * loadImage catches it.
     */
    private static Object initHeader(Object imageUrl,ImageLoaderConfig imageLoaderConfig) throws Exception{

        Object imageUrls=imageUrl;
        HashMap<String, String> mHeaders=new HashMap<>();
        URL sUrl=null;
        String tempUrl=null;
        if (imageUrl instanceof String){
            try {
                tempUrl=(String)imageUrl;
                sUrl=new URL(tempUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }else if (imageUrl instanceof URL){
            tempUrl=imageUrl.toString();
            sUrl=(URL) imageUrl;
        }
        if (tempUrl!=null&&sUrl!=null) {
            String host = sUrl.getHost();
            // The condition asks for a CDN IP only for URLs outside the list when the
            // http-DNS-first mode is on, and only for URLs inside the list when it is off.
            // Example: first mode on and URL not listed gives !(false), which is true, so getCNDIP
            // is called.
            if (HttpCDNManager_wangsu.isHttpCDNEnable()) {
                String ips = null;
                if (!(HttpCDNManager_wangsu.isHttpdnsFirst() ? HttpCDNManager_wangsu.isHttpCDNEnableInList(imageUrl) : !HttpCDNManager_wangsu.isHttpCDNEnableInList(imageUrl))) {
                    ips = HttpCDNManager_wangsu.getInstants().getCNDIP(host);
                }
                // With no IP, the Host and CDN headers are left out, but the Timestamp and default
                // headers below are still added.
                if (ips != null) {
                    mHeaders.put("Host", host);
                    mHeaders.put("CDN", ips);
                }
            }
            // load() reads this header back as the request's send time for the log entry.
            mHeaders.put("Timestamp",String.valueOf(System.currentTimeMillis()));
            // Default headers are added last, so any with the same name overwrite Host, CDN or
            // Timestamp.
            mHeaders.putAll(defaultHeaders);
        }
        // NO_CACHE forces the network, OFFLINE forces the cache, and any other policy uses normal
        // caching. NO_STORE returns the source unwrapped, so none of the headers built above are
        // sent.
        if (imageLoaderConfig!=null&&imageLoaderConfig.getNetworkPolicies()!=null){
            switch (imageLoaderConfig.getNetworkPolicies()){
                case NO_CACHE:
                    if (tempUrl!=null)
                    imageUrls= new GlideUrl(tempUrl, new
                            OkHttpGlideHeader( mHeaders, OkHttpGlideHeader.RequestType.FORCE_NETWORK));
                    break;
                case OFFLINE:
                    if (tempUrl!=null)
                    imageUrls=new GlideUrl(tempUrl, new
                            OkHttpGlideHeader( mHeaders, OkHttpGlideHeader.RequestType.FORCE_CACHE));
                    break;
                case NO_STORE:
                    break;
                default:
                    if (tempUrl!=null)
                    imageUrls= new GlideUrl(tempUrl, new
                            OkHttpGlideHeader( mHeaders, OkHttpGlideHeader.RequestType.NONE));
                    break;
            }
        }else {
            if (tempUrl!=null)
            imageUrls= new GlideUrl(tempUrl, new
                    OkHttpGlideHeader( mHeaders, OkHttpGlideHeader.RequestType.NONE));
        }
        // Progress reporting is attached only to GlideUrl models; other sources get no progress
        // callbacks.
        if (imageLoaderConfig!=null&&imageLoaderConfig.getProgressResponseListener()!=null&&imageUrls instanceof GlideUrl){
            OkHttpGlideHeader.setProgressResponseListener(okHttpClient, (GlideUrl)imageUrls, imageLoaderConfig.getProgressResponseListener());
        }
        return imageUrls;
    }

    /**
     * Converts the two ids into a config. The shared defaults in defaultImageLoaderConfig are
     * therefore never used for these overloads.
     */
    private static void loadImage(Object imageUrl, ImageView imageView, int resDefId, int errorResId, ImageLoadingListener imageLoaderListener) {

        ImageLoaderConfig imageLoaderConfig=new ImageLoaderConfig.Builder().setImageDefault(resDefId).setImageOnFail(errorResId).build();
        loadImage(imageUrl,imageView,imageLoaderConfig,imageLoaderListener);
    }


    /**
     * Starts one Glide load and wires up the listener that logs timing and may start a retry.
     * isRetry is true only when this listener calls load again after a failure.
     */
    private static void load(DrawableTypeRequest requestCreator, final ImageView imageView,final ImageLoaderConfig imageLoaderConfig,final ImageLoadingListener imageLoaderListener, final  Object imageUrl, final boolean isRetry) {
        // The exception is caught in loadImage, which then shows the fallback image.
        if (requestCreator == null || imageView == null) {
            throw new IllegalArgumentException("context==null | requestCreator ==null | imageView==null");
        }
        // The flag is read before the reset below. On a retry it therefore holds the value the
        // failing listener just set. Non-GlideUrl sources count as true, so they are never
        // retried.
        final boolean isHttpCDNEnableInSession = imageUrl instanceof GlideUrl?HttpCDNManager_wangsu.isHttpCDNEnableInSession(((GlideUrl)imageUrl).toStringUrl()):true;
        final HttpLogData.dataBean log;
        // Log entries are keyed by URL string. An existing entry is reused, so a retry adds to the
        // first attempt's record. A new entry takes its send time from the Timestamp header,
        // stored in the http-DNS or local-DNS field by mode.
        if (imageUrl instanceof GlideUrl){
            HttpLogData.dataBean d=HttpLogHelper.getLog(((GlideUrl)imageUrl).toStringUrl());
            if (d==null){
                d=new HttpLogData.dataBean();
                d.setLocalUrl(((GlideUrl)imageUrl).toStringUrl());
                d.setRequestType("GET");
                if (HttpCDNManager_wangsu.isHttpdnsFirst()){
                    d.setHttpDnsSendTime(((GlideUrl)imageUrl).getHeaders().get("Timestamp"));
                }else{
                    d.setLocalDnsSendTime(((GlideUrl)imageUrl).getHeaders().get("Timestamp"));
                }
                // Records the CDN IP only when initHeader actually added the CDN header.
                if (((GlideUrl)imageUrl).getHeaders()!=null&&((GlideUrl)imageUrl).getHeaders().get("CDN")!=null){
                    String cdn =  ((GlideUrl)imageUrl).getHeaders().get("CDN");
                    d.setHttpDns(cdn);
                }
                HttpLogHelper.setLog(((GlideUrl)imageUrl).toStringUrl(),d);
            }
            log=d;
        }else {
            log=null;
        }

        // Clears the session flag for this URL once its value has been captured, so a later fresh
        // load of the same URL again starts with false.
        if (isRetry&&imageUrl instanceof GlideUrl){
            HttpManager.setHttpCDNEnableInSession(((GlideUrl) imageUrl).toStringUrl(),false);
        }

        // Both callbacks return false, so Glide still applies its own handling, such as setting
        // the error drawable or the loaded image.
        RequestListener requestListener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                String errMsg="";
                if (e!=null){
                    errMsg=e.getMessage();
                }
                // First failure with the flag false: set it to true, rebuild headers from the URL
                // string (a new Timestamp and a new CDN choice) and load again into the same view.
                // onError is not called here, so the caller hears only the outcome of the retry.
                if(!isHttpCDNEnableInSession&&imageUrl instanceof GlideUrl) {
                    HttpManager.setHttpCDNEnableInSession(((GlideUrl)imageUrl).toStringUrl(),true);
                    try {
                        Object imageNewUrl = initHeader(((GlideUrl)imageUrl).toStringUrl(),imageLoaderConfig);
                        DrawableTypeRequest requestCreator = Glide.with(imageView.getContext()).load(imageNewUrl);
                        load(requestCreator, imageView,imageLoaderConfig, imageLoaderListener,imageNewUrl,true);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // Stores the failed attempt's code and message, and resets the send times for
                    // the retry, under the fields of the current DNS mode.
                    if (log!=null){
                        if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                            log.setHttpDnsResponseCode(HttpManager.getExceptionCode(e));
                            log.setHttpErrMsg(errMsg);
                            log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
                            log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
                        }else {
                            log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                            log.setLocalErrMsg(errMsg);
                            log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                            log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
                        }
                    }
                }else {
                    // Final failure. In http-DNS-first mode the result goes to the local-DNS
                    // fields. Otherwise it goes to the local fields while no http-DNS send time
                    // exists, and to the http-DNS fields once one exists. The entry is then handed
                    // to addLog.
                    if (log!=null&&imageUrl instanceof GlideUrl) {
                        if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                            log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                            log.setLocalErrMsg(errMsg);
                            log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                        }else {
                            if (TextUtils.isEmpty(log.getHttpDnsSendTime())) {
                                log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                log.setLocalErrMsg(errMsg);
                                log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                            }else {
                                log.setHttpDnsResponseCode(HttpManager.getExceptionCode(e));
                                log.setHttpErrMsg(errMsg);
                                log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                            }
                        }
                        HttpLogHelper.addLog(((GlideUrl)imageUrl).toStringUrl(),log,null);
                    }
                    if (imageLoaderListener != null) {
                        imageLoaderListener.onError();
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Memory cache hits touch no network, so only other sources update the log and
                // reset the session flag.
                if(!isFromMemoryCache){
                    if (log!=null&&imageUrl instanceof GlideUrl){
                        // Success fields mirror the failure branch. With the flag false, the code
                        // goes to the field of the current mode; with it true, it goes to the
                        // opposite or the later field.
                        if (!isHttpCDNEnableInSession){
                            if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                log.setHttpDnsResponseCode(HttpURLConnection.HTTP_OK);
                                log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                            }else {
                                log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                            }
                        }else {
                            if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                            }else {
                                if (TextUtils.isEmpty(log.getHttpDnsSendTime())) {
                                    log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                    log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                }else {
                                    log.setHttpDnsResponseCode(HttpURLConnection.HTTP_OK);
                                    log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                }
                            }
                        }

                        HttpLogHelper.addLog(((GlideUrl)imageUrl).toStringUrl(),log,null);
                    }
                    HttpManager.setHttpCDNEnableInSession(imageUrl,false);
                }
                // The entry is removed on every success, memory hits included, so the next load of
                // this URL starts a new record.
                if (imageUrl instanceof GlideUrl){
                    HttpLogHelper.removeLog(((GlideUrl)imageUrl).toStringUrl());
                }
                if (imageLoaderListener != null) {
                    // V2 listeners receive Glide's full callback arguments instead of the plain
                    // onSuccess.
                    if (imageLoaderListener instanceof ImageLoadingV2Listener){
                        ((ImageLoadingV2Listener)imageLoaderListener).onResourceReady(resource,model,target,isFromMemoryCache,isFirstResource);
                    }else {
                        imageLoaderListener.onSuccess();
                    }
                }
                return false;
            }
        };

        // translateConfig returns the same builder it was given, which is why the cast back to
        // DrawableTypeRequest holds.
        DrawableTypeRequest requestCreator1 = (DrawableTypeRequest)translateConfig(requestCreator, imageLoaderConfig,imageUrl);
        requestCreator1.listener(requestListener);

        // asBitmap gives a new bitmap request, so the config and the listener are applied to it
        // again; its centerCrop, fitCenter and transform branches apply only to that type.
        if (imageLoaderConfig!=null&&imageLoaderConfig.isAsBitmap()) {
            translateConfig(requestCreator1.asBitmap(), imageLoaderConfig,imageUrl).
                    listener(requestListener)
                    .into(imageView);
        } else {
            requestCreator1.into(imageView);

        }
    }


    /**
     * Applies config options to a Glide builder and returns the same builder. The disk cache
     * strategy starts as SOURCE and only NO_STORE changes it. With no config and no default
     * config, only that strategy is set.
     */
    private static GenericRequestBuilder translateConfig(GenericRequestBuilder requestCreator, ImageLoaderConfig imageLoaderConfig,Object imageUrl) {
        requestCreator.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        if (imageLoaderConfig == null) {
            imageLoaderConfig = defaultImageLoaderConfig;
        }
        if (imageLoaderConfig != null) {
            // A null priority leaves Glide's default priority.
            if (imageLoaderConfig.getPriority() != null) {
                switch (imageLoaderConfig.getPriority()) {
                    case HIGH:
                        requestCreator.priority(com.bumptech.glide.Priority.HIGH);
                        break;
                    case NORMAL:
                        requestCreator.priority(com.bumptech.glide.Priority.NORMAL);
                        break;
                    case LOW:
                        requestCreator.priority(com.bumptech.glide.Priority.LOW);
                        break;
                }
            }
            // NO_CACHE skips the memory cache and NO_STORE disables disk caching. Several policies
            // can be combined in the array.
            if (imageLoaderConfig.getMemoryPolicies() != null && imageLoaderConfig.getMemoryPolicies().length > 0) {
                for (ImageLoaderConfig.MemoryPolicy memoryPolicy : imageLoaderConfig.getMemoryPolicies()) {
                    switch (memoryPolicy) {
                        case NO_CACHE:
                            requestCreator.skipMemoryCache(true);
                            break;
                        case NO_STORE:
                            requestCreator.diskCacheStrategy(DiskCacheStrategy.NONE);
                            break;
                    }
                }
            }

            // Only positive ids are used, matching the fallback check in loadImage.
            if (imageLoaderConfig.getErrorResId() > 0) {
                requestCreator.error(imageLoaderConfig.getErrorResId());
            }
            if (imageLoaderConfig.getDefResId() > 0) {
                requestCreator.placeholder(imageLoaderConfig.getDefResId());
            }

            // Only drawable requests have crossFade, so bitmap requests skip this step.
            if (imageLoaderConfig.isNoFade()) {
                if (requestCreator instanceof DrawableTypeRequest)
                    ((DrawableTypeRequest) requestCreator).crossFade();
            }

            // Called for every request that has a config, after the crossFade step.
            requestCreator.dontAnimate();
            // Forces decoding to the configured width and height instead of the view's measured
            // size.
            if (imageLoaderConfig.getImageSize() != null) {
                requestCreator.override(imageLoaderConfig.getImageSize().getTargetWidth(), imageLoaderConfig.getImageSize().getTargetHeight());
            }

            // fix type 1: center crop, 2: fit center
            if (requestCreator instanceof DrawableTypeRequest) {
                // Fix type 1 applies center crop and 2 applies fit center; any other value keeps
                // Glide's default. The branches are split by request type because these methods
                // belong to each type separately.
                switch (imageLoaderConfig.getFixType()) {
                    case 1:
                        ((DrawableTypeRequest) requestCreator).centerCrop();
                        break;
                    case 2:
                        ((DrawableTypeRequest) requestCreator).fitCenter();
                        break;
                }
            }

            if (requestCreator instanceof BitmapTypeRequest) {
                switch (imageLoaderConfig.getFixType()) {
                    case 1:
                        ((BitmapTypeRequest) requestCreator).centerCrop();
                        break;
                    case 2:
                        ((BitmapTypeRequest) requestCreator).fitCenter();
                        break;
                }
            }

            // Bitmap requests take the transformation through transform. Any other request is cast
            // to DrawableTypeRequest and uses bitmapTransform.
            if (imageLoaderConfig.getRoundedTransformationBuilder() != null) {
                Transformation<Bitmap> roundedTransformation = imageLoaderConfig.getRoundedTransformationBuilder().build();
                if (roundedTransformation != null && requestCreator instanceof BitmapTypeRequest) {
                    ((BitmapTypeRequest) requestCreator).transform(roundedTransformation);
                } else if (roundedTransformation != null) {
                    ((DrawableTypeRequest) requestCreator).bitmapTransform(roundedTransformation);
                }
            }
        }
        return requestCreator;
    }

    /**
     * Decodes a local file to a Bitmap scaled to width by height. Disk caching is off. The
     * SimpleTarget delivers the result, and the listener reports only errors: its onResourceReady
     * returns false so the target still receives the bitmap.
     */
    public static void getBitmap(Context context, File imageUrl, final BitmapLoadingListener listener, int width, int height) {

        RequestListener<File, Bitmap> requestListener = new RequestListener<File, Bitmap>() {
            @Override
            public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null)
                    listener.onError();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

                return false;
            }
        };

        Glide.with(context)
                .load(imageUrl)
                .asBitmap()//指定ImageView　加载Bitmap
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()//不显示动画
                .listener(requestListener)
                .into(new SimpleTarget<Bitmap>(width, height) { //指定宽高
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                        if (listener != null)
                            listener.onSuccess(resource);
                    }

                });
    }

    /**
     * Same as the full overload without progress reporting.
     */
    public static void getBitmap(Context context, final String imageUrl, final BitmapLoadingListener listener, int width, int height) {
        getBitmap(context,imageUrl,listener,width,height,null);
    }

    /**
     * Delivers a decoded Bitmap for a URL. When dlw is set it loads through Glide with no custom
     * headers. Otherwise it sends its own OkHttp request with a Timestamp header, an optional CDN
     * Host and IP, per-URL logging and one more call after a failure when the listed flag is
     * false.
     */
    public static void getBitmap(final Context context, final String imageUrl, final BitmapLoadingListener listener, final int width, final  int height,final ProgressResponseListener progressResponseListener) {

        final String finalUrl = HttpManager.checkHttps(imageUrl, true);
        // A URL that checkHttps turns into null fails at once, without any request.
        if (finalUrl == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (dlw!=null) {
            RequestListener<String, Bitmap> requestListener = new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    if (listener != null)
                        listener.onError();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            };

            Glide.with(context)
                    .load(finalUrl)
                    .asBitmap()//指定ImageView　加载Bitmap
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()//不显示动画
                    .listener(requestListener)
                    .into(new SimpleTarget<Bitmap>(width, height) { //指定宽高
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                            if (listener != null)
                                listener.onSuccess(resource);
                        }

                    });
        }else {
            // Exceptions from building or enqueuing the request reach the empty catch at the end,
            // and the listener is not called.
            boolean temp=false;
            try{
                Request.Builder requestBuilder=new Request.Builder().url(finalUrl);
                String time=String.valueOf(System.currentTimeMillis());
                requestBuilder.header("Timestamp",time);
                // The retry decision comes from the URL list, not from the session flag that
                // load() reads.
                temp= HttpCDNManager_wangsu.isHttpCDNEnableInList(finalUrl);
                final boolean isHttpCDNEnableInSession=temp;
                // As in load(), an existing log entry for the URL is reused, so a retry adds to
                // the first attempt's record.
                final HttpLogData.dataBean d=HttpLogHelper.getLog(finalUrl);
                final HttpLogData.dataBean log;
                if (d==null) {
                    log = new HttpLogData.dataBean();
                    log.setLocalUrl(finalUrl);
                    log.setRequestType("GET");
                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                        log.setHttpDnsSendTime(time);
                    } else {
                        log.setLocalDnsSendTime(time);
                    }
                    HttpLogHelper.setLog(finalUrl,log);
                }else {
                    log=d;
                }

                try {
                    URL sUrl=new URL(finalUrl);
                    String host = sUrl.getHost();
                    // Same CDN gating as initHeader; here the chosen IP is also written into the
                    // log entry.
                    if (HttpCDNManager_wangsu.isHttpCDNEnable()){
                        String ips=null;
                        if (!(HttpCDNManager_wangsu.isHttpdnsFirst()? HttpCDNManager_wangsu.isHttpCDNEnableInList(finalUrl) : !HttpCDNManager_wangsu.isHttpCDNEnableInList(finalUrl))){
                            ips=  HttpCDNManager_wangsu.getInstants().getCNDIP(host);
                        }
                        if (ips!=null){
                            requestBuilder.header("Host", host);
                            requestBuilder.header("CDN", ips);
                            if (log!=null){
                                log.setHttpDns(ips);
                            }
                        }

                    }
                }catch (MalformedURLException e){

                }
                // Sets the session flag for this URL to false before the request is sent.
                HttpManager.setHttpCDNEnableInSession(finalUrl,false);
                Request request=requestBuilder.build();

                // With a progress listener the call goes through the client that ProgressHelper
                // returns, so download progress is reported.
                if (progressResponseListener!=null){
                    OkHttpClient client= ProgressHelper.addProgressResponseListener(okHttpClient,progressResponseListener);
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            String errMsg="";
                            if (e!=null){
                                errMsg=e.getMessage();
                            }

                            // First failure with the flag false: set the session flag and call
                            // getBitmap again with the same arguments. That call re-runs
                            // checkHttps, builds a new request and finds the existing log entry by
                            // URL.
                            if(!isHttpCDNEnableInSession) {
                                HttpManager.setHttpCDNEnableInSession(finalUrl,true);
                                getBitmap(context,finalUrl,listener,width,height,progressResponseListener);
                                if (log!=null){
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setHttpDnsResponseCode(HttpManager.getExceptionCode(e));
                                        log.setHttpErrMsg(errMsg);
                                        log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
                                        log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                        log.setLocalErrMsg(errMsg);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
                                    }
                                }
                            }else {

                                // Final failure. Unlike load(), the choice of fields depends on
                                // whether a local-DNS response time has already been recorded.
                                if (log!=null){
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                        log.setLocalErrMsg(errMsg);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    } else {
                                        if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
                                            log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                            log.setLocalErrMsg(errMsg);
                                            log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }else {
                                            log.setHttpDnsResponseCode(HttpManager.getExceptionCode(e));
                                            log.setHttpErrMsg(errMsg);
                                            log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }
                                    }
                                    HttpLogHelper.addLog(finalUrl,log,null);
                                }
                                if (listener != null)
                                    listener.onError();
                            }

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // OkHttp sets networkResponse to null when the cache served the
                            // response, so only network responses are logged.
                            if (log!=null&&response.networkResponse()!=null){
                                if (!isHttpCDNEnableInSession){
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setHttpDnsResponseCode(HttpURLConnection.HTTP_OK);
                                        log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    }
                                }else {
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
                                            log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                            log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }else {
                                            log.setHttpDnsResponseCode(HttpURLConnection.HTTP_OK);
                                            log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }
                                    }
                                }
                                HttpLogHelper.addLog(finalUrl,log,null);
                            }
                            // Non-2xx responses close the body and report onError.
                            if (!response.isSuccessful()) {
                                response.body().close();
                                if (listener != null)
                                    listener.onError();
                                return;
                            }
                            response.body().contentLength();
                            // Decoding runs on OkHttp's callback thread, so onSuccess is called
                            // off the main thread. decodeStream returns null for data it cannot
                            // decode, and that null reaches onSuccess.
                            InputStream is = response.body().byteStream();
                            if (listener != null)
                                listener.onSuccess(BitmapFactory.decodeStream(is));

                        }
                    });
                }else {
                    // Same handling as the progress branch, on the shared client.
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            String errMsg="";
                            if (e!=null){
                                errMsg=e.getMessage();
                            }

                            if(!isHttpCDNEnableInSession) {
                                HttpManager.setHttpCDNEnableInSession(finalUrl,true);
                                getBitmap(context,finalUrl,listener,width,height,progressResponseListener);
                                if (log!=null){
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setHttpDnsResponseCode(HttpManager.getExceptionCode(e));
                                        log.setHttpErrMsg(errMsg);
                                        log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
                                        log.setLocalDnsSendTime(String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                        log.setLocalErrMsg(errMsg);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        log.setHttpDnsSendTime(String.valueOf(System.currentTimeMillis()));
                                    }
                                }
                            }else {

                                if (log!=null){
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                        log.setLocalErrMsg(errMsg);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    } else {
                                        if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
                                            log.setLocalDnsResponseCode(HttpManager.getExceptionCode(e));
                                            log.setLocalErrMsg(errMsg);
                                            log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }else {
                                            log.setHttpDnsResponseCode(HttpManager.getExceptionCode(e));
                                            log.setHttpErrMsg(errMsg);
                                            log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }
                                    }
                                    HttpLogHelper.addLog(finalUrl,log,null);
                                }
                                if (listener != null)
                                    listener.onError();
                            }

                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            if (log!=null&&response.networkResponse()!=null){
                                if (!isHttpCDNEnableInSession){
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setHttpDnsResponseCode(HttpURLConnection.HTTP_OK);
                                        log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    }
                                }else {
                                    if (HttpCDNManager_wangsu.isHttpdnsFirst()) {
                                        log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                        log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        if (TextUtils.isEmpty(log.getLocalDnsResponseTime())) {
                                            log.setLocalDnsResponseCode(HttpURLConnection.HTTP_OK);
                                            log.setLocalDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }else {
                                            log.setHttpDnsResponseCode(HttpURLConnection.HTTP_OK);
                                            log.setHttpDnsResponseTime(String.valueOf(System.currentTimeMillis()));
                                        }
                                    }
                                }
                                HttpLogHelper.addLog(finalUrl,log,null);
                            }

                            if (!response.isSuccessful()) {
                                response.body().close();
                                if (listener != null)
                                    listener.onError();
                                return;
                            }
                            response.body().contentLength();
                            InputStream is = response.body().byteStream();
                            if (listener != null)
                                listener.onSuccess(BitmapFactory.decodeStream(is));
                        }
                    });
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Uses a 500 by 500 target size.
     */
    public static void getBitmap(Context context, final String imageUrl, final BitmapLoadingListener listener) {
        getBitmap(context, imageUrl, listener,500,500);
    }


    /**
     * With dlw and a URL it asks the Glide disk cache, which may return null. Otherwise it builds
     * the OkHttp cache's body file path, the MD5 hex of the URL plus ".1", and returns it even if
     * the file does not exist. The path is rebuilt through getBitmapCachePath, so it matches only
     * a cacheDir that createCacheDir made.
     */
    public static File getCache(Context context, String url){
        File resourceFile=null;
        url=HttpManager.checkHttps(url,true);
        String diskCacheKey;
        if (dlw != null&&url!=null) {
            resourceFile = dlw.get(new StringSignature(url));
        }else if (okCache!=null){
            diskCacheKey = Util.md5Hex(url);
            String cacheDir1 = getBitmapCachePath(context,CACHE_PATH) + File.separatorChar + diskCacheKey + ".1";
            resourceFile= new File(cacheDir1);
        }
        return resourceFile;
    }

    /**
     * Removes one URL from dlw, clears all of Glide's memory cache, and deletes the OkHttp body
     * file at the same derived path as getCache. Every exception is swallowed.
     */
    public static void clearCache(Context context, String url){
        url=HttpManager.checkHttps(url,true);
        String diskCacheKey;
        try {
            if (dlw != null&&url!=null) {
                dlw.delete(new StringSignature(url));

                Glide.get(context).clearMemory();
            }

            if (okCache!=null){
                diskCacheKey = Util.md5Hex(url);
                String cacheDir1 = getBitmapCachePath(context,CACHE_PATH) + File.separatorChar + diskCacheKey + ".1";
                File temp= new File(cacheDir1);
                if (temp.exists()){
                    temp.delete();
                }
            }
        }catch (Exception e){

        }

    }

    /**
     * Sums only regular files directly inside cacheDir and does not descend into subdirectories.
     * Returns 0 when cacheDir is null or missing.
     */
    public static synchronized long getCacheSize() {
        long cacheSize = 0;
        if (cacheDir != null) {
            if (cacheDir.exists()) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File imageCache : files) {
                        if (imageCache.isFile()) {
                            cacheSize = cacheSize + imageCache.length();
                        }
                    }
                }
            }
        }
        return cacheSize;
    }

    /**
     * Glide's clearDiskCache must run off the main thread, so this method must be called from a
     * background thread.
     */
    public static void clearCache(Context context) {
        if (dlw != null)
            dlw.clear();
        if (okCache!=null) {
            try {
                okCache.delete();
                // A deleted Cache cannot be reused, so a new one with the same directory and size
                // is attached to the client.
                okCache = new Cache(cacheDir, MAX_DISK_CACHE_SIZE);
                okHttpClient.setCache(okCache);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Glide.get(context).clearDiskCache();
    }




    /**
     * Casts a system service to the caller's expected type, unchecked, for
     * calculateMemoryCacheSize.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getService(final Context context, final String name) {
        return (T) context.getSystemService(name);
    }

    /**
     * Returns one eighth of the app's memory class in bytes, using the large class on API 11 and
     * up when the manifest asks for a large heap. Integer division drops the remainder: 100 MB
     * gives 12 MiB, and 64 MB gives 8 MiB (8388608 bytes).
     */
    private static int calculateMemoryCacheSize(Context context) {

        int memoryCacheSize;
        ActivityManager activityManager =
                (ActivityManager) getService(context, Context.ACTIVITY_SERVICE);

        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = activityManager.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = ActivityManagerHoneycomb.getLargeMemoryClass(activityManager);
        }
        memoryCacheSize = 1024*1024*(memoryClass/8);

        return memoryCacheSize;
    }

    /**
     * Returns the cache directory File even when mkdirs fails; it returns null only if an
     * exception was thrown.
     */
    private static File createCacheDir(Context context) {
        File f = null;
        try {
            String cacheDir = getBitmapCachePath(context, CACHE_PATH);
            f = new File(cacheDir);
            if (f != null && !f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            f = null;
        }
        return f;
    }

    /**
     * Uses the internal cache directory unless external storage is mounted. Then API 8 and below
     * use the root of external storage, and later versions use the app's external cache directory
     * when it is available.
     */
    private static String getBitmapCachePath(Context context, String paramName) {
        String filepath = context.getCacheDir().getAbsolutePath() + File.separatorChar + paramName;

        if (isSDCardAvaliable()) {
            if (Build.VERSION.SDK_INT <= 8) {
                filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + paramName;
            } else {
                if (context.getExternalCacheDir() != null) {
                    filepath = context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + paramName;
                }
            }
        }
        return filepath;
    }

    private static boolean isSDCardAvaliable() {
        // Only the MEDIA_MOUNTED state counts as available; read-only or removed storage uses
        // internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Aims for 2% of the volume's total space, clamped to 5 to 50 MiB. Example: a 16 GiB volume
     * gives about 343 MB, capped at 50 MiB; a 100 MB volume gives 2 MB, raised to 5 MiB. A StatFs
     * IllegalArgumentException yields 5 MiB.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());

            // Target 2% of the total space.
            long available = ((long) statFs.getBlockCount() * (long) statFs.getBlockSize())/50;

            size = available;

            // Bound inside min/max size for disk cache.
            size= Math.min(size, MAX_DISK_CACHE_SIZE);
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(size, MIN_DISK_CACHE_SIZE);
    }

    /**
     * Keeps the API 11 call to getLargeMemoryClass in its own class marked with TargetApi, so
     * calculateMemoryCacheSize reaches it only behind its version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class ActivityManagerHoneycomb {
        static int getLargeMemoryClass(ActivityManager activityManager) {
            return activityManager.getLargeMemoryClass();
        }
    }
}
