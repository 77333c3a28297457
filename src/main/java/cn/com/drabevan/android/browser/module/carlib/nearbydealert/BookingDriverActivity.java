package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelPriceListActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelService;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;

import com.velrelin.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: BookingDriverActivity.java
 * @Description: 预约试驾页面
 */
public class BookingDriverActivity extends BaseActivity {
	/**
	 * Tag used by the Logs calls in mClient and requestModelMessage.
	 */
	private String TAG = "BookingDriverActivity";

	/**
	 * Clicking this view retries loadUrl; after a load failure, setExceptionViewClickListener
	 * swaps in a different listener.
	 */
	private CustomException exception_view;
	private ImageView leftIvBtn;
	private TextView titleTV;
	private TextView rightTvBtn;
	private WebView webView;
	private ProgressBar mProgressBar;
	/**
	 * Name and phone from the last successful submission, saved by saveNameAndTel and added to the
	 * page URL by getUrl so the form is prefilled.
	 */
	private String submitName;
	private String submitTel;

	/**
	 * Dealer and serial values come from intent extras and all end up in the getUrl query.
	 */
	private String dealerId;
	private String dealerName;
	private String serialId;
	/**
	 * Taken from the nearby-dealer city when its id is non-blank, else from the current located
	 * city.
	 */
	private String areaId;
	private String areaName;

	/**
	 * Set by onReceivedError and onReceivedSslError, then read by onPageFinished to choose between
	 * the error view and the WebView.
	 */
	private boolean isError = false;

	/**
	 * Default to "" so getUrl writes empty values when no extra is given; onEvent overwrites
	 * modelId, and code that parses it as a number swallows the parse failure.
	 */
	private String modelName = "";
	private String modelId = "";
	// 保存车型的列表的json串
	private String carModelPriceListJson;
	// 当前页面的车系名称
	private String serialGroupName;

	/**
	 * Passed both to CarModelService.getCarModelList and to the subscription dialog.
	 */
	private int type = 3;
	/**
	 * Subscription record shown by the success dialog, filled by loadUrl and requestModelMessage.
	 */
	private SubscribeCarModel bean = new SubscribeCarModel();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.dealert_main_layout);
	}

	@Override
	protected void findViewById() {
		leftIvBtn = (ImageView) this.findViewById(R.id.actionLeftIV);
		titleTV = (TextView) this.findViewById(R.id.titleTV);
		rightTvBtn = (TextView) this.findViewById(R.id.actionRightIV);
		exception_view = (CustomException) this.findViewById(R.id.exception_view);
		webView = (WebView) findViewById(R.id.webView);
		// Page script reaches InJavaScriptLocalObj as pcaction.isQLPHistoryExistInToday(...) and
		// pcaction.AddQLPHistory(...); this must be in place before the page loads.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "pcaction");
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);

	}

	@Override
	protected void setListener() {
		leftIvBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// First retry listener: clears isError, hides both views and reloads. The one from
		// setExceptionViewClickListener only shows the progress bar and reloads.
		exception_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isError = false;
				mProgressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				exception_view.setVisibility(View.GONE);
				loadUrl();
			}
		});
	}

	/**
	 * Bridge methods take JSON with keys type, modelId, tel and dealerId, where dealerId is a
	 * comma-separated id list; WebView calls them on its own background thread, not the UI thread.
	 */
	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public boolean isQLPHistoryExistInToday(String json) {
			boolean is = false;
			try {
				JSONObject jsonObject = new JSONObject(json);
				is = InfoSubsDBManager.getInstance(BookingDriverActivity.this).isQLPHistoryExistInToday(jsonObject.getInt("type"), jsonObject.getInt("modelId"), jsonObject.getString("tel"), sortArrays(jsonObject.getString("dealerId")));
			} catch (Exception e) {
			}
			if (is) {
				Mofang.onEvent(BookingDriverActivity.this, "testdrive_detail", "在售车系_提示今日已提交");
			}
			return is;
		}

		@JavascriptInterface
		public void AddQLPHistory(String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				InfoSubsDBManager.getInstance(BookingDriverActivity.this).AddQLPHistory(jsonObject.getInt("type"), jsonObject.getInt("modelId"), jsonObject.getString("tel"), Arrays.toString(sortArrays(jsonObject.getString("dealerId"))));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sorting makes the same dealer set match in any order: "12,5" gives [5, 12]. An empty or
	 * non-numeric piece, such as " 12" with a space, makes Integer.parseInt throw, and the callers
	 * catch that.
	 */
	public int[] sortArrays(String ids) {
		String[] arr = ids.split(",");
		// 数组类型转换：String转int
		int[] array = new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			array[i] = Integer.parseInt(arr[i]);
		}
		Arrays.sort(array);
		return array;
	}

	@Override
	protected void init() {
		// Paired with the unregister call in onDestroy.
		BusProvider.getEventBusInstance().register(this);
		titleTV.setText("预约试驾");
		if (!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())) {
			areaId = SelectedConfig.getNearbyDealerCity(this).getId();
			areaName = SelectedConfig.getNearbyDealerCity(this).getName();
		} else {
			// 定位城市
			areaId = SelectedConfig.getCurCity(this).getId();
			areaName = SelectedConfig.getCurCity(this).getName();
		}

		submitName = SharedPrefenrencesUtils.load(getApplicationContext(), "submit_name", "");
		submitTel = SharedPrefenrencesUtils.load(getApplicationContext(), "submit_tel", "");
		try {
			// UTF-8 is always supported in Java, so this catch does not fire.
			submitName = URLDecoder.decode(submitName, "UTF-8");
			submitTel = URLDecoder.decode(submitTel, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = getIntent();
		if (intent != null) {
			dealerId = intent.getStringExtra("dealerId");
			dealerName = intent.getStringExtra("dealerName");
			serialGroupName = intent.getStringExtra("serialGroupName");
			serialId = intent.getStringExtra("serialId");
			modelId = intent.getStringExtra("modelId");
			// The default keeps modelName as "" when the extra is absent.
			modelName = intent.getExtras().getString("modelName", modelName);
		}

		webView.setWebViewClient(mClient);
		// When offline, shows the error view and returns without loading; a click on the error
		// view then calls loadUrl.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			exception_view.setExcepitonHitTV(getResources().getString(R.string.hit_load_failure));
			exception_view.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			setExceptionViewClickListener();
			return;
		}

		loadUrl();
	}

	/**
	 * Receives a chosen model, updates modelId and modelName, and tells the page through setCar.
	 */
	public void onEvent(CarModel.CarModelItem carModelItem) {
		if (carModelItem != null) {
			modelName = carModelItem.getTitle();
			String imgUrl = carModelItem.getPhoto();
			modelId = "" + carModelItem.getId();
			setCar(modelId, modelName, imgUrl);
		}
	}

	/**
	 * Builds a call such as javascript:setCar(123,"A","u") for id "123", name "A" and url "u"; the
	 * id goes in unquoted.
	 */
	protected void setCar(String id, String name, String url) {
		StringBuilder sb = new StringBuilder(50);
		sb.append("setCar(");
		sb.append(id);
		sb.append(",");
		sb.append("\"");
		sb.append(name);
		sb.append("\",");
		sb.append("\"");
		sb.append(url);
		sb.append("\"");
		sb.append(")");
		webView.loadUrl("javascript:" + sb.toString());
	}

	/**
	 * Fetches the HTML itself instead of letting WebView load it, so the model list JSON can be
	 * read from it first. It then renders the same HTML with getUrl() as base URL so relative
	 * links resolve.
	 */
	protected void loadUrl() {
		if (webView != null) {
			OkHttpUtils.getdata(getUrl(), true, new AutopriceHttpCallBack(this) {

				@Override
				public void onFailure(int errCode, Exception e) {
					mProgressBar.setVisibility(View.GONE);
					exception_view.setVisibility(View.VISIBLE);
					setExceptionViewClickListener();
				}

				@Override
				public void onResponse(Object obj, HttpManager.PCResponse response) {
					String html = response.getResponse();
					// Kept for handUrl, which passes it to the model chooser.
					carModelPriceListJson = CarModelService.getJsonStrFromHtml(html);
					LinkedHashMap<String, List<CarModel.CarModelItem>> carModelItemList = CarModelService.getCarModelList(carModelPriceListJson, type, serialGroupName);
					// Uses the matching list item's id; otherwise modelId is parsed directly, and
					// an empty or non-numeric value leaves the bean id unchanged.
					CarModel.CarModelItem item = compressHotModel(carModelItemList);
					if (item != null) {
						bean.setCarModelId(item.getId());
					} else {
						try {
							bean.setCarModelId(Long.parseLong(modelId));
						} catch (Exception e) {
						}
					}
					// Asynchronous, and the page renders whatever the outcome.
					requestModelMessage();

					// 加载页面
					webView.loadDataWithBaseURL(getUrl(), html, "text/html", "UTF-8", null);
					mProgressBar.setVisibility(View.GONE);
					exception_view.setVisibility(View.GONE);
					// The page URL itself goes through handUrl; unless it matches a pcaction
					// pattern, it reaches URIUtils.dispatchByUrl.
					handUrl(BookingDriverActivity.this, webView, getUrl());
				}
			});

		}
	}

	private void requestModelMessage() {
		// The URL is URL_MODEL_DETAIL formatted with modelId, followed by "areaId=" and the area
		// id.
		OkHttpUtils.getGson(String.format(HttpURLs.URL_MODEL_DETAIL, modelId) + "areaId=" + areaId, false, new GsonHttpHandler<ModelBean>(ModelBean.class) {

			@Override
			public void onSuccess(ModelBean response) {
				bean.setKind(response.getKind());
				bean.setPrice(response.getPrice());
				bean.setMinPrice(response.getMinPrice());
				bean.setLogo(response.getPhoto());
				bean.setTitle(response.getModelName());
				bean.setCarModelName(response.getModelName());
				try {
					// A non-numeric serial id is logged and leaves the series id unchanged.
					bean.setCarSeriesId(Integer.valueOf(response.getSerialId()));
				} catch (Exception e) {
					Logs.e(TAG, "update model detail:" + e.toString());
					e.printStackTrace();
				}

				bean.setCarSeriesName(response.getSerialName());

				// Drops "serial " from the model name, e.g. "X5 2020 base" with serial "X5" gives
				// "2020 base"; String.replace removes every occurrence.
				String title = response.getModelName().replace(response.getSerialName() + " ", "");// 去掉modelname
																									// 中的“serailname
																									// ”
				bean.setTitle(title);

				// Builds a section of the form "serial/kind/manufacturer".
				bean.setSection(response.getSerialName() + "/" + response.getKind() + "/" + response.getManufacturer());
			}

			@Override
			public void onFailure(Exception exception) {
				// On failure the bean keeps only what loadUrl set.
				ToastUtils.show(BookingDriverActivity.this, R.string.subs_failure_txt);
			}
		});
	}

	private void setExceptionViewClickListener() {
		exception_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressBar.setVisibility(View.VISIBLE);
				loadUrl();
			}
		});
	}

	private String getUrl() {

		// dealerName and modelName are encoded with the platform default charset; the other values
		// are appended as they are.
		String url = HttpURLs.BOOKING_DRIVER + "chId=app_store" + "&serialId=" + serialId + "&dealerId=" + dealerId + "&dealerName=" + URLEncoder.encode(dealerName) + "&areaId=" + areaId + "&areaName=" + areaName + "&modelId=" + modelId + "&modelName=" + URLEncoder.encode(modelName);
		// Name and phone are added only when non-empty.
		if (submitName != null && !submitName.equals("")) {
			url += "&name=" + submitName;
		}
		if (submitTel != null && !submitTel.equals("")) {
			url += "&tel=" + submitTel;
		}
		url += "&chId=" + AppUtils.getAppChannel(getApplicationContext()) + "&referer=onsell_sg_drive";
		Log.v("hjz", "预约试驾的url=" + url);
		return url;
	}

	// 查找当前车型
	public CarModel.CarModelItem compressHotModel(LinkedHashMap<String, List<CarModel.CarModelItem>> carModelItemList) {
		CarModel.CarModelItem item = null;
		try {
			Iterator iter = carModelItemList.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, List<CarModel.CarModelItem>> entry = (Map.Entry<String, List<CarModel.CarModelItem>>) iter.next();
				entry.getKey();
				List<CarModel.CarModelItem> val = entry.getValue();
				List<CarModel.CarModelItem> itemList = (List<CarModel.CarModelItem>) val;
				for (int i = 0; i < itemList.size(); i++) {
					if (itemList.get(i).getId() == Integer.parseInt(modelId)) {
						item = itemList.get(i);
						return item;
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return item;
	}

	// 设置订阅对象
	private void compressSubModel(CarModel.CarModelItem carModelItem) {
		// Builds a new record instead of updating the old one, so values set earlier in bean are
		// dropped.
		bean = new SubscribeCarModel();
		bean.setCarModelId(carModelItem.getId());
		bean.setCarModelName(carModelItem.getTitle());
		bean.setTitle(carModelItem.getTitle());
		bean.setLogo(carModelItem.getPhoto());
		bean.setPrice(carModelItem.getPrice());
		bean.setMinPrice(carModelItem.getMinPrice());
		bean.setVendorPrice(carModelItem.getVendorPrice());
		bean.setConfig(carModelItem.getConfig());
		bean.setStatus(carModelItem.getStatus());
		Log.d("xsd", carModelItem.getPl() + "," + carModelItem.getRjBzzw() + "," + carModelItem.getConfig() + "," + carModelItem.getTitle() + "," + carModelItem.getIntroduce());
		// Set only when serialId is non-empty; a non-numeric value makes Long.parseLong throw.
		if (!TextUtils.isEmpty(serialId)) {
			bean.setCarSeriesId(Long.parseLong(serialId));
		}
		bean.setCarSeriesName(serialGroupName);
	}

	/**
	 * 针对不同的url来处理不同的事件
	 */
	private boolean handUrl(Activity activity, WebView view, String url) {
		// Returns true when the URL was handled here. The choose-car check uses startsWith, while
		// the result checks use contains, with ret=0 for success and ret=1 for failure.
		boolean isPackage = false;
		if (url.startsWith("pcaction://choose-car/")) {
			Bundle bundle = new Bundle();
			bundle.putString("jsonContent", carModelPriceListJson);
			bundle.putString("carSeriesName", "选择车型");
			IntentUtils.startActivity(this, CarModelPriceListActivity.class, bundle);
			isPackage = true;

		} else if (url.contains("pcaction://pcauto-ask4price-result?ret=0")) {
			// Saving happens first so the next visit is prefilled.
			saveNameAndTel(url);
			Mofang.onEvent(this, "testdrive_detail", "在售车系_提交成功");
			isPackage = true;
			// If the model is not yet subscribed, offers to subscribe it with bean; otherwise
			// shows a plain success dialog that finishes the activity on confirm.
			if (!isSubCarModelExist()) {
				DialogUtils.showCustomDialog15(this, R.layout.bargain_dialog_success15, "收藏该车型\n我们将及时给你发送最新的优惠信息", true, true, bean, type);
			} else {
				shoCustomDialog(R.layout.bargain_dialog_success, "恭喜您，出价信息提交成功\n稍后会有商家与您联系", true);
			}
		} else if (url.contains("pcaction://pcauto-ask4price-result?ret=1")) {
			Mofang.onEvent(this, "testdrive_detail", "在售车系_提交失败");
			isPackage = true;
			DialogUtils.shoCustomDialog(this, false, R.layout.bargain_dialog_error, "非常抱歉！信息提交失败。\n请您重新提交", false);
		} else {
			isPackage = URIUtils.dispatchByUrl(activity, view, url);
		}
		return isPackage;
	}

	private void saveNameAndTel(String url) {
		try {
			// Decodes the whole URL before parsing, so "name=A%20B" is stored as "A B".
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, String> map = UrlUtils.getParams(url);
		if (map.containsKey("name")) {
			SharedPrefenrencesUtils.save(getApplicationContext(), "submit_name", (String) map.get("name"));

		}
		if (map.containsKey("tel")) {
			SharedPrefenrencesUtils.save(getApplicationContext(), "submit_tel", (String) map.get("tel"));
		}
	}

	/**
	 * 判断车型是否已经收藏
	 */
	private boolean isSubCarModelExist() {
		// Looks up by the current modelId string.
		boolean flag = InfoSubsDBManager.getInstance(this).isSubCarModelExist(modelId);
		return flag;
	}

	private void shoCustomDialog(int layout, String msg, final boolean back) {
		// The layout must contain bargain_dialog_Btn and bargain_dialog_message. If DialogUtils
		// returns null, nothing is shown.
		View alertDialog = LayoutInflater.from(this).inflate(layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, alertDialog);
		TextView confirmBtn = (TextView) alertDialog.findViewById(R.id.bargain_dialog_Btn);
		TextView msgTx = (TextView) alertDialog.findViewById(R.id.bargain_dialog_message);
		msgTx.setText(msg);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					if (back) {
						BookingDriverActivity.this.finish();
					}
				}
			}
		});
		if (dialog != null) {
			dialog.show();
		}
	}

	private BaseWebViewClient mClient = new BaseWebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked before handUrl and opens the information statement page in WebViewActivity.
			if (url.startsWith("pcaction://information-statement")) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "个人信息保护声明");
				bundle.putString("url", "http://www1.pcauto.com.cn/zt/gz20171127/declare/app.html");
				IntentUtils.startActivity(BookingDriverActivity.this, WebViewActivity.class, bundle);
				return true;
			}
			// Returning false lets the WebView load the URL normally.
			return handUrl(BookingDriverActivity.this, view, url);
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
			// isError is set by the error callbacks below during this load.
			if (isError) {// 加载本地错误页面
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
			// Stops and clears the page so that onPageFinished shows the error view instead.
			view.stopLoading();
			view.clearView();
			isError = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// SSL errors are handled the same way as load errors.
			view.stopLoading();
			view.clearView();
			isError = true;
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Mofang under the test-drive booking title.
		Mofang.onResume(this, "预约试驾");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Mofang.onPause(this);
		// Matches the register call in init.
		BusProvider.getEventBusInstance().unregister(this);
	}

}
