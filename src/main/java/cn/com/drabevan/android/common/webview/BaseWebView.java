/*
 * WebView subclass that both constructors configure the same way: JavaScript and DOM storage on,
 * zoom off, and mixed-content compatibility mode from API 21. setTouchable can make the view
 * ignore touches. syncCookie writes the login session id as a cookie for a given URL and persists
 * the cookie store.
 */
package cn.com.drabevan.android.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.drabevan.android.browser.module.utils.AccountUtils;

/**
 * 应用通用 WebView：打开 JS、DOM storage，可把登录态 cookie 同步给页面
 */
public class BaseWebView extends WebView {

    private boolean touchable = true;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 为 false 时页面不处理触摸，事件交给外层
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When untouchable it returns false without calling super, so the view neither scrolls nor
        // consumes the event.
        return touchable && super.onTouchEvent(event);
    }

    /**
     * 把登录的 common_session_id 写入该 url 的 cookie
     */
    public void syncCookie(Context context, String url) {
        // An empty or null url returns before any cookie change.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String sessionId = AccountUtils.getSessionId(context);
        if (!TextUtils.isEmpty(sessionId)) {
            // Without a session id nothing is written; otherwise the cookie
            // "common_session_id=<id>" is set for this url.
            cookieManager.setCookie(url, "common_session_id=" + sessionId);
        }
        // From API 21 flush persists cookies; earlier versions sync through the CookieSyncManager
        // singleton, which createInstance makes if absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context).sync();
        }
    }
}
