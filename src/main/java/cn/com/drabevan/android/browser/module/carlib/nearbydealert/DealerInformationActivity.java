/*
 * Shows a dealer's introduction page in a WebView. The page URL is a base URL plus the dealerId
 * passed in the starting Intent. init attaches the WebView client, then either loads the page or,
 * with no network, shows the retry view. The client's callbacks show and hide the progress bar,
 * and the isError flag set by the error callbacks decides in onPageFinished whether the page or
 * the retry view is visible. Tapping the retry view clears the flag and loads the page again.
 */
package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

public class DealerInformationActivity extends BaseActivity {
	
	/** 日志标签 */
	private String TAG = DealerInformationActivity.class.getSimpleName();
	
	/** 左边返回导航按钮 */
	private ImageView leftIvBtn;

	/** 标题 */
	private TextView titleTV;
	
	private TextView rightTvBtn;
	
	private String dealerId;
	/**
	 * Set by either error callback and read in onPageFinished; only the retry click resets it to
	 * false.
	 */
	private boolean isError = false;
	
	/*** 没网络 或者加载失败重新点击加载 */
	private CustomException exception_view;
	
	private WebView webView;
	
	private ProgressBar mProgressBar;
	
	private BaseWebViewClient mClient = new BaseWebViewClient() {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL was handled, and nothing else is done, so
			// links tapped in the page do not navigate anywhere.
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
			
			// Hidden on every finish; isError then picks which of the WebView and the retry view
			// is visible.
			mProgressBar.setVisibility(View.GONE);
			if (isError) {
				exception_view.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				return;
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
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Loading stops and the view is cleared here, but visibility only changes in
			// onPageFinished, which reads the flag set below.
			view.stopLoading();
			view.clearView();
			isError = true;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			view.stopLoading();
			view.clearView();
			isError = true;
		}
		
	};
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.dealert_main_layout);
	}

	@Override
	protected void findViewById() {
		leftIvBtn = (ImageView) findViewById(R.id.actionLeftIV);
		titleTV = (TextView) findViewById(R.id.titleTV);
		rightTvBtn = (TextView) findViewById(R.id.actionRightIV);
		exception_view = (CustomException) findViewById(R.id.exception_view);
		webView = (WebView) findViewById(R.id.webView);
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
	}

	@Override
	protected void setListener() {
		
		//返回键监听
		leftIvBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		exception_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { // 加载失败重新请求网络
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
		titleTV.setText("经销商简介");
		
		Intent intent = getIntent();
		// If the extra is absent, dealerId stays null and getUrl leaves it off the URL.
		if (intent != null) {
			dealerId = intent.getStringExtra("dealerId");
		}
		
		webView.setWebViewClient(mClient);
		
		// When offline at start, no load is tried; the retry view is shown, and tapping it makes
		// the first load attempt.
		if (!NetworkUtils.isNetworkAvailable(this)) { // 无网络
			exception_view.setExcepitonHitTV(getResources().getString(R.string.hit_load_failure));
			exception_view.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} else {
			loadUrl();
		}
		
	}
	
	/**
	 * 载入网页
	 */
	protected void loadUrl() {
		if (webView != null) {
			webView.loadUrl(getUrl());
		}
	}
	
	private String getUrl() {
		String url = HttpURLs.CAR_DEALER_INFORMATION;
		
		// Example: dealerId "123" gives the base URL followed by "&dealerId=123"; a null dealerId
		// returns the base URL unchanged.
		if (null != dealerId) {
			url += "&dealerId=" + dealerId;
		}
		
		Log.v("dbg", url);
		
		return url;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "经销商简介");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mofang.onPause(this);
	}
	
}
