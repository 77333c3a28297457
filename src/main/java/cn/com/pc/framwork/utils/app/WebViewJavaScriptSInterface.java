/*
 * Base object for a WebView to expose to page JavaScript. Its concrete methods marked
 * @JavascriptInterface let page scripts read device and app details from the Context given to the
 * constructor. Subclasses supply the analytics, login, share and identity methods. Page content
 * sent through getHtml goes to the Handler as a CODE_GET_HTML message, so the handler processes it
 * on its own thread. A callback name can be stored and read back through setCallBack and
 * getCallBack.
 */
package cn.com.pc.framwork.utils.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.com.pc.framwork.utils.network.NetworkUtils;

import com.velrelin.android.basic.Mofang;

public abstract class WebViewJavaScriptSInterface {

    /**
     * Only stored and returned by the accessors; nothing else in this class reads it.
     */
    private String callBack;

    /**
     * Target for getHtml messages; a null handler would make getHtml throw.
     */
    private Handler mHandler;

    private Context context;

    /**
     * Message codes for the handler; this class itself sends only CODE_GET_HTML.
     */
    public static final int CODE_SHARE_FAIL = 0;      //分享失败
    public static final int CODE_SHARE_SUCCESS = 1;   //分享成功
    public static final int CODE_GET_HTML = 2;   //获取HTML

    private static final String TAG = "WebViewJavaScriptSInterface";

    /**
     * Private, so subclasses must pass a Context and a Handler.
     */
    private WebViewJavaScriptSInterface() {
    }

    public WebViewJavaScriptSInterface(@NonNull Context context, @NonNull Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    /**
     * 统计事件
     *
     * @param eventName
     */
    public abstract void count(String eventName);

    public abstract void countWithId(String eventName, String eventId , String type);


    /**
     * 统计事件
     *
     * @param eventName
     */
    public abstract void events(String eventName);


    /**
     * 统计事件及标签
     *
     * @param event
     * @param tag
     */
    public abstract void eventKeyAndTag(String event, String tag);


    /**
     * 跳转登录
     */
    @JavascriptInterface
    public abstract boolean login();

    /**
     * 隐藏分享按钮
     *
     * @param hidden
     */
    public abstract void hiddenShareButtonHidden(boolean hidden);

    /**
     * android渠道名
     */
    @JavascriptInterface
    public String channelName() {

        // Reads the "MOFANG_CHANNEL" entry from the application's manifest meta-data. Returns null
        // when the package lookup fails or the key is absent.
        String channel = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = ai.metaData.getString("MOFANG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 获取系统版本号
     */
    @JavascriptInterface
    public String sdkVer() {
        // Returns the API level as text, for example "28"; systemVer returns the release name
        // instead.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 魔方AppKey
     */
    @JavascriptInterface
    public String mofanAppkey() {
        // Returns "" when context is null instead of calling the Mofang SDK.
        return context == null ? "" : Mofang.getAppKey(context);
    }

    /**
     * 设备类型
     */
    @JavascriptInterface
    public String platform() {
        return "Android";
    }


    /**
     * 获取设备ID
     */
    @JavascriptInterface
    public String devId() {
        return context == null ? "" : Mofang.getDevId(context);
    }

    /**
     * 获取commonSessionId
     */
    @JavascriptInterface
    public abstract String commonSessionId();

    /**
     * 获取AppId
     */
    @JavascriptInterface
    public abstract String appId();

    /**
     * 获取AppVer
     */
    @JavascriptInterface
    public abstract String appVer();

    @JavascriptInterface
    public String systemVer() {

        // Returns the user-visible release string, not the API level that sdkVer returns.
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取HTML内容
     */
    @JavascriptInterface
    public void getHtml(String string) {
        // JavaScript interface calls arrive on a WebView background thread, so the content is
        // posted to the handler with the string as the message obj.
        mHandler.obtainMessage(CODE_GET_HTML, string).sendToTarget();
    }

    /**
     * 传输的数据类型   shareType：  0. 网页分享  1. 圈子分享   2.推荐赚金币分享
     * icon：图片地址必传：   例：http://res.example/res/test/1470717606885
     * url：    例：http://d.example/i/_6HCGN如果为空，加载进度条
     */

    @JavascriptInterface
    public abstract void share(String shareTitle, String shareContent, String shareIcon, String shareUrl, String shareType);

    public String getCallBack() {
        return callBack;
    }

    public void setCallBack(String callBack) {
        this.callBack = callBack;
    }

    /**
     * PCJSKit 版本号
     */
    @JavascriptInterface
    public String PCJSKitVersion() {
        // Fixed version string reported to page scripts.
        return "1.0";
    }

    /**
     * 网络状况
     *
     * @return true 有网络 false 没有网络
     */
    public boolean networkOK() {
        // Has no @JavascriptInterface mark, so on API 17 and up page scripts cannot call it; the
        // same holds for showToast and the install checks below.
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * 显示Toast
     */
    public void showToast(String toastText) {
        // A Toast must be shown from a thread that has a Looper, such as the main thread.
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
    }

    /**
     * 安装状态qq
     */
    public boolean isQQInstalled() {
        // Checks for the app by its package name.
        return AppUtils.isExistApp(context, "com.tencent.mobileqq");
    }

    /**
     * 安装状态微信
     */
    public boolean isWXAppInstalled() {
        return AppUtils.isExistApp(context, "com.tencent.mm");
    }

    /**
     * 安装状态微博
     */
    public boolean isWeiboAppInstalled() {
        return AppUtils.isExistApp(context, "com.sina.weibo");
    }


    /**
     * 分享到第三方,不启动原生界面
     *
     * type: 1=微信好友 2=微信朋友圈 3=QQ空间
     *
     */
    @JavascriptInterface
    public abstract void shareWithoutSurface(String shareTitle, String shareContent, String shareIcon, String shareUrl, String shareType, int type);
}
