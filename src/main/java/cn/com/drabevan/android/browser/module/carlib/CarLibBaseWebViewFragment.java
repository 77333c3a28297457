/*
 * Base fragment that shows one car series or car model page in a WebView. On the first
 * onCreateView it inflates one layout, binds the WebView, failure view, progress bar and compare
 * widgets, then loads the URL a subclass builds in pieceUrl. A private WebViewClient sends link
 * clicks to handleUrl, shows the progress bar while a page loads and records errors in isError.
 * When a page finishes, the client either shows the failure view with a rate-limited toast or
 * hides it. Tapping the failure view clears isError and reloads the same way.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;

/**
 * 车系、车型通用Fragment
 */
public abstract class CarLibBaseWebViewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = CarLibBaseWebViewFragment.class.getSimpleName();

    protected Context mContext;
    protected Activity mActivity;
    /**
     * Public so outside code can reach the WebView; it stays null until onCreateView inflates the
     * layout, which is why loadUrl and loadJSFunction check it.
     */
    public BaseWebView mWebView = null;
    protected ProgressBar mProgressBar = null;
    protected String mUrl = "";
    protected RelativeLayout mCompareToggle = null;
    protected TextView mCompareCountTV = null;
    /**
     * Set by either error callback and read in onPageFinished; only a click on the failure view
     * resets it, so once true it stays true across later loads until that click.
     */
    protected boolean isError = false;//webview加载是否异常的标记
    protected CustomException exceptionTV;
    protected boolean isFinish = false;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and the page loaded once
     * per fragment instance.
     */
    protected View view;//用来控制fragment初始化次数问题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created and
        // nothing is loaded.
        if (container == null) {
            return null;
        }
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_carseries_webview_layout, null);
            findView(view);
            initData();
        } else {
            // On a later call the cached root may still sit in its previous parent;
            // removeAllViewsInLayout clears every child of that parent so the same view can be
            // returned and attached again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeAllViewsInLayout();
            }
        }
        return view;
    }

    protected void initData() {
        loadUrl();
    }

    protected abstract void init();

    public abstract String pieceUrl();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void loadViewLayout(LayoutInflater inflater, ViewGroup container);

    protected abstract boolean handleUrl(String str);

    protected abstract String setRequestTag();

    protected String getRequestTag() {
        return setRequestTag();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the URL from pieceUrl on every call, so a retry uses whatever state the subclass
     * holds now; the null checks make it do nothing to views that are not inflated yet.
     */
    protected void loadUrl() {
        if (null != mProgressBar) {
            mProgressBar.setVisibility((View.VISIBLE));
        }
        mUrl = pieceUrl();
        if (null != mWebView) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * The string goes straight to WebView.loadUrl, so callers pass a complete javascript: URL
     * rather than bare script.
     */
    protected void loadJSFunction(String loadJS) {
        Logs.d(TAG, "js: " + loadJS);
        if (null != mWebView) {
            mWebView.loadUrl(loadJS);
        }
    }

    /**
     * Needs the inflated fragment_carseries_webview_layout; the client is set here, before
     * initData starts the first load, so the callbacks of that first load reach this class.
     */
    private void findView(View v) {
        mWebView = (BaseWebView) v.findViewById(R.id.carseries_webview);
        mWebView.setWebViewClient(mClient);

        exceptionTV = (CustomException) v.findViewById(R.id.exception_view);
        exceptionTV.setOnClickListener(this);
        exceptionTV.setExcepitonHitTV(getResources().getString(R.string.hit_load_failure));
        mProgressBar = (ProgressBar) v.findViewById(R.id.app_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);

        mCompareToggle = (RelativeLayout) v.findViewById(R.id.rlayout_vs);
        mCompareCountTV = (TextView) v.findViewById(R.id.textview_count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exception_view:
                // Clearing the flag first lets the next onPageFinished hide the failure view
                // unless a new error arrives during the reload.
                this.isError = false;
                mProgressBar.setVisibility(View.VISIBLE);
                // 加载失败，重新加载
                this.loadUrl();
                break;
        }
    }

    protected BaseWebViewClient mClient = new BaseWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true keeps the WebView from loading the URL itself; the subclass decides
            // for each URL.
            return handleUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();//加载异常时停止加载
            view.clearView();//加载异常时清除之前设置的视图
            // Only records the failure; the failure view and toast are handled in onPageFinished.
            CarLibBaseWebViewFragment.this.isError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            view.stopLoading();//加载异常时停止加载
            view.clearView();//加载异常时清除之前设置的视图
            CarLibBaseWebViewFragment.this.isError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mProgressBar.setVisibility(View.GONE);
            if (CarLibBaseWebViewFragment.this.isError) {
                exceptionTV.setLoadFaileException();
                //如果距离上次报错时间不足2s就不再报错，2s以外报错一次并更新时间
                if (System.currentTimeMillis() - showTime < 2000) {
                    // The time is refreshed even when the toast is skipped, so failures at 0, 1500
                    // and 3000 ms give only the first toast, because each gap to the previous
                    // failure is 1500 ms.
                    showTime = System.currentTimeMillis();
                } else {
                    showTime = System.currentTimeMillis();
                    ToastUtils.showNetworkException(mContext);
                }
            } else {
                exceptionTV.setVisibility(View.GONE);
            }
        }
    };
}
