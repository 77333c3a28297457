/*
 * Shows a web page in a BaseWebView, choosing the URL from the "type" argument that newInstance
 * stores, and shows a progress bar while a page loads. onCreateView inflates the layout, then
 * findView wires the client and the progress bar, then initData loads the URL. That order matters
 * because both initData and the client callbacks use mWebView and mProgressBar. The client sends
 * every navigation to handleUrl, which consumes the listed custom-scheme links and lets any other
 * URL load normally.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.UrlUtils;

@Deprecated
public class CarSeriesWebViewFragment extends BaseFragment {
	private static final String TAG = CarSeriesWebViewFragment.class.getSimpleName();
	private BaseWebView mWebView = null;
	private ProgressBar mProgressBar = null;
	private String mUrl = "";
	
	/**
	 * Shows the progress bar when a page starts and hides it as soon as the first resource loads
	 * or the page finishes.
	 */
	private BaseWebViewClient mClient = new BaseWebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL; false lets it load.
			return handleUrl(url);
		};
		
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Logs.d(TAG, "onLoadResource: " + url);
			
			mProgressBar.setVisibility(View.GONE);
		};

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logs.d(TAG, "onPageFinished: " + url);
			
			mProgressBar.setVisibility(View.GONE);
		};

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logs.d(TAG, "onPageStarted: " + url);
			mProgressBar.setVisibility(View.VISIBLE);
		};
	};

	/**
	 * The type is kept in the arguments Bundle, so it is still available when the system recreates
	 * the fragment.
	 */
	public static CarSeriesWebViewFragment newInstance(int type) {
		CarSeriesWebViewFragment newFragment = new CarSeriesWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
		// The layout is inflated and set up here directly; the base class's layout, lookup,
		// listener and init hooks below are left empty.
		View view = inflater.inflate(R.layout.fragment_carseries_webview_layout, null);
		findView(view);
		initData();
		return view;
	}
	
	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
	}
	@Override
	protected void findViewById() {
	}
	@Override
	protected void setListener() {
	}
	@Override
	protected void init() {
	}
	
	private void findView(View view) {
		mWebView = (BaseWebView) view.findViewById(R.id.carseries_webview);
		mWebView.setWebViewClient(mClient);
		mProgressBar = (ProgressBar) view.findViewById(R.id.app_progressbar);
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void initData() {
		// Missing arguments give type 0, which falls through to the default URL. Type 4 formats
		// the comment-list URL with a fixed series id.
		int type = getArguments() == null ? 0 :getArguments().getInt("type");
		switch (type) { 
		case 1: 
			mUrl = "http://wap.baidu.com/";
			break; 
		case 2: 
			mUrl = "http://tieba.baidu.com/";
			break; 
		case 3: 
			mUrl = "http://wap.baidu.com/";
			break; 
		case 4: 
			mUrl = String.format(HttpURLs.URL_CARSERIES_COMMENT_LIST, "3401");
			break; 
		default: 
			mUrl = "http://wap.baidu.com/";
			break; 
		} 
		Logs.d(TAG, "url: " + mUrl);
		mWebView.loadUrl(mUrl);
	}
	
	/**
	 * 拦截URl,用于原生Activity和H5 JS交互
	 * @param url
	 * @return
	 */
	protected boolean handleUrl(String url) {
		// Returns true for a URL containing any of the listed scheme prefixes, which marks it as
		// handled by the app, and false for every other URL.
		if (url.contains("pcautobuy://serial-activity-detail/")) {
			/** 车系导购详情页 */
			String serialsId = (String) UrlUtils.getParams("pcautobuy://serial-activity-detail/", url).get("serialid");
		}
		else if (url.contains("pcautobuy://serial-activity-initiate/")) {
			/** 车系抢优惠活动 */
		}
		else if (url.contains("pcaction://serial-subscribe/")) {
			/** 车系订阅 */
		}
		else if (url.contains("pcaction://serial-un-subscribe/")) {
			/** 车系取消订阅 */
		}
		else if (url.contains("pcaction://model-compare/")) {
			/** 添加到车型对比 */
		}
		else if (url.contains("pcautobuy://commont-detail/")) {
		}
		else if (url.contains("pcaction://pcauto-owner-review")) {
			/** 车系口碑跳 */
		}
		else {
			return false;
		}
		return true;
	}
	@Override
	protected String setRequestTag() {
		return null;
	}
}
