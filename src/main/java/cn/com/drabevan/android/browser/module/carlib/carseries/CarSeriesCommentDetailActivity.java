/*
 * Shows one owner-review detail page by fetching its HTML over HTTP and loading it into a WebView.
 * init builds the first URL from the "commentId" intent extra, stores it in mUrl and curUrl, and
 * hands it to loadDataWithUrl. Links that begin with mUrl's part before "?" are fetched the same
 * way and become curUrl; other links go to the base client. WebView errors set isError, which
 * onPageFinished reads to show the exception view. Tapping that view clears the flag and fetches
 * curUrl again. The views must be bound before init runs, because loadDataWithUrl changes them.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.fentara.android.browser.utils.Logs;

import com.velrelin.android.basic.Mofang;

/**
 * 车系点评详情
 * 
 */
public class CarSeriesCommentDetailActivity extends BaseFragmentActivity
        implements View.OnClickListener {
    private static final String TAG = CarSeriesCommentDetailActivity.class
            .getSimpleName();

    private BaseWebView mWebView = null;
    private ProgressBar mProgressBar = null;
    private CustomException mExceptionView = null;
    /**
     * First-page URL, whose part before "?" is the prefix that marks links to fetch inside this
     * screen.
     */
    private String mUrl = "";
     /**
      * Last URL sent to loadDataWithUrl, refetched when the exception view is tapped.
      */
     private String curUrl = "";
    
    private String mCommentId = "";

    /**
     * Set only by the two error callbacks, read in onPageFinished, and cleared only in onClick, so
     * once set it stays set across later page loads until the user taps to retry.
     */
    private boolean isError = false;

    private BaseWebViewClient mClient = new BaseWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isTrue = false;
            // For mUrl of the form P?q the prefix is P, so any link starting with P (for example
            // the same page with another pageNo) is fetched here; mUrl must contain "?" for this
            // to work.
            String content = mUrl.substring(0, mUrl.indexOf("?"));
            if (url.startsWith(content)) {
                // Returning true stops the WebView from navigating itself, because the content
                // arrives through the HTTP request and loadDataWithBaseURL instead.
                isTrue = true;
                loadDataWithUrl(url);// 加载内容
                curUrl = url;
            } else {
                isTrue = super.shouldOverrideUrlLoading(view, url);
            }
            return isTrue;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logs.d(TAG, "onLoadResource");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Only records the failure; the exception view is switched later in onPageFinished.
            isError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            isError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logs.d(TAG, "onPageFinished: " + url);
            mProgressBar.setVisibility(View.GONE);
            // The progress bar is hidden on every finish, and the exception view shows whenever
            // any earlier error was recorded.
            if (isError) {
                mExceptionView.setVisibility(View.VISIBLE);
            } else {
                mExceptionView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logs.d(TAG, "onPageStarted: " + url);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_carseries_comment_detail_layout);
    }

    @Override
    protected void findViewById() {
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getTitleTV().setText("车主点评");
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        mWebView = (BaseWebView) findViewById(R.id.carseries_comment_detail_webview);
        mWebView.setWebViewClient(mClient);
        mExceptionView = (CustomException) findViewById(R.id.exception_view);
        mExceptionView.setExcepitonHitTV(getResources().getString(
                R.string.hit_load_failure));
        mExceptionView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        mExceptionView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        // With no intent, mCommentId stays at its empty default before formatting.
        if (intent != null) {
            mCommentId = intent.getStringExtra("commentId");
        }
        // "pageNo=1" is appended straight onto the formatted text, so it joins whatever separator
        // the format string ends with.
        mUrl = String.format(HttpURLs.URL_CARSERIES_COMMENT_DETAIL, mCommentId) + "pageNo=1";
        curUrl = mUrl;
        Logs.d(TAG, "url: " + mUrl);
        loadDataWithUrl(mUrl);
    }
    
    /**
     * 加载页面内容
     */
    private void loadDataWithUrl(final String url) {
        mProgressBar.setVisibility(View.VISIBLE);
        // doInBackground returns null, so onResponse ignores its data argument and reads the raw
        // response text.
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {

            @Override
            public void onFailure(int code, Exception e) {
                mProgressBar.setVisibility(View.GONE);
                mExceptionView.setVisibility(View.VISIBLE);
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object data, HttpManager.PCResponse pcResponse) {
                // Only a non-null response with code 200 is rendered; any other code, like a
                // network failure, hides the progress bar and shows the exception view.
                if (pcResponse != null && pcResponse.getCode() == 200) {
                    String content = pcResponse.getResponse();
                    // url serves as both the base URL, against which relative links resolve, and
                    // the history URL.
                    mWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", url);
                    mProgressBar.setVisibility(View.GONE);
                    mExceptionView.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mExceptionView.setVisibility(View.VISIBLE);
                }
            }
        }, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page name on resume and pairs it with Mofang.onPause below.
        Mofang.onResume(this, "车主点评页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the exception view, so a click here is always a
        // retry; the flag is cleared first so the reloaded page can hide that view.
        isError = false;
        mProgressBar.setVisibility(View.VISIBLE);
        loadDataWithUrl(curUrl);
    }
}
