package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.QueryLowPriceAvtivity;
import cn.com.drabevan.android.browser.module.locationcity.CarModelDealerMapActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.StringUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class DealertMainActivity extends BaseActivity {
	
	/** 日志标签 */
	private String TAG = "DiscountDealerDetailActivity";
	
	/** 左边返回导航按钮 */
	private ImageView leftIvBtn;

	/** 标题 */
	private TextView titleTV;
	
	private TextView rightTvBtn;
	
	/**
	 * Expected values of the "type" extra, compared in init, onResume and getUrl; any other value
	 * leaves the title unset and makes getUrl return an empty string.
	 */
	private final String DEALERT_MAIN_TYPE = "dealert_main";
	private final String PROMOTIONAL_DETAILS_TYPE = "promotional_details";
	/**
	 * Only one of dealerId and marketId is filled, depending on type.
	 */
	private String dealerId;
	private String marketId;
	private String type;
	private boolean isError = false;
	
	/*** 没网络 或者加载失败重新点击加载 */
	private CustomException exception_view;
	
	private WebView webView;
	
	private ProgressBar mProgressBar;
	
	private BaseWebViewClient mClient = new BaseWebViewClient() {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never navigates on its own. Links that parseUrl
			// handles open elsewhere, and the rest are loaded explicitly with view.loadUrl. If
			// decoding throws, the stack trace is printed and the link is dropped.
			try {
				if(!parseUrl(url)){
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
			
			// Hidden on every finish; isError then decides whether the page or the retry view is
			// shown.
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
			// Visibility is not switched here; onPageFinished reads the flag and does that.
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
		
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getStringExtra("type");
			// type is read only here, and onResume and getUrl rely on it having been set.
			if (type.equals(DEALERT_MAIN_TYPE)) {
				titleTV.setText("经销商主页");
				dealerId = intent.getStringExtra("dealerId");
			} else if (type.equals(PROMOTIONAL_DETAILS_TYPE)) { // 促销详情
				titleTV.setText("促销详情");
				marketId = intent.getStringExtra("marketId");
			}
		}
		
		webView.setWebViewClient(mClient);
		
		// When offline at start, no load is tried until the retry view is tapped.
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
	
	/**
	 * 解析地址url
	 * @param url 从网页中传过来的地址
	 * @return 是否已处理该地址
	 */
	private boolean parseUrl(String url) throws UnsupportedEncodingException {
		// 跳转详情页
		if(url.startsWith("pcautobuy://getDealerDetail/")){
			String dealerId = url.substring(url.indexOf("=") + 1);
			if(dealerId != null){
				Bundle bundle = new Bundle();
				bundle.putString("dealerId", dealerId.trim());
				IntentUtils.startActivity(this, DealerInformationActivity.class, bundle);
			}else {
				ToastUtils.show(this, "暂无促销信息", 0);
			}
			
			return true;
			
		// 打开地图
		} else if(url.startsWith("pcautobuy://dealer-map/?")){
			Intent intent = new Intent(this, CarModelDealerMapActivity.class);
			intent.putExtra("jing", url.split("&")[0].split("=")[1]); // 经度
			intent.putExtra("wei", url.split("&")[1].split("=")[1]); // 纬度
	    	intent.putExtra("name", URLDecoder.decode(url.split("&")[2].split("=")[1],"UTF-8")); // 中文转码
	    	intent.putExtra("address", URLDecoder.decode(url.split("&")[3].split("=")[1],"UTF-8")); // 中文转码
	    	startActivity(intent);
	    	
		    return true;
		    
		// 电话
		} else if (url.contains("pcaction://webview_tel/")) {
			String phone = url.split("//")[1].split("/")[1].split("[?]")[0];
			String tel = URLDecoder.decode(url.split("//")[1].split("/")[1].split("[?]")[1].split("=")[1],"UTF-8").replace(",", "转");
			// 第一个逗号后的分机号以“转”连接
			if(phone.indexOf(",") != -1){
				// Only the first comma becomes 转: "12345,678" becomes "12345转678", and any later
				// commas stay in the extension part.
				phone = phone.split(",")[0] + "转" + phone.substring(phone.indexOf(",") + 1);
			}
			String s = StringUtils.utf8Decode(phone,phone);
			DialogUtils.showTelDialog(this, tel,s);
			return true;
		}else if(url.startsWith("pcautobuy://testdriverv/")){
			// 预约试驾
			Bundle bundle=new Bundle();
			// Also positional: the second and third '&' pieces give dealerId and dealerName, and
			// serialId is whatever follows the last '='.
			bundle.putString("dealerId", url.split("&")[1].split("=")[1]);
			bundle.putString("dealerName", url.split("&")[2].split("=")[1]);
			bundle.putString("serialId", url.substring(url.lastIndexOf("=")+1));
			IntentUtils.startActivity(this, BookingDriverActivity.class, bundle);
			return true;
		 // 经销商促销列表页面跳转
		}else if(url.startsWith("pcautobuy://dealerPromotionList/")){
			// The event is recorded before the jump, whatever the extracted dealerId is.
			Mofang.onEvent(this, "discount_button_click", "促销详情");
			String dealerId = url.substring(url.indexOf("=") + 1);
			if(dealerId != null){
				Bundle bundle = new Bundle();
				bundle.putString("dealerId", dealerId.trim());
				IntentUtils.startActivity(this, PromotionDiscountActivity.class, bundle);
			}else {
				ToastUtils.show(this, "暂无促销信息", 0);
			}
			return true;
		}else if(url.startsWith("pcautobuy://saleSerial/")) {// 进入在售车型页面
			Class<?> cls = AtSaleCarSerialsActivity.class;
			// UrlUtils.decodeUrl builds the Bundle that is handed straight to
			// AtSaleCarSerialsActivity.
			Bundle b = UrlUtils.decodeUrl(url);
			IntentUtils.startActivity(this, cls, b);
			return true;
		// 进入促销详情页
		}else if(url.startsWith("pcautobuy://get-promotionDetail/")) {
			String newsId = url.substring(url.lastIndexOf("/")+1, url.indexOf("?"));
			String modelId = url.split("&")[0].split("=")[1];
			JumpUtils.jumpDiscountDealerDetailActivity(this, newsId, modelId);
			return true;
		// 自动获取最新优惠，进入询底价页
		}else if(url.startsWith("pcautobuy://auto-get-promotion/?")) {
			Map<String, String> maps = UrlUtils.getParams(url);
			// Any parameter missing from the query becomes an empty string rather than null.
			String dealerId = maps.containsKey("dealerId") ? maps.get("dealerId") : "";
			String serialId = maps.containsKey("serialId") ? maps.get("serialId") : "";
			String modelId  = maps.containsKey("modelId")  ? maps.get("modelId")  : "";
			String modelName= maps.containsKey("modelName")? maps.get("modelName"): "";
			String image = maps.containsKey("image") ? maps.get("image") : "";
			String currentPrice = maps.containsKey("currentPrice") ? maps.get("currentPrice") : "";
			String disString = maps.containsKey("disString") ? maps.get("disString") : "";
			String newsId = maps.containsKey("newsId") ? maps.get("newsId") : "";
			
			Intent intent = new Intent(this, QueryLowPriceAvtivity.class);
			intent.putExtra("dealerId", dealerId);
			// The serialId value is sent under the key "seriesId".
			intent.putExtra("seriesId", serialId);
			intent.putExtra("modelId", modelId);
			intent.putExtra("modelName", modelName);
			intent.putExtra("image", image);
			// Fixed extras for this entry point: isMain "0", type 30 and an empty price-list JSON.
			intent.putExtra("isMain", "0");
			intent.putExtra("type", 30);
			intent.putExtra("carModelPriceListJson", "");
			intent.putExtra("currentPrice", currentPrice);
			intent.putExtra("disString", disString);
			intent.putExtra("newsId", newsId);
			IntentUtils.startActivity(this, intent);
			return true;
		}
		// Not a recognised custom link, so the caller loads it in the WebView.
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		Mofang.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The right-hand action view is hidden each time the screen resumes.
		rightTvBtn.setVisibility(View.GONE);
		// Reports to Mofang the page name that matches type.
		if (type.equals(DEALERT_MAIN_TYPE)) {
			Mofang.onResume(this,"经销商主页");
		}else if (type.equals(PROMOTIONAL_DETAILS_TYPE)) {
			Mofang.onResume(this,"促销详情");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mofang.onPause(this);
	}
	
	private String getUrl() {
		
		String url = "";
		if (type.equals(DEALERT_MAIN_TYPE)) {
			String cityId = "";
			// 寻找选择的城市
			if(!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())){
				cityId = SelectedConfig.getNearbyDealerCity(this).getId();
			}else{
				cityId = SelectedConfig.getCurCity(this).getId();
			}
			// 拼接url
			url = HttpURLs.NEARBY_DEALERT_MAIN + "areaId="+cityId;
			url += "&dealerId=" + dealerId;
			
			Log.v("dbg", "经销商主页的url="+url);
			
		} else if (type.equals(PROMOTIONAL_DETAILS_TYPE)) {
			url = HttpURLs.PROMOTIONAL_DETAILS + "marketId=" + marketId;
			Log.v("dbg", "促销详情的url="+url);
		}
		
		// Still "" when type matches neither constant.
		return url;
	}
}
