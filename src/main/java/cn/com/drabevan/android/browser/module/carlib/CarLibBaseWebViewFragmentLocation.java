/*
 * Variant of the car series/model WebView fragment built on BaseFragment, with the same
 * inflate-once view setup, URL loading from pieceUrl, handleUrl routing and tap-to-retry failure
 * view. After every finished page it sets isFinish, passes Env.lat and Env.lng to getLocation, and
 * then reports that page's error state through the pageFinished hook, in that order. On a repeat
 * onCreateView it returns the cached root without detaching it from an old parent.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;

/**
 * 车系、车型通用Fragment
 */
public abstract class CarLibBaseWebViewFragmentLocation extends BaseFragment implements View.OnClickListener {
	/**
	 * The tag is taken from CarLibBaseWebViewFragment, so this class's log lines carry that
	 * class's name.
	 */
	private static final String TAG = CarLibBaseWebViewFragment.class.getSimpleName();

	public BaseWebView mWebView = null;
	protected ProgressBar mProgressBar = null;
	protected String mUrl = "";
	protected RelativeLayout mCompareToggle = null;
	protected TextView mCompareCountTV = null;
	/**
	 * Private here, so subclasses learn about failures only through the pageFinished argument;
	 * only a click on the failure view resets it.
	 */
	private boolean isError = false;
	protected CustomException exceptionTV;
	/**
	 * Becomes true after the first finished page and is never set back to false in this class.
	 */
	protected boolean isFinish = false;
	protected View view;//用来控制fragment初始化次数问题
	protected Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means no view is created and nothing is loaded.
		if (container == null) {
			return null;
		}
		// Inflating, binding and the first load happen once per fragment instance; later calls
		// hand back the same root.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_carseries_webview_layout, null);
			findView(view);
			initData();
		}
		return view;
	}

	protected void initData() {
		loadUrl();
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
	 * Builds the URL afresh from pieceUrl on each call, so retries reflect current subclass state;
	 * before the views exist the null checks skip the progress bar and WebView.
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

	protected void loadJSFunction(String loadJS) {
		Logs.d(TAG, "js: " + loadJS);
		if (null != mWebView) {
			mWebView.loadUrl(loadJS);
		}
	}

	/**
	 * The client is attached here, before initData starts the first load, so every callback of
	 * that load reaches this class.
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

	public abstract String pieceUrl();

	protected abstract boolean handleUrl(String str);

	/**
	 * Empty hook called last in onPageFinished with the error flag of the load that just ended;
	 * subclasses override it to react.
	 */
	protected void pageFinished(boolean isError) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exception_view:
			// Clear the flag before reloading so the next finish hides the failure view unless a
			// new error occurs.
			this.isError = false;
			mProgressBar.setVisibility(View.VISIBLE);
			// 加载失败，重新加载
			this.loadUrl();
			break;
		}
	}

	private BaseWebViewClient mClient = new BaseWebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the URL itself.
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
			isError = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			Logs.e(TAG, "onReceivedSslError");
			view.stopLoading();//加载异常时停止加载
			view.clearView();//加载异常时清除之前设置的视图
			isError = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logs.d(TAG, "onPageFinished: " + url);
			mProgressBar.setVisibility(View.GONE);
			if (isError) {
				Logs.e(TAG, "isError == true");
				exceptionTV.setLoadFaileException();
				//如果距离上次报错时间不足2s就不再报错，2s以外报错一次并更新时间
				if (System.currentTimeMillis() - showTime < 2000) {
					// Refreshed even when the toast is skipped, so failures at 0, 1500 and 3000 ms
					// show just the first toast.
					showTime = System.currentTimeMillis();
				} else {
					showTime = System.currentTimeMillis();
					ToastUtils.showNetworkException(mContext);
				}
			} else {
				Log.i("xsd", "xsd");
				Logs.e(TAG,"isError == false");
				exceptionTV.setVisibility(View.GONE);
			}
			// Set before the hooks run, so getLocation and pageFinished overrides see the page as
			// finished; getLocation runs whether or not the load failed.
			isFinish = true;
			getLocation(Env.lat, Env.lng);
			pageFinished(isError);
		}

	};

	/**
	 * Receives the coordinates held in Env after each page finish; the subclass decides what to do
	 * with them.
	 */
	protected abstract void getLocation(float lat, float lng);
}
