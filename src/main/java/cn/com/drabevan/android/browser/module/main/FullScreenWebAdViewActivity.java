/*
 * Full-screen web page with back, share and close buttons and back, forward and refresh controls
 * over a BaseWebView. init reads the url, title and laucherback extras, syncs cookies for the url
 * and loads it. The WebViewClient keeps every navigation inside the view, closes the screen on a
 * pcaction close link, and turns a pcautobuy ask-price link into a QueryLowPriceAvtivity launch.
 * It also drives the progress bar, the title text, the error state and the arrow icons. When
 * laucherback is non-empty, leaving the screen opens ImageLoaderTabActionBarActivity before
 * finishing.
 */
package cn.com.drabevan.android.browser.module.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ShareUtil;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.develop.sns.MFSnsShareContent;

/**
 * 全屏展示网页 
 */
public class FullScreenWebAdViewActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mBackTv;
	private TextView mTitleTv;
	private ImageView pageNext;
	private ImageView pagePre;
	private ImageView pageRefresh;
	private ImageView mCloseImageView;
	private ImageView mShareIv;
	private BaseWebView mWebView;
	private ProgressBar progressBar;
	private String mUrl;
	private String title;
	private String laucherback;  // 非空时返回到首页
	/**
	 * Set by onReceivedError and cleared only by the refresh button; while it is set,
	 * onPageFinished leaves the hidden WebView hidden.
	 */
	private boolean isError;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_fullscreen_webview);
	}

	@Override
	protected void findViewById() {
		mBackTv = (TextView) findViewById(R.id.common_back_btn);
		mTitleTv = (TextView) findViewById(R.id.common_tv_title);
		mShareIv = (ImageView) findViewById(R.id.common_tv_opt);

		mCloseImageView = (ImageView) findViewById(R.id.app_close_img);
		
		pagePre = (ImageView) findViewById(R.id.app_pre_img);
		pageNext = (ImageView) findViewById(R.id.app_next_img);
		pageRefresh = (ImageView) findViewById(R.id.app_refresh_img);
		mWebView = (BaseWebView) findViewById(R.id.information_ad_webview);
		progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
	}

	@Override
	protected void setListener() {
		mBackTv.setOnClickListener(FullScreenWebAdViewActivity.this);
		mShareIv.setOnClickListener(FullScreenWebAdViewActivity.this);
		mCloseImageView.setOnClickListener(FullScreenWebAdViewActivity.this);
		pagePre.setOnClickListener(this);
		pageNext.setOnClickListener(this);
		pageRefresh.setOnClickListener(this);
		mWebView.setWebViewClient(
				new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Checked in this order: close link, ask-price link, then any other URL.
						if (url.contains("pcaction://active_close/")) {
							//关闭当前活动页面
							finish();
						} else if (url.contains("pcautobuy://auto-ask-price/")) {
							try {
							// The URL is split on & and segments 1 to 7 are read by position, each
							// taking the text between its first and second =, so "dealerId=12"
							// gives "12". Segment 0 is skipped and parameter names are not
							// checked, so the query values must come in exactly this order.
							String dealerId = url.split( "&")[1].split("=" )[1];
							String isMain = url.split("&")[2 ].split("=")[1];
							String seriesId = url.split("&")[3 ].split("=")[1];
							String modelId = url.split("&")[4 ].split("=")[1];
							String modelName = url.split("&")[5 ].split("=")[1];
							String image = url.split("&")[6 ].split("=")[1];
							String ac = url.split("&")[7 ].split("=")[1];

							Intent bundle = new Intent(FullScreenWebAdViewActivity.this, QueryLowPriceAvtivity.class);
							bundle.putExtra("dealerId", dealerId);
							bundle.putExtra("seriesId", seriesId);
							bundle.putExtra("modelId", modelId);
							bundle.putExtra("modelName", modelName);
							bundle.putExtra("image", image);
							bundle.putExtra("isMain", isMain);
							// Fixed extras: type 1, plus empty strings for the four extras that
							// the link does not carry.
							bundle.putExtra("type", 1);
							bundle.putExtra("carModelPriceListJson", "");
							bundle.putExtra("carSeriesName", "");
							bundle.putExtra("currentPrice", "");
							bundle.putExtra("disString", "");
							bundle.putExtra("ac", ac);
							IntentUtils.startActivity(FullScreenWebAdViewActivity.this, bundle);
							} catch (ArrayIndexOutOfBoundsException e) {
								Log.w("AdWeb", "询价链接参数不完整: " + url);
							}
						} else {//新链接，继续在WebView中加载
							view.loadUrl(url) ;
						}
						// Always true, so the WebView never navigates on its own. Plain links are
						// loaded explicitly above, and the two custom schemes never reach the
						// page.
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Shows the view only if no error was flagged, so a page that failed stays
						// hidden.
						if(!isError && (mWebView.getVisibility() == View.INVISIBLE || mWebView.getVisibility() == View.GONE))
							mWebView.setVisibility(View.VISIBLE);
						initPageState();
					}

					@Override
					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
						// The progress bar is hidden as soon as the first resource loads, not when
						// the page finishes.
						progressBar.setVisibility(View.GONE);
						// title is overwritten even when the page title is null, but the header
						// text changes only for a non-empty title; the same title field feeds the
						// share content.
						title = mWebView.getTitle();
						if (title != null && !"".equals(title)) {
							mTitleTv.setText(title);
							mTitleTv.setEllipsize(TextUtils.TruncateAt.END);
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description,
												String failingUrl) {
						// The page is hidden and flagged, so later onPageFinished calls keep it
						// hidden until refresh clears the flag.
						mWebView.setVisibility(View.INVISIBLE);
						isError = true;
						progressBar.setVisibility(View.INVISIBLE);
						ToastUtils.show(getApplicationContext(), "加载网页出错!", Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	protected void init() {

		Intent intent = getIntent();
		laucherback = intent.getStringExtra("laucherback");
		mUrl = "";

		if (intent != null) {
			// The intent title is kept for sharing until onLoadResource replaces it with the page
			// title.
			title = intent.getStringExtra("title");
			mUrl = intent.getStringExtra("url");
		}
		if (!TextUtils.isEmpty(mUrl)) {
		}
		Log.v("AdWeb", "活动的url="+mUrl);
		mWebView.syncCookie(mContext, mUrl);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.app_close_img) {
			// Close goes through onBackPressed, which applies the same laucherback rule as the
			// back button.
			if(TextUtils.isEmpty(laucherback)){
				onBackPressed();
			}else{
				Log.d("AdBack"," IntentUtils.startActivity(FullScreenWebAdViewActivity.this, ImageLoaderTabActionBarActivity.class, null);");
				IntentUtils.startActivity(FullScreenWebAdViewActivity.this,ImageLoaderTabActionBarActivity.class, null);
				finish();
			}
		} else if (id == R.id.app_pre_img) {
			if (mWebView.canGoBack())
				mWebView.goBack();
			// Updates the arrow icons straight after the history move.
			initPageState();
		} else if (id == R.id.app_next_img) {
			if (mWebView.canGoForward())
				mWebView.goForward();
			initPageState();
		} else if (id == R.id.app_refresh_img) {
			// Clearing the flag before reloading lets onPageFinished show the page again once the
			// reload succeeds.
			isError = false;
			mWebView.reload();
		} else if (id == R.id.common_back_btn) {
			if(TextUtils.isEmpty(laucherback)){
				finish();
			}else{
				Log.d("AdBack"," IntentUtils.startActivity(FullScreenWebAdViewActivity.this, ImageLoaderTabActionBarActivity.class, null);");
				IntentUtils.startActivity(FullScreenWebAdViewActivity.this,ImageLoaderTabActionBarActivity.class, null);
				finish();
			}
		} else if (id == R.id.common_tv_opt) {
			gotoShareActivity();
		}
	}
	@Override
	public void onBackPressed() {
		if(TextUtils.isEmpty(laucherback)){
			finish();
		}else{
			Log.d("AdBack"," IntentUtils.startActivity(FullScreenWebAdViewActivity.this, ImageLoaderTabActionBarActivity.class, null);");
			IntentUtils.startActivity(FullScreenWebAdViewActivity.this,ImageLoaderTabActionBarActivity.class, null);
			finish();
		}
	}
	/**
	 * Sets each arrow to its active drawable or its _no drawable, depending on whether the WebView
	 * can move in that direction.
	 */
	private void initPageState(){
		
		if(mWebView.canGoBack())
			pagePre.setImageResource(R.drawable.app_full_screen_pre);
		else
			pagePre.setImageResource(R.drawable.app_full_screen_pre_no);
		
		if(mWebView.canGoForward())
			pageNext.setImageResource(R.drawable.app_full_screen_next);
		else
			pageNext.setImageResource(R.drawable.app_full_screen_next_no);
	}
	
	/**
	 * 分享当前网页
	 */
	private void gotoShareActivity(){
		// mUrl is set only in init, so the shared link is the one the screen was opened with, even
		// after in-page navigation; title is the latest page title.
		MFSnsShareContent shareSuccess = new MFSnsShareContent();
		shareSuccess.setTitle(title);
		shareSuccess.setUrl(mUrl);
		shareSuccess.setWapUrl(mUrl);
		shareSuccess.setContent("《"+ title + "》");
		shareSuccess.setDescription(title);
		shareSuccess.setHideContent(" #汽车报价宝典客户端#" + mUrl);
		shareSuccess.setImage(getString(R.string.app_share_app_icon));
		ShareUtil.shareCallback(mContext, shareSuccess);
	}
	
	@Override
	protected void onDestroy() {
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}
}
