/*
 * Routes link loads in an in-app WebView: when the view's context is an Activity,
 * URIUtils.dispatchByUrl decides how the URL is handled and what to return; otherwise
 * WebViewClient's default applies.
 */
package cn.com.drabevan.android.common.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.fentara.android.browser.utils.URIUtils;

/**
 * 应用内网页的默认 WebViewClient：链接交给 URIUtils 统一分发（内部 URI、apk、电话、http 在当前页打开）
 */
public class BaseWebViewClient extends WebViewClient {

    /** 上次提示加载出错的时间，子类用它避免 2 秒内重复提示 */
    protected long showTime;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        // URIUtils needs an Activity, so a view built on another kind of context falls back to the
        // framework default.
        if (context instanceof Activity) {
            return URIUtils.dispatchByUrl((Activity) context, view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
