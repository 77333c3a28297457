/*
 * Shows a discount detail page in a WebView and turns custom-scheme links from that page into
 * native screens. init reads the "id", "modelId" and "type" extras and builds the page URL from
 * them and the current city in getUrl. It loads that URL unless no network is available; in that
 * case the exception view is shown, and tapping it retries. mClient sets isError on load or SSL
 * errors, and onPageFinished uses that flag to show either the page or the exception view. Each
 * navigation goes to parseUrl, which recognizes five scheme prefixes and opens an activity or a
 * phone dialog; any other URL is loaded in the same WebView.
 */
package cn.com.drabevan.android.browser.module.discount;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.locationcity.CarModelDealerMapActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.FullScreenWebViewActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DiscountDealerDetailActivity extends BaseFragmentActivity {
	private String TAG = "DiscountDealerDetailActivity";
	private CustomException exception_view;
	private WebView webView;
	private ProgressBar mProgressBar;
	private boolean isError = false;
	private String modelId;
	private String newsId;
	private int type;
	private HashMap<String, String> intentRxtraMap = new HashMap<String, String>();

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
		actionBar.getActionLeftIV().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		exception_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear the flag before retrying so that onPageFinished shows the page unless this
				// new load reports its own error.
				isError = false;
				mProgressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				exception_view.setVisibility(View.GONE);
				loadUrl();
			}
		});
	}

	/**
	 * Relies on webView, exception_view and mProgressBar having been assigned in findViewById, and
	 * on the intent carrying extras.
	 */
	@Override
	protected void init() {

		Bundle mBundle = getIntent().getExtras();
		newsId = mBundle.getString("id");
		modelId = mBundle.getString("modelId");
		// Defaults to -1 when the extra is absent; getUrl treats only the value 23 differently.
		type = mBundle.getInt("type", -1);
		actionBar.getTitleTV().setText("优惠详情");
		actionBar.getActionLeftIV().setText("返回");
		actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		initExtrasMap();
		webView.setWebViewClient(mClient);

		// Offline, no load is attempted: the load-failure hint is shown and the spinner hidden, so
		// the only way to load is tapping the exception view.
		if (!NetworkUtils.isNetworkAvailable(DiscountDealerDetailActivity.this)) {
			exception_view.setExcepitonHitTV(getResources().getString(
					R.string.hit_load_failure));
			exception_view.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} else {
			loadUrl();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		actionBar.getActionRightIV().setVisibility(View.GONE);
		// Counts again on every resume, passing the full page URL with modelId appended as uuid.
		CountUtils.incCounterAsyn(this, 110, getUrl() + "&uuid=" + modelId);
		Mofang.onResume(this, "优惠详情页");
	}

	/**
	 * Resets the map to the five keys that parseUrl also puts into the calculator intent, each
	 * with an empty value.
	 */
	private void initExtrasMap() {
		if (intentRxtraMap != null) {
			intentRxtraMap.clear();
			intentRxtraMap.put("name", "");
			intentRxtraMap.put("price", "");
			intentRxtraMap.put("paiLiang", "");
			intentRxtraMap.put("rjBzzw", "");
			intentRxtraMap.put("introduce", "");
		}
	}

	/**
	 * Example: with newsId "5", modelId "7616" and city id "1" the result is URL_DISCOUNT_DETAIL +
	 * "marketId=5&inreview=0&modelId=7616&areaId=1". When type is 23 the same URL gets dId, chId
	 * and referer parameters appended.
	 */
	private String getUrl() {
		String cityId = SelectedConfig.getCurCity(this).getId();
		String url = HttpURLs.URL_DISCOUNT_DETAIL + "marketId=" + newsId
				+ "&inreview=0&modelId=" + modelId + "&areaId=" + cityId;
		if (23 == type) {
			url = HttpURLs.URL_DISCOUNT_DETAIL + "marketId=" + newsId
					+ "&inreview=0&modelId=" + modelId + "&areaId=" + cityId
					+ "&dId=" + Mofang.getDevId(this) + "&chId="
					+ AppUtils.getAppChannel(this)
					+ "&referer=indexfocus_discount";
		}
		Log.i("lgy", url);
		return url;
	}

	protected void loadUrl() {
		if (webView != null) {
			webView.loadUrl(getUrl());
		}
	}

	/**
	 * @param url
	 * @param pos
	 *            0:车名; 1:指导价; 2:排量; 3:rjBzzw; 4:车型介绍
	 */
	private String returnIntentExtras(String url, int pos) {
		String[] str3 = url.split("&")[pos].split("=");
		if (str3.length < 2) {
			return "";
		} else {
			return (url.split("&")[pos]).split("=")[1];
		}
	}

	private BaseWebViewClient mClient = new BaseWebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Returning true always tells the WebView that the app handled the navigation.
				// Unrecognized URLs are therefore loaded explicitly here and stay in this WebView.
				// If decoding throws, nothing is loaded.
				if (!parseUrl(url)) {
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
			// isError is only set by the two error callbacks below and only cleared by the retry
			// click.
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
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Loading is stopped and the view cleared so that the failed content is not shown; the
			// flag takes effect when onPageFinished runs.
			view.stopLoading();
			view.clearView();
			isError = true;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// An SSL error is treated the same way as a load error and ends on the exception view.
			view.stopLoading();
			view.clearView();
			isError = true;
		}
	};

	private boolean parseUrl(String urlStr) throws UnsupportedEncodingException {
		boolean flag = false;
		Logs.i(TAG, urlStr);
		// Matching uses contains, so a prefix anywhere in the URL counts, and the first matching
		// branch in this order wins.
		if (urlStr.contains("pcautobuy://auto-calculator/")) {
			Intent intent = new Intent(DiscountDealerDetailActivity.this,
					InsuranceCalcActivity.class);
			String str = URLDecoder.decode(urlStr.substring(
					"pcautobuy://auto-calculator/".length(),
					urlStr.indexOf("?")));
			intent.putExtra("carid", str);
			intent.putExtra("name",
					URLDecoder.decode(returnIntentExtras(urlStr, 0), "UTF-8"));
			intent.putExtra("price",
					URLDecoder.decode(returnIntentExtras(urlStr, 1), "UTF-8"));
			intent.putExtra("paiLiang",
					URLDecoder.decode(returnIntentExtras(urlStr, 2), "UTF-8"));
			intent.putExtra("rjBzzw",
					URLDecoder.decode(returnIntentExtras(urlStr, 3), "UTF-8"));
			intent.putExtra("introduce",
					URLDecoder.decode(returnIntentExtras(urlStr, 4), "UTF-8"));
			startActivity(intent);
			flag = true;
		} else if (urlStr.contains("pcaction://click-active/")) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", "");

			// The full-screen page receives the "url" parameter as UrlUtils.getParams extracts it,
			// with an empty title.
			bundle.putString("url", UrlUtils.getParams(urlStr).get("url"));

			intent.putExtras(bundle);
			intent.setClass(mContext, FullScreenWebViewActivity.class);
			mContext.startActivity(intent);
			flag = true;
		} else if (urlStr.contains("pcaction://webview_tel/")) {
			String phoneNum = urlStr.split("//")[1].split("/")[1].split("[?]")[0];
			String title = URLDecoder.decode(urlStr.split("//")[1].split("/")[1].split("[?]")[1].split("=")[1],"UTF-8");
			title = title.replace(",", "转");
			CountUtils.incCounterAsyn(this,
					130);
			if (phoneNum == null || phoneNum.equals("")) {
				phoneNum = "";
			} else {
				// "123,45" becomes "123转45", and any parts after a second comma are dropped.
				// showTelDialog turns 转 back into a comma when it dials.
				String[] phoneNums = phoneNum.split(",");
				if (phoneNums != null) {
					if (phoneNums.length > 1) {
						phoneNum = phoneNum.split(",")[0]
								+ "转" + phoneNum.split(",")[1];
					} else {
						phoneNum = phoneNum.split(",")[0];
					}
				}
			}
			String phoneNumber = StringUtils.utf8Decode(phoneNum, phoneNum);
			showTelDialog(title,phoneNumber);
			flag = true;
		}else if (urlStr.contains("pcautobuy://auto-get-promotion/")) {
			Logs.d(TAG, "url: " + urlStr);
			CountUtils.incCounterAsyn(
					DiscountDealerDetailActivity.this, 132);
			Map<String, String> params = UrlUtils.getParams(urlStr);
			String isMain = params.get("isMain");
			Mofang.onEvent(DiscountDealerDetailActivity.this, "discount_button_click",
					"优惠详情页");
			Logs.d(TAG, "我要优惠:" + params);
			// The branch depends on the raw URL containing "isMain=1", not on the parsed isMain
			// value. All parsed params are forwarded in both cases.
			if (urlStr.contains("isMain=1")) {
				JumpUtils.jump2QueryLowPriceActivity(
						DiscountDealerDetailActivity.this, params, 6, "",
						"");
			} else {
				JumpUtils.jump2QueryLowPriceActivity(
						DiscountDealerDetailActivity.this, params, 7,
						"", "");
			}
			flag = true;
		} else if (urlStr.contains("pcautobuy://dealer-map/")) {
			Intent intent = new Intent(this,CarModelDealerMapActivity.class);
			intent.putExtra("jing",urlStr.split("&")[0].split("=")[1]);
			intent.putExtra("wei",urlStr.split("&")[1].split("=")[1]);
			intent.putExtra("name",URLDecoder.decode(urlStr.split("&")[2].split("=")[1],"UTF-8"));
			intent.putExtra("address",URLDecoder.decode(urlStr.split("&")[3].split("=")[1],"UTF-8"));
			startActivity(intent);
			flag = true;
		}
		return flag;
	}
	
	/**
	 * The inquiry event is logged even when the number is empty, but the dialog appears only for a
	 * non-empty number. Confirming dials with 转 turned back into a comma, so "123转45" becomes
	 * "tel:123,45". Both buttons dismiss the dialog, and each use of it is guarded in case
	 * DialogUtils returns null.
	 */
	private void showTelDialog(String titleTV, final String phoneNum) {
		Mofang.onEvent(DiscountDealerDetailActivity.this, "Phone_inquiry",
				"优惠页_"+AppUtils.getAppChannel(DiscountDealerDetailActivity.this));
		if (!TextUtils.isEmpty(phoneNum)) {
			View view = getLayoutInflater().inflate(R.layout.dialog_carsersum_tel_layout, null);
			final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this,
					view);
			TextView titleTextView = (TextView) view
					.findViewById(R.id.textview_phone_title);
			TextView textview_phone_num = (TextView)view.findViewById(R.id.textview_phone_num);
			Button button_comfirm = (Button) view.findViewById(R.id.button_comfirm);
			Button button_cancel = (Button) view.findViewById(R.id.button_cancel);
			
			titleTextView.setText(titleTV);
			textview_phone_num.setText(phoneNum);
			button_comfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ phoneNum.replace("转", ",")));
					DiscountDealerDetailActivity.this.startActivity(intent);	
					Mofang.onEvent(DiscountDealerDetailActivity.this, "Phone_inquirysure",
							"优惠页_"+AppUtils.getAppChannel(DiscountDealerDetailActivity.this));
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			button_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			if (dialog != null) {
				dialog.show();
			}
		}

	}
}
