/*
 * Shows a web page in an activity with a white action bar whose left button closes it. The base
 * class calls findViewById, setListener and init in that order, so the web view and progress bar
 * are found before listeners use them, and before init reads the title and url extras and loads
 * the page. The progress bar shows from page start until page finish. The back key steps through
 * web history before it closes the page.
 */
package cn.com.drabevan.android.browser.common;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;

/**
 * 带标题的网页（服务条款、个人信息保护声明等），extras: "title"、"url"
 */
public class WebViewActivity extends BaseFragmentActivity {
    private BaseWebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.common_webview_activity);
    }

    @Override
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        mWebView = (BaseWebView) findViewById(R.id.common_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() closes the page at once, unlike the system back key, which first walks
                // back through the web history.
                finish();
            }
        });
        mWebView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void init() {
        actionBar.getTitleTV().setText(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        // Cookies are synced for the url before loadUrl so that the first request can carry them.
        mWebView.syncCookie(mContext, url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        mWebView.destroy();
        super.onDestroy();
    }
}
