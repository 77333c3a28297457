/*
 * A WebView that loads pages either directly or by first fetching the HTML over OkHttpUtils and
 * rendering it with the page URL as base, and it remembers which route was used so reLoadData can
 * repeat it. All three constructors run init, which applies the settings, the default progress
 * bar, the key listener and the background. An internal WebViewClient shows the blank page and
 * exception view when a load fails, hides the progress bar when a page finishes, and forwards each
 * callback to an optional FentaraWebClient. When a gesture listener is given, touches go through a
 * GestureDetector, and scrolling keeps isTop and isBottom current for the parent.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.pc.framwork.module.http.HttpManager;

public class FentaraRealWebView extends WebView {

    /**
     * Built from mGestureListener; stays null when no listener was given, and then the touch
     * listener consumes nothing.
     */
    private GestureDetector gestureDetector;
    private WebSettings mWebSettings;
    private ProgressBar mProgressBar;
    private View mExceptionView;
    /**
     * Optional delegate; every WebViewClient callback checks it for null at call time, so it can
     * be set or replaced after the client is installed.
     */
    private FentaraWebClient mWebClient;

    private GestureDetector.OnGestureListener mGestureListener;

    /**
     * These flags record the last requested visibility even when no view is attached, so the
     * getters report what was asked for rather than the view's state.
     */
    private boolean mExceptionVisible;
    private boolean mProgressBarVisible;

    private Context mContext;

    /**
     * Scroll position flags updated in onScrollChanged; isTop starts true in every constructor
     * because a fresh view sits at scroll 0.
     */
    private boolean isTop;
    private boolean isBottom;
    /**
     * Raw HTML from the last successful loadcomplexUrl response; stays null after plain loadUrl
     * calls.
     */
    private String content;
    /**
     * Last URL passed to either load method; reLoadData loads it again.
     */
    private String originalUrl;
    /**
     * When true, a failed load replaces the page with empty HTML before the exception view is
     * shown.
     */
    private boolean displayBlank = true;

    /**
     * Created on the constructing thread's looper and used to delay the onPageFinished forward.
     */
    private Handler handler = new Handler();

    /**
     * The listener is stored before init so that init can build the gesture detector and install
     * the touch listener that feeds it.
     */
    public FentaraRealWebView(Context context,
                              GestureDetector.OnGestureListener listener) {
        super(context);
        isTop = true;
        mGestureListener = listener;
        init(context);
    }

    public FentaraRealWebView(Context context) {
        super(context);
        isTop = true;
        init(context);
    }

    public FentaraRealWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTop = true;
        init(context);
    }

    /**
     * Order matters: mContext must be set first because the progress bar inflation and the gesture
     * detector use it. Back navigation starts disabled, and the WebViewClient is installed even
     * with no delegate so error handling and progress hiding work from the first load.
     */
    private void init(Context context) {
        mContext = context;
        if (mGestureListener != null) {
            gestureDetector = new GestureDetector(mContext, mGestureListener);
            setOnTouchListener(null);
        }
        initPlugin(context);
        setProgressBar(null);
        setExceptionView(null);
        setWebViewClientEnable(true);
        setOpenHistory(false);
        setDefaultBackColor();

    }

    /**
     * resId is a color resource id, not a color value; nothing happens until init has stored the
     * context.
     */
    public void setBackColor(int resId) {
        if (mContext != null) {
            setBackgroundColor(mContext.getResources().getColor(resId));
        }
    }

    private void setDefaultBackColor() {
        setBackgroundColor(Color.parseColor("#F5F5F5"));
    }

    /**
     * When enabled, BACK key presses step back through the page history instead of reaching the
     * host screen, as long as there is history to go back to.
     */
    public void setOpenHistory(boolean openHistory) {
        if (openHistory) {
            setOnKeyListener(onKeyListener);
        } else {
            setOnKeyListener(null);
        }
    }

    /**
     * Passing null installs a default listener that feeds every event to gestureDetector and
     * returns its result, so a gesture it consumes is not passed to the WebView's own touch
     * handling; with no detector it returns false and the WebView scrolls normally.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        if (l == null) {
            l = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean r = false;
                    if (gestureDetector != null) {
                        r = gestureDetector.onTouchEvent(event);
                    }
                    return r;
                }
            };
        }
        super.setOnTouchListener(l);
    }

    /**
     * Load mode codes kept in loadModel; the default 0 matches neither, so reLoadData loads
     * nothing until one of the load methods has run.
     */
    private final int LOAD_URL = 2;
    private final int LOAD_COMPLEX_URL = 1;
    private int loadModel;

    @Override
    public void loadUrl(String url) {
        // The mode is recorded even for a null URL, but originalUrl is only replaced when the URL
        // is non-null.
        loadModel = LOAD_URL;
        if (url != null) {
            super.loadUrl(url);
            originalUrl = url;
        }
    }

    /**
     * 先请求页面内容，再以url为baseUrl加载返回的内容
     *
     * @param url
     */
    public void loadcomplexUrl(final String url) {
        // The URL and mode are recorded before the request so reLoadData can retry even after a
        // failure. On success the body is kept in content and rendered through loadDataWithBaseURL
        // with url as base, so relative links and resources in the fetched HTML resolve against
        // the page's own address; on failure, or with no context or URL, loadUrlError runs
        // instead.
        Log.e("webloader","正在加载页面啊");
        originalUrl = url;
        loadModel = LOAD_COMPLEX_URL;
        if (mContext != null && url != null) {
            OkHttpUtils.getdata(url, false, new AutopriceHttpCallBack() {
                @Override
                public void onFailure(int errorCode, Exception error) {
                    loadUrlError(url);
                }

                @Override
                public void onResponse(Object result, HttpManager.PCResponse response) {
                    String string = response.getResponse();
                    content = string;
                    // The progress bar is hidden as soon as the fetched HTML is in hand, before it
                    // is rendered.
                    setProgressBarVisible(false);
                    loadDataWithBaseURL(url, string, "text/html", "UTF-8", null);
                }
            });
        } else {
            loadUrlError(url);
        }
    }

    /**
     * Shows the progress bar, then repeats the last load the same way it was made; if no URL has
     * been recorded it shows the exception view instead and leaves the bar visible.
     */
    public void reLoadData() {
        setProgressBarVisible(true);
        if (originalUrl != null) {
            if (loadModel == LOAD_COMPLEX_URL) {
                loadcomplexUrl(originalUrl);
            } else if (loadModel == LOAD_URL) {
                loadUrl(originalUrl);
            }
        } else {
            setExceptionViewVisible(true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initPlugin(Context context) {
        // Zoom is off, JavaScript and DOM storage are on, and the database is kept under the
        // app-private "database" directory, the same one setStorageEnable uses.
        mWebSettings = getSettings();
        mWebSettings.setSupportZoom(false);// 禁止缩放
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDatabaseEnabled(true);
        String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
        mWebSettings.setDatabasePath(dir);
        mWebSettings.setDomStorageEnabled(true);
        // The mixed content setting exists only from API 21; earlier versions keep their own
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Shared by failed fetches and WebViewClient errors; with displayBlank on, the page is
     * replaced by empty HTML with the failing URL as base, and the exception view is shown in
     * either case.
     */
    private void loadUrlError(String url) {
        if (displayBlank) {
            loadDataWithBaseURL(url, "", "text/html", "UTF-8", null); // 默认置为空白
        }
        setExceptionViewVisible(true);
    }

    /**
     * 当加载失败时，是否显示空白页。true表示显示空白页（默认）。false表示不加载空白页
     *
     * @param displayBlank
     */
    public void setDisplayBlandWhenError(boolean displayBlank) {
        this.displayBlank = displayBlank;
    }

    /**
     * Returns null until a loadcomplexUrl response has arrived.
     */
    public String getContent() {
        return content;
    }

    /**
     * 回退网页
     */
    public void onKeyDownBack() {
        // Does nothing when there is no history to go back to.
        if (canGoBack()) {
            goBack();
        }
    }

    /**
     * Acts only on key-down so the matching key-up does not cause a second goBack; it returns
     * true, consuming BACK, only when a step back happened, otherwise the key passes on.
     */
    private OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean goBack = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
                goBack();
                goBack = true;
            }
            return goBack;
        }
    };

    /**
     * Delegate for page events; only shouldOverrideUrlLoading must be implemented and the rest
     * default to empty, so subclasses override just what they need. shouldInterceptRequest and
     * shouldOverrideKeyEvent return nothing here, so a delegate can observe these events but not
     * change their outcome.
     */
    public abstract static class FentaraWebClient {

        public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        public void onPageFinished(WebView view, String url) {

        }

        public void onLoadResource(WebView view, String url) {

        }

        public void shouldInterceptRequest(WebView view, String url) {

        }

        public void onTooManyRedirects(WebView view, Message cancelMsg,
                                       Message continueMsg) {

        }

        /**
         * onReceivedError
         *
         * @param view        The WebView that is initiating the callback.
         * @param errorCode   The error code corresponding to an ERROR_* value.
         * @param description The String use to identify the error code for debugging.
         * @param failingUrl  The url that failed to load.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

        }

        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {

        }

        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {

        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

        }

        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {

        }

        public void shouldOverrideKeyEvent(WebView view, KeyEvent event) {

        }

        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

        }

        public void onScaleChanged(WebView view, float oldScale, float newScale) {

        }

        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {

        }

    }

    /**
     * true installs a new wrapper client, replacing any earlier one; false removes it, which also
     * stops the error, progress and delegate handling below.
     */
    public void setWebViewClientEnable(boolean enable) {
        if (enable) {
            setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Without a delegate, false lets the WebView load every URL itself.
                    boolean result = false;
                    if (mWebClient != null) {
                        result = mWebClient.shouldOverrideUrlLoading(view, url);
                    }
                    return result;
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (mWebClient != null) {
                        mWebClient.onPageStarted(view, url, favicon);
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    // The progress bar is hidden at once, but the delegate is told 400 ms later;
                    // mWebClient is read when the runnable runs, so whichever client is set at
                    // that moment gets the call.
                    setProgressBarVisible(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebClient != null) {
                                mWebClient.onPageFinished(view, url);
                            }
                        }
                    }, 400);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    if (mWebClient != null) {
                        mWebClient.onLoadResource(view, url);
                    }
                    super.onLoadResource(view, url);
                }

                @SuppressLint("NewApi")
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (mWebClient != null) {
                        // The delegate is only notified; super's response is always what is
                        // returned, so this wrapper never substitutes a response itself.
                        mWebClient.shouldInterceptRequest(view, url);
                    }
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onTooManyRedirects(WebView view, Message cancelMsg,
                                               Message continueMsg) {
                    if (mWebClient != null) {
                        mWebClient.onTooManyRedirects(view, cancelMsg,
                                continueMsg);
                    }
                    super.onTooManyRedirects(view, cancelMsg, continueMsg);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Runs before the delegate, so the delegate sees the blank page and exception
                    // view already in place.
                    loadUrlError(failingUrl);
                    if (mWebClient != null) {
                        mWebClient.onReceivedError(view, errorCode, description,
                                failingUrl);
                    }
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend,
                                               Message resend) {
                    if (mWebClient != null) {
                        mWebClient.onFormResubmission(view, dontResend, resend);
                    }
                    super.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url,
                                                   boolean isReload) {
                    if (mWebClient != null) {
                        mWebClient.doUpdateVisitedHistory(view, url, isReload);
                    }
                    super.doUpdateVisitedHistory(view, url, isReload);
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    if (mWebClient != null) {
                        // super runs after the delegate, and the base WebViewClient implementation
                        // cancels the request.
                        mWebClient.onReceivedSslError(view, handler, error);
                    }
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view,
                                                      HttpAuthHandler handler, String host, String realm) {
                    if (mWebClient != null) {
                        mWebClient
                                .onReceivedHttpAuthRequest(view, handler, host,
                                        realm);
                    }
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    if (mWebClient != null) {
                        // The delegate's call returns nothing; super alone decides whether the key
                        // is overridden.
                        mWebClient.shouldOverrideKeyEvent(view, event);
                    }
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                    if (mWebClient != null) {
                        mWebClient.onUnhandledKeyEvent(view, event);
                    }
                    super.onUnhandledKeyEvent(view, event);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale,
                                           float newScale) {
                    if (mWebClient != null) {
                        mWebClient.onScaleChanged(view, oldScale, newScale);
                    }
                    super.onScaleChanged(view, oldScale, newScale);
                }

                @SuppressLint("NewApi")
                @Override
                public void onReceivedLoginRequest(WebView view, String realm,
                                                   String account, String args) {
                    if (mWebClient != null) {
                        mWebClient.onReceivedLoginRequest(view, realm, account,
                                args);
                    }
                    super.onReceivedLoginRequest(view, realm, account, args);
                }

            });
        } else {
            // With null the WebView has no client, so none of the handling above runs.
            setWebViewClient(null);
        }
    }

    /**
     * The database path is only set when enabling; disabling turns off both database and DOM
     * storage but leaves the path as it was.
     */
    public void setStorageEnable(boolean enable) {
        if (mWebSettings != null) {
            mWebSettings.setDatabaseEnabled(enable);
            if (enable && mContext != null) {
                String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
                mWebSettings.setDatabasePath(dir);
            }
            mWebSettings.setDomStorageEnabled(enable);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Top means a scroll offset of exactly 0.
        if (getScrollY() == 0) {
            isTop = true;
            isBottom = false;
        } else {
            isTop = false;
        }
        // Content height times scale gives its on-screen height, compared with the bottom edge of
        // the visible area. Example: content 1000 at scale 1.5 gives 1500; a view of height 800
        // scrolled to 695 reaches 1495; the gap of 5 is within 10, so isBottom is set and isTop
        // cleared. Because this check runs last, content shorter than the view counts as bottom,
        // not top, even at scroll 0.
        float webViewContentHeight = getContentHeight() * getScale();
        float webViewCurrentHeight = (getHeight() + getScrollY());
        if ((webViewContentHeight - webViewCurrentHeight) <= 10) {
            isBottom = true;
            isTop = false;
        } else {
            isBottom = false;
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                               boolean clampedY) {
        // Only calls super; no extra handling.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public boolean isTop() {
        return isTop;
    }

    public boolean isBottom() {
        return isBottom;
    }

    /**
     * A non-null client reinstalls the wrapper in case it had been disabled; passing null clears
     * the delegate but keeps the current wrapper, which then skips forwarding.
     */
    public void setFentaraWebClient(FentaraWebClient webClient) {
        mWebClient = webClient;
        if (mWebClient != null) {
            setWebViewClientEnable(true);
        }
    }

    /**
     * 自定义ProgressBar
     *
     * @param progressBar
     */
    public void setProgressBar(ProgressBar progressBar) {
        // A null argument falls back to a bar inflated from R.layout.progressbar with no parent
        // view.
        this.mProgressBar = progressBar;
        if (progressBar == null && mContext != null) {
            this.mProgressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(R.layout.progressbar, null);
        }
    }

    /**
     * 获取ProgressBar
     *
     * @return
     */
    public ProgressBar getProgressBar() {
        return this.mProgressBar;
    }

    /**
     * 自定义Error View
     *
     * @param view
     */
    public void setExceptionView(View view) {
        this.mExceptionView = view;
    }

    /**
     * 获取ExceptionView
     *
     * @return
     */
    public View getExceptionView() {
        return mExceptionView;
    }

    /**
     * ProgressBar 是否显示
     *
     * @param visible
     */
    public void setProgressBarVisible(boolean visible) {
        // GONE is used so a hidden bar takes no layout space.
        mProgressBarVisible = visible;
        if (mProgressBar != null) {
            if (visible) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置异常view的显示
     *
     * @param visible true为显示；false为不显示
     */
    public void setExceptionViewVisible(boolean visible) {
        // When shown, the view gets FrameLayout params that fill its parent; when hidden, it is
        // sized 0 by 0 as well as set to GONE.
        mExceptionVisible = visible;
        if (mExceptionView != null) {
            if (visible) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                mExceptionView.setLayoutParams(params);
                mExceptionView.setVisibility(View.VISIBLE);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
                mExceptionView.setLayoutParams(params);
                mExceptionView.setVisibility(View.GONE);
            }
        }
    }

    public boolean getExceptionVisible() {
        return mExceptionVisible;
    }

    public boolean getProgressBarVisible() {
        return mProgressBarVisible;
    }

    /**
     * Only changes the background of an exception view already set; a view set later keeps its own
     * background.
     */
    public void setExceptionModel() {
        if (mExceptionView != null) {
            mExceptionView.setBackgroundResource(R.drawable.app_exception_bg);
        }
    }

    /**
     * Null until a load method has been given a non-null URL.
     */
    public String getoriginalUrl() {
        return originalUrl;
    }

    /**
     * Replaces any previous detector and reinstalls the default touch listener, so gestures reach
     * the new listener at once; mContext must already be set, which the constructors ensure.
     */
    public void setGestureListener(
            GestureDetector.OnGestureListener gestureListener) {
        this.mGestureListener = gestureListener;
        gestureDetector = new GestureDetector(mContext, mGestureListener);
        setOnTouchListener(null);

    }
}
