/*
 * Shows a car-loan web page for a series, and optionally a model, in one area inside a WebView.
 * init reads the ids and fromType from the launching Intent, builds mUrl, attaches the custom
 * client and loads the page if a network is available. The client's error callbacks set the shared
 * isError flag, and onPageFinished uses it to choose between the exception view and the WebView.
 * Tapping the exception view clears the flag and loads again. init uses the views looked up in
 * findViewById, so they must be found first.
 */
package cn.com.drabevan.android.browser.module.carlib;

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
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

public class CarBussinessActivity extends BaseFragmentActivity {

    private String TAG = "CarBussinessActivity";
    private CustomException exception_view;
    private ProgressBar mProgressBar;

    private String serialId;
    private String modelId;

    // 区域id
    private String areaId;

    private WebView webView;

    private boolean isError = false;

    private int fromType = 0;
    public final static String FROM_TYPE = "fromType";
    public static String SERIES_ID = "SERIES_ID";
    public static String AREA_ID = "AREA_ID";
    public static String MODEL_ID = "MODEL_ID";
    private String mUrl = "";
    /**
     * shouldOverrideUrlLoading returns true, so the client handles every navigation itself.
     * Because parseUrl returns false, each link is loaded into this same WebView.
     */
    private BaseWebViewClient mClient = new BaseWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (parseUrl(url)) {

                }else {
                    view.loadUrl(url);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logs.d(TAG, "onLoadResource: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logs.d(TAG, "onPageFinished: " + url);
            mProgressBar.setVisibility(View.GONE);
            // isError is reset only by the exception view's click handler, so after a failure
            // every later page finish keeps the exception view showing until the user taps it.
            if (isError) {
                exception_view.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                exception_view.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logs.d(TAG, "onPageStarted: " + url);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops and blanks the page. The swap to the exception view happens in onPageFinished.
            view.stopLoading();
            view.clearView();
            isError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors are handled the same way as load errors and end in the exception view.
            view.stopLoading();
            view.clearView();
            isError = true;
        }
    };


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.discount_dealer_datail_layout);
    }

    @Override
    protected void findViewById() {
        exception_view = (CustomException) findViewById(R.id.exception_view);
        webView = (WebView) findViewById(R.id.webView);
        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exception_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before loadUrl so that the new load's onPageFinished shows
                // the WebView unless another error occurs.
                isError = false;
                mProgressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                exception_view.setVisibility(View.GONE);
                loadUrl();
            }
        });
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        serialId = intent.getStringExtra(SERIES_ID);
        areaId = intent.getStringExtra(AREA_ID);
        fromType = intent.getIntExtra(FROM_TYPE, 0);
        modelId = intent.getStringExtra(MODEL_ID);
        actionBar.getTitleTV().setText("贷款购车");
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        // Example: fromType 0 with areaId "1" and serialId "2" gives a path ending in
        // "/choose/r1/sg2/f3/". fromType 1 inserts "-m" plus modelId after the series id. Any
        // other fromType leaves mUrl empty, and a missing extra is concatenated as the text
        // "null".
        switch (fromType) {
            case 0:
                mUrl = "http://m.carloan.example/choose/r"+areaId+"/sg"+ serialId +"/f3/";
                break;
            case 1:
                mUrl = "http://m.carloan.example/choose/r"+areaId+"/sg"+ serialId +"-m"+modelId+"/f3/";
                break;
        }
        webView.setWebViewClient(mClient);
        // With no network the page is not requested. The exception view shows the failure hint,
        // and tapping it retries through loadUrl.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            exception_view.setExcepitonHitTV(getResources().getString(R.string.hit_load_failure));
            exception_view.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            loadUrl();
        }
    }

    // 加载URL
    protected void loadUrl() {
        if (webView != null) {
            // The user agent is set again before each load, including retries.
            webView.getSettings().setUserAgentString("DemoGroup Android APP");
            webView.loadUrl(mUrl);
        }
    }

    // 此方法控制页面内页面的跳转
    private boolean parseUrl(String url) throws UnsupportedEncodingException {
        // Only logs the URL. Returning false makes the client load the URL itself.
        Logs.i(TAG, url);
        return false;
    }
}
