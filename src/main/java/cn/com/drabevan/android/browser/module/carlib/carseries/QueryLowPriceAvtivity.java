package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.common.WebViewActivity;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.CustomActionBarActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelPriceListActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelService;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.ResizeLayout;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebView;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;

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
 * Also listens to its root ResizeLayout so height changes from the soft keyboard can be detected
 * in OnResize.
 */
public class QueryLowPriceAvtivity extends CustomActionBarActivity implements View.OnClickListener, ResizeLayout.OnResizeListener {
	private static final String TAG = QueryLowPriceAvtivity.class.getSimpleName();
	private ResizeLayout mRootLayout = null;
	private TextView mTitleTV = null;
	private Button mTopLeftBtn = null;
	private Button mTopRightBtn = null;
	private BaseWebView mWebView = null;
	private CustomException mExceptionView = null;
	private ProgressBar mProgressBar = null;


	/**
	 * Intent extra keys callers use when starting this activity; "type", "ac", "carSeriesName" and
	 * "carModelPriceListJson" are read as literal keys instead.
	 */
	public static final String DEAR_ID = "dealerId";
	public static final String SERIES_ID = "seriesId";
	public static final String MODEL_ID = "modelId";
	public static final String MODEL_NALE = "modelName";
	public static final String IMAGE = "image";
	public static final String CURRENT_PRICE = "currentPrice";
	public static final String DIS_STRING = "disString";
    public static final String ISMAIN = "isMain";
	public static final String NEWS_ID = "newsId";

	/**
	 * Query URL built by refreshWebView and used as the base URL when rendering;
	 * onEvent(CarModelItem) reuses it for the chosen model's photo URL until refreshWebView
	 * rebuilds it.
	 */
	private String mUrl = "";
	private String mCommentId = "";
	private String mDearId = "";
	private String mSeriesId = "";
	private String mModelId = "";
	private String mModelName = "";
	private String mImage = "";
	private String mAreaId = "";
    /**
     * Compared with "1" in tracking for type 1, to tell a whole-series inquiry from a single-model
     * one.
     */
    private String isMain = "0";
    private String mCarSeriesName="";
    private String currentPrice = "";
    private String disString = "";
	private String ac="";
    private Context context;
	/**
	 * Starts as an intent extra, then is replaced by the JSON extracted from each loaded page;
	 * handed to the model list screen on "choose-car".
	 */
	private String carModelPriceListJson;
	private CarModel.CarModelItem currentCarModelItem;
	private String newsId="";
	/**
	 * Raised by the WebView error callbacks, read in onPageFinished to show the exception view,
	 * and cleared when that view is tapped.
	 */
	private boolean isError = false;
	/**
	 * Becomes true in onDestroy; shoCustomDialog shows nothing once it is set, and it is passed to
	 * DialogUtils.shoCustomDialog.
	 */
	private boolean hasOut;
	/**
	 * Defaults to 1 when the extra is missing, so an intent without "type" gets the ask-price page
	 * with the "sg_sum" referer.
	 */
	private int type = 0;

	/**
	 * Subscription record built up from the loaded model list, the model detail request or a
	 * chosen model, then offered to the user after a successful submit.
	 */
	private SubscribeCarModel bean = new SubscribeCarModel();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_lowprice_layout);
		hasOut = false;
		// findView must come first: initData ends in refreshWebView, which loads only when
		// mWebView is set, and loadUrl uses the progress bar.
		findView();
		initData();
		// 注册eventBus
		BusProvider.getEventBusInstance().register(this);
	}

	private void findView() {
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		actionBar.getActionLeftIV().setText(R.string.return_text);
		mTitleTV = (TextView) findViewById(R.id.titleTV);
		mTopLeftBtn = (Button) findViewById(R.id.actionLeftIV);
		mTopRightBtn = (Button) findViewById(R.id.actionRightIV);
		mTopLeftBtn.setVisibility(View.VISIBLE);
		if(getIntent() != null){
			// type is read here already because the title depends on it; initData reads it again
			// with the same default.
			type = getIntent().getIntExtra("type", 1);
		}
		// The inquiry types 1, 3, 9, 10, 16, 29 and 44 get the ask-price title, 13 and 14 the
		// bargain title with a city button, and every other type the discount title.
		if(type == 16 || type == 1 || type == 3 || type == 9 || type == 10 || type == 44 || type == 29){
			mTitleTV.setText("询底价");
			actionBar.getActionRightIV().setVisibility(View.GONE);
		}else if(type == 13 || type == 14){ // 议价页
			mTitleTV.setText("我要砍价");
			mTopRightBtn.setVisibility(View.VISIBLE);
			// A non-blank nearby-dealer city wins over the current city; initData and onResume
			// apply the same rule.
			if(!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())){
				mTopRightBtn.setText(SelectedConfig.getNearbyDealerCity(getApplicationContext()).getName());
			}else{
				mTopRightBtn.setText(SelectedConfig.getCurCity(getApplicationContext()).getName());
			}
			Drawable drawable= getResources().getDrawable(R.drawable.location_button_black);
			// setCompoundDrawables draws nothing without bounds, so the drawable is given its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTopRightBtn.setCompoundDrawables(drawable, null, null, null); //分别是左、上、右、下
			mTopRightBtn.setCompoundDrawablePadding(10);
			mTopRightBtn.setOnClickListener(this);
		}else{
			mTitleTV.setText("我要优惠");
			actionBar.getActionRightIV().setVisibility(View.GONE);
		}

		mTopLeftBtn.setOnClickListener(this);
		mRootLayout = (ResizeLayout) findViewById(R.id.root_querylow);
		mRootLayout.setOnResizeListener(this);
		mWebView = (BaseWebView) findViewById(R.id.carseries_query_lowprice_webview);
		mWebView.setWebViewClient(mClient);
		// The page reaches InJavaScriptLocalObj as window.pcaction.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "pcaction");
		mExceptionView = (CustomException) findViewById(R.id.exception_view);
		mExceptionView.setExcepitonHitTV(getResources().getString(R.string.hit_load_failure));
		mExceptionView.setOnClickListener(this);
		mExceptionView.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
		mProgressBar.setVisibility(View.VISIBLE);

	}

	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			// The model id is read for every type; for the bargain types 13 and 14 it is the only
			// value taken from the intent, and the other fields keep their previous values.
			mModelId = intent.getStringExtra(MODEL_ID);
			if (intent.hasExtra(NEWS_ID)) {
				newsId = intent.getStringExtra(NEWS_ID);
			}
			Log.i("lgy", "newsId==" + newsId);
			type = intent.getIntExtra("type", 1);
			if(type != 13 && type != 14){
				mDearId = intent.getStringExtra(DEAR_ID);
				mSeriesId = intent.getStringExtra(SERIES_ID);
				mModelId = intent.getStringExtra(MODEL_ID);
				mModelName = intent.getStringExtra(MODEL_NALE);
				mImage = intent.getStringExtra(IMAGE);
				isMain = intent.getStringExtra(ISMAIN);
				ac = intent.getStringExtra("ac");
				carModelPriceListJson = intent.getStringExtra("carModelPriceListJson");
				if(intent.hasExtra("carSeriesName")){
					mCarSeriesName = intent.getStringExtra("carSeriesName");
				}else {
					mCarSeriesName = "";
				}
				// Price and discount text are replaced only by non-empty extras, so a missing one
				// stays "".
				if(intent.getStringExtra(CURRENT_PRICE)!=null && !"".equals(intent.getStringExtra(CURRENT_PRICE)) ){
					currentPrice = intent.getStringExtra(CURRENT_PRICE);
				}
				if(intent.getStringExtra(DIS_STRING)!=null && !"".equals(intent.getStringExtra(DIS_STRING)) ){
					disString = intent.getStringExtra(DIS_STRING);
				}
				Logs.d("namesss", mModelName);
				try {
					// Decoded here and re-encoded once in refreshWebView; for example "A%20B"
					// becomes "A B" here and "A+B" in the query string.
					mModelName = URLDecoder.decode(mModelName, "UTF-8");
					disString = URLDecoder.decode(disString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// The onResume check compares the area id against this same choice of city.
		if(!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())){
			mAreaId = SelectedConfig.getNearbyDealerCity(this).getId();
		}else{
			mAreaId = SelectedConfig.getCurCity(getApplicationContext()).getId();
		}
		refreshWebView();
	}

	private void refreshWebView() {
		// Same inquiry type set as in findView; this branch targets URL_QUERY_LOWPRICE.
		if(type == 16 || type == 1 || type == 3 || type == 10 || type == 44 || type == 9 || type == 29){
			try {
				Logs.d("namesss", mModelName);
				// Only the model name goes through URLEncoder; the other values are concatenated
				// as they are.
				mUrl = HttpURLs.URL_QUERY_LOWPRICE + "areaId=" + mAreaId + "&dealerId=" + mDearId + "&serialId=" + mSeriesId + "&modelId=" + mModelId + "&modelName=" + URLEncoder.encode(mModelName) + "&image=" + mImage + "&v=" + Env.versionName + "&isMain=" + isMain + "&v4activity=1.5";
				// "ac" is added only when it is non-blank.
				if (null != ac && !ac.trim().isEmpty()) {
					mUrl += "&ac=" + ac;
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			Log.d("urlurl:","urlurl:"+mUrl);
		}else if (type == 13 || type == 14) {
			// The bargain page needs only the area and the model.
			mUrl = HttpURLs.URL_BARGAIN + "areaId=" + mAreaId + "&modelId=" + mModelId + "&v4activity=1.5";
		}else {
			// Promotion page for every other type; currentPrice and disString go in unencoded.
			mUrl = HttpURLs.URL_GET_PROMOTION + "areaId=" + mAreaId + "&newsId=" + newsId + "&dealerId=" + mDearId + "&serialId=" + mSeriesId + "&modelId=" + mModelId + "&modelName=" + URLEncoder.encode(mModelName) + "&currentPrice=" + currentPrice + "&disString=" + disString + "&image=" + mImage + "&v=" + Env.versionName + "&v4activity=1.5";
		}

		// Name and phone saved by saveNameAndTel after an earlier submission are sent so the form
		// can be prefilled; empty values are left out.
		String name = SharedPrefenrencesUtils.load(getApplicationContext(), "submit_name", "");
		String tel = SharedPrefenrencesUtils.load(getApplicationContext(), "submit_tel", "");
		try {
			name = URLDecoder.decode(name,"UTF-8");
			tel = URLDecoder.decode(tel,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(name != null && !name.equals("")) mUrl += "&name=" + name;
		if(tel != null && !tel.equals("")) mUrl += "&tel=" + tel;

		// The referer key is always appended; the switch below adds its value, and a type with no
		// case, such as 8, leaves it empty.
		mUrl += "&chId=" + AppUtils.getAppChannel(getApplicationContext()) + "&referer=";

		// For example type 3 ends the URL with "&referer=m_sum" and type 44 with
		// "&referer=mpic_sum".
		switch (type) {
		case 1:
			mUrl += "sg_sum";
			break;
		case 2 :
			mUrl += "sg_discount";
			break;
		case 3 :
			mUrl += "m_sum";
			break;
		case 4:
			mUrl += "m_discount";
			break;
		case 5:
			mUrl += "youhui_discount_submit";
			break;
		case 6:
			mUrl += "discount_detail_top";
			break;
		case 7:
			mUrl += "discount_detail_more";
			break;
		case 9:
			mUrl += "lookcar_sglist";
			break;
		case 10:
			mUrl += "spic_sum";
			break;
		case 11:
			mUrl += "buycalc_discount";
			break;
		case 12:
			mUrl += "buycalc_history_discount";
			break;
		case 13 :
			mUrl += "buycalc_bargain";
			break;
		case 14 :
			mUrl += "buycalc_history_bargain";
			break;
		case 15:
			mUrl += "sgsum_youhui_discount";
			break;
		case 16:
			mUrl += "dealer_detail";
			break;
		case 24:
			mUrl += "pricedetail_discount";
			break;
		case 29://在售车系
			mUrl += "onsell_sg_order";
			break;
		case 30:
			mUrl += "sale_detail_discount";
			break;
		case 44://图片终端页的询底价
			mUrl += "mpic_sum";
			break;
		default:
			break;
		}

		Logs.d(TAG, "url: " + mUrl);

		if (mWebView != null) {
			loadUrl();
		}
	}

	protected void loadUrl() {
		mProgressBar.setVisibility(View.VISIBLE);
		Log.v("hjz", "QueryLowPriceAvtivity页的url=" + mUrl);
        if (mWebView != null) {
        // The HTML is fetched here rather than by the WebView so it can be parsed for the model
        // list before being shown.
        OkHttpUtils.getdata(mUrl, true, new AutopriceHttpCallBack(this) {
            @Override
            public void onFailure(int code, Exception exception) {
                mProgressBar.setVisibility(View.GONE);
                mExceptionView.setVisibility(View.VISIBLE);
                // After a fetch failure this listener replaces the activity's onClick on the
                // exception view, so a tap retries with the existing mUrl without rebuilding it.
                mExceptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUrl();
                    }
                });
            }

            @Override
            public void onResponse(Object pcCallbackContext, HttpManager.PCResponse response) {
                String data = response.getResponse();
                mProgressBar.setVisibility(View.GONE);
				// Extracts the embedded model JSON, groups it by type and series name, and looks
				// for the model whose id equals mModelId.
				carModelPriceListJson = CarModelService.getJsonStrFromHtml(data);
				LinkedHashMap<String, List<CarModel.CarModelItem>> modelListMap = CarModelService.getCarModelList(carModelPriceListJson, type, mCarSeriesName);
				CarModel.CarModelItem carModelItem = compressHotModel(modelListMap);
				// When the list has no match, the intent's model id is parsed instead; a
				// non-numeric id leaves the bean's id unchanged.
				if (null != carModelItem) {
					bean.setCarModelId(carModelItem.getId());
				} else {
					try {
						long mCarModelId = Long.parseLong(mModelId);
						bean.setCarModelId(mCarModelId);
					} catch (Exception ex) {
					}
				}
				// 请求车型详情
				requestModelMessage();
				// Using mUrl as the base URL resolves the page's relative links and resources
				// against the query URL.
				mWebView.loadDataWithBaseURL(mUrl, data, "text/html", "UTF-8", null);
				mProgressBar.setVisibility(View.GONE);
				mExceptionView.setVisibility(View.GONE);
				// The page's own URL goes through handUrl; unless it contains one of the pcaction
				// markers it ends in URIUtils.dispatchByUrl.
				handUrl(QueryLowPriceAvtivity.this, mWebView, mUrl);
            }
        });
        }
	}



	// 请求车型详情 更新订阅车款
	private void requestModelMessage() {

		// The model id fills the format placeholder of URL_MODEL_DETAIL, and the area id is
		// appended.
		String requestUrl = String.format(HttpURLs.URL_MODEL_DETAIL, mModelId) + "areaId=" + mAreaId;
		OkHttpUtils.getGson(requestUrl, false, new GsonHttpHandler<ModelBean>(ModelBean.class) {
			@Override
			public void onSuccess(ModelBean response) {
				bean.setKind(response.getKind());
				bean.setPrice(response.getPrice());
				bean.setMinPrice(response.getMinPrice());
				bean.setLogo(response.getPhoto());
				bean.setTitle(response.getModelName());
				bean.setCarModelName(response.getModelName());
				try {
					// A series id that does not parse is only logged; the remaining fields are
					// still set.
					bean.setCarSeriesId(Integer.valueOf(response.getSerialId()).intValue());
				} catch (Exception e) {
					Logs.e(TAG, "update model detail:" + e.toString());
					e.printStackTrace();
				}
				bean.setCarSeriesName(response.getSerialName());
				// Removes "series name + space" from the model name, so "Alpha 1.5T Deluxe" with
				// series "Alpha" gives "1.5T Deluxe"; this overrides the title set above.
				String title = response.getModelName().replace(response.getSerialName() + " ", "");
				bean.setTitle(title);
				// Section is "series/kind/manufacturer".
				bean.setSection(response.getSerialName() + "/" + response.getKind() + "/" + response.getManufacturer());

			}

			@Override
			public void onFailure(Exception exception) {
				// A failed detail request only shows a toast, and the bean keeps whatever it
				// already held.
				ToastUtils.show(QueryLowPriceAvtivity.this, R.string.subs_failure_txt);
			}
		});
	}

	/**
	 * Methods here are called from page JavaScript on the WebView's bridge thread, not the UI
	 * thread.
	 */
	final
    class InJavaScriptLocalObj {

		@JavascriptInterface
		public boolean isQLPHistoryExistInToday(String json){
		// The JSON needs type, modelId, tel and a comma-separated dealerId; malformed input or a
		// non-numeric id leaves the result false.
		boolean isExist = false;
		try{
			JSONObject obj = new JSONObject(json);
			// Dealer ids are sorted so "3,1" and "1,3" match the same stored entry.
			isExist = InfoSubsDBManager.getInstance(QueryLowPriceAvtivity.this).isQLPHistoryExistInToday(obj.getInt("type"), obj.getInt("modelId"), obj.getString("tel"), sortArrays(obj.getString("dealerId")));
		}catch (Exception ex){

		}
			// A repeat submission today is reported per page; the activity's type is used here,
			// not the type in the JSON.
			if(isExist){
			switch (type) {
				case 1:
					if(isMain.equals("1"))
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "车系综述页_全系询价__提示今日已提交");
					else
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "车系综述页_指定车型_提示今日已提交");
					break;
				case 2:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "车系优惠列表_提示今日已提交");
					break;
				case 3:
					if(mDearId.equals("0"))
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "车型页_多个商家_提示今日已提交");
					else
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "车型页_指定商家_提示今日已提交");
					break;
				case 4:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "车型优惠列表_提示今日已提交");
					break;
				case 5:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "优惠模块列表_提示今日已提交");
					break;
				case 6:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "优惠详情页_提示今日已提交");
					break;
				case 9:
					Mofang.onEvent(getApplicationContext(),	"inquiry_detail", "车系列表_提示今日已提交");
					break;
				case 10:
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "图片终端页_提示今日已提交");
					break;
				case 11:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "购车计算器_提示今日已提交");
					break;
				case 12:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "历史记录_提示今日已提交");
					break;
				case 15:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "车系综述页_提示今日已提交");
					break;
				case 16:
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "商家报价详情_提示今日已提交");
					break;
				case 29:
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "在售车系_提示今日已提交");
					break;
				case 30:
					Mofang.onEvent(getApplicationContext(), "discount_detail", "促销详情_提示今日已提交");
					break;
				case 44:
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", "图片终端页_提示今日已提交");
					break;
				default:
					break;
			}
		}
			return isExist;
		}

		@JavascriptInterface
		public void AddQLPHistory(String json){
			try{
				JSONObject obj = new JSONObject(json);
				// Dealer ids are stored in Arrays.toString form, so "3,1" is saved as "[1, 3]";
				// any parse failure stores nothing.
				InfoSubsDBManager.getInstance(QueryLowPriceAvtivity.this).AddQLPHistory(obj.getInt("type"), obj.getInt("modelId"), obj.getString("tel"), Arrays.toString(sortArrays(obj.getString("dealerId"))));
			}catch (Exception ex){
			}

		}

	}

    private BaseWebViewClient mClient = new BaseWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean res = false;
            // The privacy statement link opens a fixed page in WebViewActivity, and returning true
            // keeps this WebView from navigating.
            if (url.startsWith("pcaction://information-statement")) {
				Bundle bundle=new Bundle();
				bundle.putString("title","个人信息保护声明");
				bundle.putString("url","http://www.carprice.example/declare/app.html");
				IntentUtils.startActivity(QueryLowPriceAvtivity.this, WebViewActivity.class, bundle);
				return true;
			}
            else {
				// handUrl returns true for every pcaction marker it handles, otherwise the result
				// of URIUtils.dispatchByUrl, which tells the WebView whether the URL was consumed.
				res = handUrl(QueryLowPriceAvtivity.this, view, url);
            }
            return res;
        }
    	/***
         * 页面开始加载执行这个方法
         * @param view
         * @param url
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        };

        /***
         * 页面加载的时候调用
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logs.d(TAG, "onLoadResource");
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logs.e(TAG, "onReceivedError");
			// Loading stops and the view is cleared; onPageFinished then shows the exception view
			// because of the flag.
			view.stopLoading();
    		/*
    		 * 页面内加载失败会走这个方法
    		 */
			view.clearView();
			isError = true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logs.e(TAG, "onReceivedSslError");
			// Certificate errors are treated the same way as load errors.
			view.stopLoading();
    		/*
    		 *  页面加载ssl失败走的方法
    		 */
			view.clearView();
			isError = true;
		}

		/***
		 * 页面结束加载执行这个方法
		 * @param view
		 * @param url
		 */
		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
			Logs.d(TAG, "onPageFinished: " + url);
            mProgressBar.setVisibility(View.GONE);
            // Only the flag decides visibility, and it stays set until the exception view is
            // tapped.
            if (isError) {
                Logs.d(TAG, "isError == true");
                mExceptionView.setVisibility(View.VISIBLE);
            } else {
                Logs.d(TAG, "isError == false");
                mExceptionView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
		// Only types 2, 4, 11 and 12 are reported as the discount page; other non-bargain types,
		// including 5, 6, 15 and 30, use the ask-price name.
		if( type == 14 || type == 13) {
			Mofang.onResume(this, "我要砍价");
		}else if(type == 4 || type == 2 || type == 12 || type == 11){
			Mofang.onResume(this, "我要优惠页");
		}else {
			Mofang.onResume(this, "询底价页");
		}

		// Recomputes the city on every resume, for example after returning from
		// CityLocationActivity.
		String curCityId;
		if(!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())){
			curCityId = SelectedConfig.getNearbyDealerCity(this).getId();
		}else{
			curCityId = SelectedConfig.getCurCity(getApplicationContext()).getId();
		}

		// Reloads only when the city changed; the area id is updated before loadCityJS so the
		// rebuilt URL uses it.
		if(!mAreaId.equals(curCityId)){
			if(!"".equals(SelectedConfig.getNearbyDealerCity(this).getId().trim())){
				mAreaId = SelectedConfig.getNearbyDealerCity(this).getId();
			}else{
				mAreaId = SelectedConfig.getCurCity(getApplicationContext()).getId();
			}
			loadCityJS();
		}
    }



	/*
	 * 选择城市回调
	 */
	public void onEvent(CityChangedEvent event){
		Log.i("wjdlike", "onEvent回调");
		// Re-reads all extras and the city and reloads; because mAreaId is updated, an onResume
		// that runs afterwards sees no change and does not load again.
		initData();
    }

	/*
	 * 选择车型页的回调
	 */
	public void onEvent(CarModel.CarModelItem bean){
		currentCarModelItem = bean;
		// The bean is updated from the chosen model before the null check below.
		compressSubModel(currentCarModelItem);
		if (bean != null) {
			mModelName = bean.getTitle();
			//车系名称+车型名称作为最终车型名称
			if(!mCarSeriesName.equals("")){
				if(!mModelName.contains(mCarSeriesName)) {
					mModelName = mCarSeriesName + " " + mModelName;
				}
			}
			mModelId = bean.getId()  + "";
			mUrl = bean.getPhoto();
			// Passes the choice to the page through JavaScript without reloading it.
			setCar(mModelId, mModelName, mUrl);
		}
	}

	/**
	 * Walks every group in order and returns the first item whose id equals mModelId; it returns
	 * null when none matches, or when the map is null or mModelId is not numeric, since the
	 * exception is caught.
	 */
	public CarModel.CarModelItem compressHotModel (LinkedHashMap<String, List<CarModel.CarModelItem>> modelListMap){
		CarModel.CarModelItem carModelItem = null;
		try {
			Iterator<Map.Entry<String,List<CarModel.CarModelItem>>> iter = modelListMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String,List<CarModel.CarModelItem>> entry = iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				List<CarModel.CarModelItem> modelList = (List<CarModel.CarModelItem>)val;
				for(int i = 0; i < modelList.size();i++){
					if(modelList.get(i).getId() == Integer.parseInt(mModelId)){
						carModelItem = modelList.get(i);
						return carModelItem;
					}
				}
			}
		}catch (Exception ex){
			ex.getMessage();
		}

		return carModelItem;
	}

	/**
	 * Copies the chosen model into the subscription bean; the series id comes from mSeriesId only
	 * when it is non-empty.
	 */
	private void compressSubModel(CarModel.CarModelItem bean) {
		this.bean.setCarModelId(bean.getId());
		this.bean.setCarModelName(bean.getTitle());
		this.bean.setTitle(bean.getTitle());
		this.bean.setLogo(bean.getPhoto());
		this.bean.setPrice(bean.getPrice());
		this.bean.setMinPrice(bean.getMinPrice());
		this.bean.setVendorPrice(bean.getVendorPrice());
		this.bean.setConfig(bean.getConfig());
		this.bean.setStatus(bean.getStatus());
		Log.d("xsd","" + bean.getPl() + "," + bean.getRjBzzw() + ""
				+ "," + bean.getConfig() + "," + bean.getTitle() + "," + bean.getIntroduce());
		if (!TextUtils.isEmpty(mSeriesId)) {
			this.bean.setCarSeriesId(Long.parseLong(mSeriesId));
		}
		this.bean.setCarSeriesName(mCarSeriesName);
	}

	/* 选择车型时调用这个方法设置一下id、name、url */
	protected void setCar(String id, String name, String url) {
		// Builds a call such as setCar(123,"Alpha \"1.5T\"","..."); the id is not quoted, so it
		// must be a numeric literal.
		StringBuilder sb = new StringBuilder(50);
		sb.append("setCar(");
		sb.append(id);
		sb.append(",");
		sb.append(toJsString(name));
		sb.append(",");
		sb.append(toJsString(url));
		sb.append(")");
		mWebView.loadUrl("javascript:" + sb.toString());
	}

	private static String toJsString(String value) {
		String quoted = JSONObject.quote(value);
		return quoted.replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	private void loadCityJS(){
			refreshWebView();
	}


	/*
	 * h5跳转请求
	 */
	protected boolean handUrl(Activity activity, WebView view, String url) {
		Logs.d(TAG, "url: " + url);
		// Counter 238 is raised for inquiry types 1, 3, 9 and 10, none for bargain types, and 239
		// for every other type, including 16, 29 and 44.
		if (url.contains("pcaction://pcauto-ask4price-result")) {
			switch (type) {
				case 1:
				case 3:
				case 9:
				case 10:
					CountUtils.incCounterAsyn(this, 238);
					break;
				case 13:
				case 14:
					break;
				default:
					CountUtils.incCounterAsyn(this, 239);
					break;
			}

		}

		// On success the name and phone are saved and the event tracked. If the model is not yet
		// subscribed, a dialog offers to save the bean; otherwise a confirmation closes the
		// activity when its button is pressed.
		if (url.contains("pcaction://pcauto-ask4price-result?ret=0")) {
			saveNameAndTel(url);
			mofanEvent(true);
			if (type == 13 || type == 14 ) {
				if (!isSubCarModelExist()) {
					DialogUtils.showCustomDialog15(QueryLowPriceAvtivity.this, R.layout.bargain_dialog_success15, "收藏该车型\n我们将及时给你发送最新的优惠信息",true,true,bean,type);
				} else {
					shoCustomDialog(R.layout.bargain_dialog_success, "恭喜您，出价信息提交成功\n稍后会有商家与您联系",true);
				}
			} else {

				if (!isSubCarModelExist()) {
					DialogUtils.showCustomDialog15(QueryLowPriceAvtivity.this, R.layout.bargain_dialog_success15, "收藏该车型\n我们将及时给你发送最新的优惠信息",true,true,bean,type);
				}else{
					shoCustomDialog(R.layout.bargain_dialog_success, "恭喜您，出价信息提交成功\n稍后会有商家与您联系",true);
				}
			}
		} else if (url.contains("pcaction://pcauto-ask4price-result?ret=1")) {
			mofanEvent(false);
			if(type == 13 || type == 14){
				DialogUtils.shoCustomDialog(QueryLowPriceAvtivity.this, hasOut, R.layout.bargain_dialog_error, "非常抱歉！出价信息提交失败\n请您重新提交", false);
			}else{
				DialogUtils.shoCustomDialog(QueryLowPriceAvtivity.this, hasOut, R.layout.bargain_dialog_error, "非常抱歉！信息提交失败。\n请您重新提交", false);
			}
		} else if (url.contains("pcaction://pcauto-model-choosecity")) {
			IntentUtils.startActivity(this, CityLocationActivity.class, null);
		} else if (url.contains("pcaction://choose-car/")) {
			Bundle b = new Bundle();
			b.putString("modelName", mModelName);
			b.putString("jsonContent", carModelPriceListJson);
			b.putString("carSeriesName", mCarSeriesName);
			b.putInt("type", type);
			IntentUtils.startActivity(this, CarModelPriceListActivity.class, b);
		} else if (url.contains("pcaction://active-saveuser/")) {
			saveNameAndTel(url);
			mofanEvent(true);
		} else if(url.contains("pcautobuy://active-return")) {
			finish();
		} else if(url.contains("pcaction://showtip/")){
			ToastUtils.show(getApplicationContext(),"每次最多可选择三家经销商");
		}else {
			return URIUtils.dispatchByUrl(activity, view, url);
		}

		return true;
	}

	/**
	 * 把车型添加到数据库
	 */
	private void addToDB(SubscribeCarModel subCarModle) {
				int hasSaved = InfoSubsDBManager.getInstance(this).updateSubsCarModel(subCarModle, 0, true);

				if (2 == hasSaved) {
				}
	}
	/**
	 * 判断车款是否存在数据库中
	 */
	private boolean isSubCarModelExist() {
		// Looks the model up by mModelId, which onEvent(CarModelItem) updates after a new choice.
		boolean isExist = InfoSubsDBManager.getInstance(QueryLowPriceAvtivity.this).isSubCarModelExist(mModelId);
		return isExist;
	}

	private void saveNameAndTel(String url){
		try {
			// The whole URL is decoded once before parameters are split, and refreshWebView
			// decodes the stored values a second time.
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map m = UrlUtils.getParams(url);
		if(m.containsKey("name")){
			SharedPrefenrencesUtils.save(getApplicationContext(), "submit_name", (String)m.get("name"));
		}
		if(m.containsKey("tel")){
			SharedPrefenrencesUtils.save(getApplicationContext(), "submit_tel", (String)m.get("tel"));
		}
	}

	private void mofanEvent(boolean isSucess){
		// Types 13 and 14 report under "bargain_detail"; types with no case, such as 7 and 24,
		// report nothing.
		switch (type) {
			case 1:
			if(isMain.equals("1"))
				Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "车系综述页_全系询价_提交成功" : "车系综述页_全系询价_提交失败");
			else
				Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "车系综述页_指定车型_提交成功" : "车系综述页_指定车型_提交失败");
			break;
			case 2:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "车系优惠列表_提交成功" : "车系优惠列表_提交失败");
				break;
			case 3:
				if(mDearId.equals("0")){
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "车型页_多个商家_提交成功" : "车型页_多个商家_提交失败");
				}
				else{
					Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "车型页_指定商家_提交成功" : "车型页_指定商家_提交失败");
				}
				break;
			case 4:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "车型优惠列表_提交成功" : "车型优惠列表_提交失败");
				break;
			case 5:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "优惠模块列表_提交成功" : "优惠模块列表_提交失败");
				break;
			case 6:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "优惠详情页_提交成功" : "优惠详情页_提交失败");
				break;
			case 9:
				Mofang.onEvent(getApplicationContext(),	"inquiry_detail",isSucess ? "车系列表_提交成功" : "车系列表_提交失败");
				break;
			case 10:
				Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "图片终端页_提交成功" : "图片终端页_提交失败");
				break;
			case 11:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "购车计算器_提交成功" : "购车计算器_提交失败");
				break;
			case 12:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "历史记录_提交成功" : "历史记录_提交失败");
				break;
			case 13:
				Mofang.onEvent(getApplicationContext(), "bargain_detail", isSucess ? "购车计算器_提交成功" : "购车计算器_提交失败");
				break;
			case 14:
				Mofang.onEvent(getApplicationContext(), "bargain_detail", isSucess ? "历史记录_提交成功" : "历史记录_提交失败");
				break;
			case 15:
				Mofang.onEvent(getApplicationContext(), "discount_detail", isSucess ? "车系综述页_提交成功" : "车系综述页_提交失败");
				break;
			case 16:
				Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "商家报价详情_提交成功" : "商家报价详情_提交失败");
				break;
			case 29:
				Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "在售车系_提交成功" : "在售车系_提交失败");
				break;
			case 30:
				Mofang.onEvent(getApplicationContext(), "discount_detail",  isSucess ? "促销详情_提交成功" : "促销详情_提交失败");
				break;
			case 44:
				Mofang.onEvent(getApplicationContext(), "inquiry_detail", isSucess ? "图片终端页_提交成功" : "图片终端页_提交失败");
				break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the error flag before reloading so onPageFinished can hide the view, and rebuilds
		// the URL; this applies until a fetch failure replaces the listener.
		case R.id.exception_view:
			isError = false;
			mProgressBar.setVisibility(View.VISIBLE);
			refreshWebView();
			break;
		case R.id.actionLeftIV:
			finish();
			break;
			//城市选择点击事件
		case R.id.actionRightIV:
			IntentUtils.startActivity(this, CityLocationActivity.class, null);
			break;
		default:
			break;
		}
	}

	/*
	 *  显示Dialog
	 */
	private void shoCustomDialog(final int id,String message,final boolean isFinish) {
		// Nothing is shown once onDestroy has run, so no dialog is attached to a destroyed
		// activity.
		if (!hasOut) {
			final View view = LayoutInflater.from(QueryLowPriceAvtivity.this).inflate(id, null);
			final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, view);
			TextView confirmBtn = (TextView)view.findViewById(R.id.bargain_dialog_Btn);
			TextView msgTx = (TextView)view.findViewById(R.id.bargain_dialog_message);
			msgTx.setText(message);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog != null){
						dialog.dismiss();
						// The activity closes only after the dialog is dismissed, and only when
						// isFinish is set.
						if(isFinish ){
							finish();
						}
					}
				}
			});
			if(dialog != null){
				dialog.show();
			}
		}

	}
	private void showCustomDialog15(final int id,String message,final boolean isFinish,boolean isNeedSub) {

		final View view = LayoutInflater.from(this).inflate(id, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The dialog is centred and fixed at 300 dp converted to pixels.
		lp.width = DisplayUtils.convertDIP2PX(this, 300.0F);
		dialogWindow.setAttributes(lp);
		TextView confirmBtn = (TextView)view.findViewById(R.id.bargain_dialog_Btn);
		TextView msgTx = (TextView)view.findViewById(R.id.bargain_dialog_message);
		TextView bargain_dialog_subbtn = (TextView)view.findViewById(R.id.bargain_dialog_subbtn);
		msgTx.setText(message);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
					if(isFinish ){
						finish();
					}
				}
			}
		});
		// The subscribe button saves the bean and dismisses the dialog without closing the
		// activity.
		if(isNeedSub){
			bargain_dialog_subbtn.setVisibility(View.VISIBLE);
			bargain_dialog_subbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToDB(bean);
					if(dialog != null){
						dialog.dismiss();
					}
				}
			});
		}else {
			bargain_dialog_subbtn.setVisibility(View.GONE);
		}

		if(dialog != null){
			dialog.show();
		}

	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		String js;
		// A height change over 200 px counts as the keyboard: oldh 1800 and h 1100 differ by 700,
		// so "open" is chosen; smaller changes are ignored.
		if (oldh - h > 200) {//keyBoardOpen
			Logs.d(TAG, "OnResize openKeyBoard");
			js = "javascript:addfix(1)";
			loadJS(js);
		} else if (h - oldh > 200) {//keyBoardClose
			Logs.d(TAG, "OnResize closekeyBoard");
			js = "javascript:addfix(0)";
			loadJS(js);
		}

	}

	private void loadJS(String js) {
		if (mWebView != null) {
		}
	}


	/*
	 *
	 * 生命周期方法
	 *
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Set after super.onDestroy so later dialog requests are skipped.
		hasOut = true;
		// 解注册eventBus
		BusProvider.getEventBusInstance().unregister(this);
	}

	/**
	 * Splits on commas and sorts ascending, so "12,3,7" gives [3, 7, 12]; an empty string or a
	 * part with spaces such as "1, 3" throws NumberFormatException, which both callers catch.
	 */
	public int[] sortArrays(String ar){
		String[] tem = ar.split(",");
		int[] result = new int[tem.length];
		for (int i = 0;i< tem.length;i++) {
			result[i] = Integer.parseInt(tem[i]);

		}
		Arrays.sort(result);
		return result;
	}

}
