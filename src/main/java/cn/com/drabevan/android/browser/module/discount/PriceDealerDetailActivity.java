/*
 * Shows a dealer's quote page in a WebView, using the dealer, model and series ids from the
 * launching intent plus the current city and app version. A custom WebViewClient sets a shared
 * isError flag on load failures. When a page finishes, that flag decides whether the WebView or
 * the error view is shown, and tapping the error view clears the flag and reloads. Links with the
 * app's custom schemes are caught by parseUrl and open native screens or a phone dialog instead,
 * while other links load in the same WebView. A result code of 20 from a launched screen shows a
 * confirmation dialog.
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
import cn.com.drabevan.android.common.config.Env;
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
import java.util.Map;

/**
 * 报价商家详情
 */
public class PriceDealerDetailActivity extends BaseFragmentActivity {

	/**
	 * Filled in init from the "id", "modelId" and "serialId" extras, and later put into the page
	 * URL by getUrl; newsId is sent as the dealerId parameter.
	 */
	private String newsId;
	private String modelId;
	private String serialId;
	private String mUrl;
	/**
	 * Kept as a field so that the click listener built in onActivityResult can dismiss the dialog
	 * that was assigned here before show() was called.
	 */
	private Dialog dialog;

	private CustomException exception_view;
	private WebView webView;
	private ProgressBar mProgressBar;
	private String TAG = "DiscountDealerDetailActivity";
	/**
	 * Set by the two error callbacks and read in onPageFinished, so a failed load ends with the
	 * error view shown instead of a blank WebView; the retry click resets it before reloading.
	 */
	private boolean isError = false;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.discount_dealer_datail_layout);
	}

	@Override
	protected void findViewById() {
		exception_view = (CustomException) this.findViewById(R.id.exception_view);
		webView = (WebView) this.findViewById(R.id.webView);
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
	}

	@Override
	protected void setListener() {
		// 菜单栏返回按钮
		actionBar.getActionLeftIV().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 网络错误
		exception_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before reloading, because otherwise a stale error from the
				// last attempt would hide a successful page in onPageFinished.
				isError = false;
				mProgressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				exception_view.setVisibility(View.GONE);
				loadUrl();
			}
		});
	}

	private BaseWebViewClient mClient = new BaseWebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// parseUrl returns true when it has handled a custom-scheme link itself; only
				// unhandled URLs are loaded here, in the same WebView.
				if (!parseUrl(url)) {
					view.loadUrl(url);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Always true, because loading is either done explicitly above or replaced by a native
			// screen. If decoding throws, the URL is simply not loaded.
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
			// isError may have been set by either error callback during this load, and those
			// callbacks only stop and clear the view without touching visibility, so the switch
			// happens here.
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
			// Stops the failed load and blanks its content; the flag is then read by
			// onPageFinished.
			view.stopLoading();
			view.clearView();
			isError = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			view.stopLoading();
			view.clearView();
			isError = true;
		}
	};

	@Override
	protected void init() {
		// The views used below come from findViewById, so that step has to have run before this
		// one. If getExtras() returns null, the bundle calls throw.
		Bundle bundle = getIntent().getExtras();
		newsId = bundle.getString("id");
		modelId = bundle.getString("modelId");
		serialId = bundle.getString("serialId");
		actionBar.getTitleTV().setText("报价详情"); // 报价详情
		actionBar.getActionLeftIV().setText("返回");
		actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		webView.setWebViewClient(mClient);
		// When offline, the page is never requested and the error view is shown at once; tapping
		// it runs the same retry path.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			exception_view.setExcepitonHitTV(getResources().getString(R.string.hit_load_failure));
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
		// The counter gets the same page URL as the WebView, with the model id appended as uuid.
		CountUtils.incCounterAsyn(this, 110, getUrl() + "&uuid=" + modelId);
		Mofang.onResume(this, "商家报价详情页");
	}

	private String getUrl() {

		String cityId = SelectedConfig.getCurCity(this).getId();
		// For example, with newsId "7", modelId "8", serialId "9" and city "3", the query part
		// appended to URL_PRICE_DETAIL is "dealerId=7&modelId=8&serialId=9&areaId=3&v=" followed
		// by the version name.
		String url = HttpURLs.URL_PRICE_DETAIL + "dealerId=" + newsId + "&modelId=" + modelId + "&serialId=" + serialId
				+ "&areaId=" + cityId + "&v=" + Env.versionName;
		Log.i("dbg", url);
		return url;
	}

	/**
	 * Rebuilds the URL on each call, so a change of the selected city is picked up when retrying.
	 */
	protected void loadUrl() {
		if (webView != null) {
			mUrl = getUrl();
			webView.loadUrl(mUrl);
		}
	}

	/**
	 * Checks the URL by substring, in a fixed order; the first scheme that matches wins and
	 * returns true, and false means that no custom action applied. Query values are read with
	 * UrlUtils.getParams and, where shown, URL-decoded as UTF-8.
	 */
	private boolean parseUrl(String url) throws UnsupportedEncodingException {
		Logs.i(TAG, url);
		// The calculator gets the model id held by this activity, and its name, price and other
		// values from the link's query.
		if (url.contains("pcautobuy://auto-calculator/")) {
			Map<String, String> params = UrlUtils.getParams(url);
			Intent intent = new Intent(PriceDealerDetailActivity.this, InsuranceCalcActivity.class);
			// 车款ID
			intent.putExtra("carid", modelId);
			// 车型名称
			intent.putExtra("name", URLDecoder.decode(params.get("modelName"), "UTF-8"));
			// 车款报价
			intent.putExtra("price", URLDecoder.decode(params.get("price"), "UTF-8"));
			// 排量
			intent.putExtra("paiLiang", URLDecoder.decode(params.get("paiLiang"), "UTF-8"));
			intent.putExtra("rjBzzw", URLDecoder.decode(params.get("rjBzzw"), "UTF-8"));
			intent.putExtra("introduce", URLDecoder.decode(params.get("introduce"), "UTF-8"));
			startActivity(intent);
			return true;
		} else if (url.contains("pcaction://webview_tel/")) {
			String dnum = url.split("//")[1].split("/")[1].split("[?]")[0];// 电话号码
			String title = url.split("//")[1].split("/")[1].split("[?]")[1].split("=")[1];// 文字
			// The decoded title "Sales,1" becomes "Sales转1".
			title = URLDecoder.decode(title, "UTF-8").replace(",", "转");
			CountUtils.incCounterAsyn(PriceDealerDetailActivity.this, 130);
			// The first comma marks an extension, so "0123,45" is shown as "0123转45";
			// showTelDialog's call path maps 转 back to a comma for dialling.
			if (dnum.indexOf(",") != -1) {
				dnum = dnum.split(",")[0] + "转" + dnum.substring(dnum.indexOf(",") + 1);
			}
			String phoneUrl2 = StringUtils.utf8Decode(dnum, dnum);
			DialogUtils.showTelDialog(PriceDealerDetailActivity.this, title, phoneUrl2);
			return true;
		} else if (url.contains("pcautobuy://auto-get-promotion/")) {
			Logs.d(TAG, "url: " + url);
			CountUtils.incCounterAsyn(PriceDealerDetailActivity.this, 132);

			Map<String, String> params = UrlUtils.getParams(url);
			Logs.d(TAG, "询底价:" + params);
			// All query parameters are passed on unchanged, together with the fixed values given
			// here.
			JumpUtils.jump2QueryLowPriceActivity(PriceDealerDetailActivity.this, params, 24, "", "");
			return true;
		} else if (url.contains("pcautobuy://auto-ask-price/")) {
			Logs.d(TAG, "url: " + url);
			CountUtils.incCounterAsyn(PriceDealerDetailActivity.this, 132);
			Mofang.onEvent(PriceDealerDetailActivity.this, "inquiry_button_click", "商家报价详情页");
			Map<String, String> params = UrlUtils.getParams(url);
			Logs.d(TAG, "询底价:" + params);
			// Two events are sent, one before and one after the jump, both tagged with this page's
			// name.
			JumpUtils.jumpToBargainActivity(PriceDealerDetailActivity.this, params, 16);
			Mofang.onEvent(PriceDealerDetailActivity.this, "bargain_button_click", "商家报价详情页");
			return true;
		} else if (url.contains("pcaction://click-active/")) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();

			bd.putString("title", "");
			// Opens the address given in the link's "url" query parameter, with an empty title, in
			// a full-screen WebView.
			bd.putString("url", UrlUtils.getParams(url).get("url"));
			intent.putExtras(bd);
			intent.setClass(mContext, FullScreenWebViewActivity.class);
			mContext.startActivity(intent);
			return true;
		} else if (url.contains("pcautobuy://dealer-map/")) {
			Map<String, String> params = UrlUtils.getParams(url);
			Intent intent = new Intent(PriceDealerDetailActivity.this, CarModelDealerMapActivity.class);
			// The coordinates are passed on as raw strings; only the dealer name and address are
			// URL-decoded.
			intent.putExtra("jing", params.get("jing"));
			intent.putExtra("wei", params.get("wei"));
			intent.putExtra("name", URLDecoder.decode(params.get("dealerName"), "UTF-8"));
			intent.putExtra("address", URLDecoder.decode(params.get("dealerAddress"), "UTF-8"));
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Logs the event even when the number is empty, but a dialog is only built for a non-empty
	 * number. Here the dialog is a local variable, separate from the activity's dialog field.
	 */
	private void showTelDialog(String title, final String phoneNum) {
		Mofang.onEvent(this, "Phone_inquiry", "优惠页_" + AppUtils.getAppChannel(this));
		if (!TextUtils.isEmpty(phoneNum)) {
			View view = PriceDealerDetailActivity.this.getLayoutInflater()
					.inflate(R.layout.dialog_carsersum_tel_layout, null);
			final Dialog dialog = DialogUtils.showCustomDialogNoTitle(PriceDealerDetailActivity.this, view);
			TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
			TextView phone = (TextView) view.findViewById(R.id.textview_phone_num);
			Button comfirm = (Button) view.findViewById(R.id.button_comfirm);
			Button cancel = (Button) view.findViewById(R.id.button_cancel);
			titleTV.setText(title);
			phone.setText(phoneNum);

			comfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turns 转 back into a comma, so "0123转45" dials "tel:0123,45" with the
					// extension after a pause.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.replace("转", ",")));
					startActivity(intent);
					Mofang.onEvent(PriceDealerDetailActivity.this, "Phone_inquirysure",
							"优惠页_" + AppUtils.getAppChannel(PriceDealerDetailActivity.this));
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// The null checks cover DialogUtils returning no dialog, in which case nothing is
			// shown.
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("ImageLoaderTabActionBar", "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Only result code 20 shows the sent notice; all other results are ignored apart from the
		// log line.
		if (resultCode == 20) {
			dialog = DialogUtils.showSimpleDialog(this, 0, "砍价发送成功，可在‘我的-消息’中查看经销商回复", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

}
