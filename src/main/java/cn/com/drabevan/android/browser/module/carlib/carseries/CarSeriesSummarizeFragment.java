/*
 * Shows a car series summary page in a WebView, fetching the HTML itself through OkHttpUtils and
 * loading it with loadDataWithBaseURL so it can splice in a bottom ad and pull out the car model
 * list first. pieceUrl builds the request from the series id, the current city id, a 0/1
 * subscription flag and the model ids already in the comparison list. Custom-scheme links tapped
 * in the page go to handleUrl, which opens native screens, updates InfoSubsDBManager, or calls
 * back into the page with setSubscribed/setCompared through loadJSFunction. An event bus
 * registration, made in onCreate and removed in onDestroy, keeps the compare counter and page in
 * step with changes made on other screens. onResume reloads the page when the selected city name
 * has changed since the last resume.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.ad.analysis.AdUtils;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.bean.event.AddToCompareEvent;
import cn.com.drabevan.android.browser.bean.event.CarModelContrastDelEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarModelUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.activities.InitiateActivity;
import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragment;
import cn.com.drabevan.android.browser.module.carlib.CarlibHelper;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelService;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.CarModelContrastActivity;
import cn.com.drabevan.android.browser.module.discount.PriceDealerDetailActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
import cn.com.drabevan.android.browser.module.main.FullScreenWebViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.webview.BaseWebViewClient;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.PreferencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;
import cn.com.fentara.common.android.utils.MetadataUtils;

import com.velrelin.android.basic.Mofang;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车系综述fragment
 */
public class CarSeriesSummarizeFragment extends CarLibBaseWebViewFragment {

    private static final String TAG = CarSeriesSummarizeFragment.class.getSimpleName();
    /**
     * what code for mHandler; each message re-reads the comparison count from the database and
     * writes it to mCompareCountTV.
     */
    private static final int UPDATE_COMPARE_COUNT = 0x00;

    /**
     * Stays 0 when the fragment was created by id and the carseriesId argument is missing or not a
     * number.
     */
    private long mCarseriesId = 0;
    private String mCarseriesTitle = "";

    /**
     * Extracted from the raw fetched HTML by CarModelService.getJsonStrFromHtml on each response.
     * It feeds carModelList and carPriceP and is handed to the photo screen.
     */
    private String carModelPriceListJson;// 车型列表信息由它来解析

    /**
     * Only set from the "bean" argument; when null, the subscribe branch of handleUrl falls back
     * to the hosting CarSeriesActivity's bean.
     */
    private SubscribeCarSeries mCarseriesBean = null; //订阅车系的bean

    /**
     * Rebuilt on each response; onPageFinished passes every item to initexcuteCompare so the page
     * shows which models are already compared.
     */
    private List<CarModel.CarModelItem> carModelList;


    /**
     * Price text taken from the model JSON; when null or empty the ask-price link shows a toast
     * instead of opening the bargain screen, and subscribing stores this value as the price range.
     */
    private String carPriceP;

    /**
     * The id is stored as a string and parsed in onCreate, e.g. "3456" gives mCarseriesId 3456
     * while "abc" leaves it 0.
     */
    public static CarSeriesSummarizeFragment newInstance(String carseriesId, String carseriesTitle) {
        CarSeriesSummarizeFragment newFragment = new CarSeriesSummarizeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("carseriesId", carseriesId);
        bundle.putString("carseriesTitle", carseriesTitle);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * When a bean is given, onCreate takes the id and title from it and ignores any id/title
     * arguments.
     */
    public static CarSeriesSummarizeFragment newInstance(SubscribeCarSeries bean) {
        CarSeriesSummarizeFragment newFragment = new CarSeriesSummarizeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * 更新车型对比数据
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The count is read fresh each time, so several queued messages simply show the latest
            // size. mHandler is also passed to CarlibHelper. The view check covers messages
            // handled before or after the view exists.
            switch (msg.what) {
                case UPDATE_COMPARE_COUNT:
                    int count = InfoSubsDBManager.getInstance(mActivity).getCarModelContrastSize();
                    if (mCompareCountTV != null) {
                        mCompareCountTV.setText("" + count);
                    }
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces mClient so page loads, errors and link taps on this page are handled by the
        // methods below.
        mClient = new BaseWebViewClient() {
            /**
             * 对载入内容的web页面进行处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating; links handleUrl does not
                // recognise return false and load normally.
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
                // Stops and blanks the page and sets isError, which makes onPageFinished show the
                // load-failure view instead of the content.
                view.stopLoading();
                view.clearView();
                isError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Logs.e(TAG, "onReceivedSslError");
                // Cancels the load for every certificate error, so such a page is left blank.
                handler.cancel();
                view.stopLoading();
                view.clearView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logs.d(TAG, "onPageFinished: " + url);
                mProgressBar.setVisibility(View.GONE);
                // Runs after the page has loaded so the setCompared calls reach the loaded
                // document.
                if (carModelList != null) {
                    for (int i = 0; i < carModelList.size(); i++) {
                        initexcuteCompare(carModelList.get(i));
                    }
                }
                if (isError) {
                    exceptionTV.setLoadFaileException();
                    // Rate limit for the network toast: within 2000 ms of the last error only the
                    // time is updated. Example: errors at 0 ms, 1500 ms and 3000 ms give one toast
                    // at most, since each gap is 1500 ms and showTime moves with every error.
                    if (System.currentTimeMillis() - showTime < 2000) {
                        showTime = System.currentTimeMillis();
                    } else {
                        showTime = System.currentTimeMillis();
                        ToastUtils.showNetworkException(mContext);
                    }
                } else {
                    exceptionTV.setVisibility(View.GONE);
                    // optString returns "" for a missing key, so each view counter fires only when
                    // both to-uri and that counter URI are present.
                    if (mAdJson != null) {
                        String to_uri = mAdJson.optString("to-uri");
                        String vc_uri = mAdJson.optString("vc-uri");
                        String vc3d_uri = mAdJson.optString("vc3d-uri");
                        if (!TextUtils.isEmpty(to_uri) && !TextUtils.isEmpty(vc_uri)) {
                            AdUtils.incCounterAsyn(vc_uri);
                        }
                        if (!TextUtils.isEmpty(to_uri) && !TextUtils.isEmpty(vc3d_uri)) {
                            AdUtils.incCounterAsyn(vc3d_uri);
                        }
                    }
                }
            }
        };

        // Registration lets the onEvent methods below receive bus events; it is undone in
        // onDestroy.
        BusProvider.getEventBusInstance().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Null when the fragment came from the id/title factory, which switches to the string
            // arguments.
            mCarseriesBean = (SubscribeCarSeries) bundle.getSerializable("bean");
            if (mCarseriesBean != null) {
                mCarseriesId = mCarseriesBean.getCarSeriesId();
                mCarseriesTitle = mCarseriesBean.getCarSeriesName();
            } else {
                try {
                    // A missing key parses the "0" default; an unparsable id is swallowed and
                    // mCarseriesId keeps 0.
                    mCarseriesId = Long.parseLong(bundle.getString("carseriesId", "0"));
                } catch (NumberFormatException e) {
                }
                mCarseriesTitle = bundle.getString("carseriesTitle", "");
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The compare toggle and count are made visible for this page; tapping the toggle bumps
        // counter 121 and opens the comparison list.
        mCompareToggle.setVisibility(View.VISIBLE);
        mCompareCountTV.setVisibility(View.VISIBLE);
        mCompareToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountUtils.incCounterAsyn(mActivity, 121);
                Intent intent = new Intent(mActivity, CarModelContrastActivity.class);
                IntentUtils.startActivity(mActivity, intent);
            }
        });
        // Shows the initial comparison count as soon as the view exists.
        mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);
        // Exposes the inner interface as window.PCJSKit, which the spliced ad link calls through
        // window.PCJSKit.clickAd().
        mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(), "PCJSKit");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdd records that Mofang.onResume already ran for this visibility change, so onResume
        // skips a second call; onResume then clears the flag.
        if (isVisibleToUser) {
            isAdd = true;
            Log.d("LCN", "CarSeriesSummarizeFragment onResume");
            Mofang.onResume(mActivity, "车系综述页");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a resume while already visible without a preceding setUserVisibleHint(true).
        if (getUserVisibleHint() && !isAdd) {
            Log.d("LCN", "CarSeriesSummarizeFragment onResume");
            Mofang.onResume(mActivity, "车系综述页");
        }

        isAdd = false;
        mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);
        // The first resume only records the city. Later resumes compare names, e.g. city A
        // recorded, user picks city B elsewhere, next resume sees a different name and reloads
        // with the new areaId.
        if (isFirst) {
            lastCityName = SelectedConfig.getCurCity(getActivity()).getName();
        }
        if (!lastCityName.equals(SelectedConfig.getCurCity(getActivity()).getName())) {
            refreshWebView();
        }
        lastCityName = SelectedConfig.getCurCity(getActivity()).getName();
        isFirst = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(mActivity);
    }

    /**
     * isFirst and lastCityName drive the city-change reload in onResume; isAdd de-duplicates
     * Mofang.onResume; url keeps the last URL built by pieceUrl.
     */
    private boolean isFirst = true;
    private String lastCityName;
    private String url;
    private boolean isAdd;

    public String getUrl() {
        return url;
    }

    /**
     * 拼装url
     *
     * @return url
     */
    @Override
    public String pieceUrl() {
        // Example with id 3456 in city id 1 while subscribed: the summary URL followed by
        // serialId=3456&areaId=1&isSubscribed=1&modelIds=<contrast ids>&v=<versionName>. Every
        // value is re-read on each call, so reloading picks up city, subscription and comparison
        // changes.
        url = HttpURLs.URL_CARSERIES_SUMMARIZE + "serialId=" + mCarseriesId + "&areaId="
                + SelectedConfig.getCurCity(mActivity).getId() + "&isSubscribed=" + hasSubscribed() + "&modelIds="
                + InfoSubsDBManager.getInstance(mActivity).getCarModelContrastIds() + "&v=" + Env.versionName;

        Log.e(TAG, "url:" + url);
        // Night mode appends a bare "&night" flag with no value.
        if (Env.isNightMode) {
            url += "&night";
        }
        Logs.i(TAG, "url: " + url);
        return url;
    }


    /**
     * Goes through loadUrl so the URL is rebuilt rather than the previous page being reloaded.
     */
    private void refreshWebView() {
        loadUrl();
    }

    /**
     * 初始化
     */
    @Override
    protected void initData() {
        loadUrl();
    }


    /**
     * 用okhttp请求数据
     *
     */
    @Override
    protected void loadUrl() {
        // mUrl is recomputed on every load, then used as both base URL and history URL for the
        // loaded HTML.
        mProgressBar.setVisibility(View.VISIBLE);
        mUrl = pieceUrl();
        if (mWebView != null) {
            OkHttpUtils.getdata(mUrl, true, new AutopriceHttpCallBack(this) {

                @Override
                public void onFailure(int i, Exception error) {
                    super.onFailure(i, error);
                    mProgressBar.setVisibility(View.GONE);
                    exceptionTV.setLoadFaileException();

                }

                @Override
                public void onResponse(Object s, HttpManager.PCResponse pcResponse) {
                    String response = pcResponse.getResponse();
                    mProgressBar.setVisibility(View.GONE);
                    // Model JSON is taken from the response before the ad is spliced into it.
                    carModelPriceListJson = CarModelService.getJsonStrFromHtml(response);
                    // The ad comes from the stored "cx_dbtl" preference; an empty value skips
                    // splicing and leaves mAdJson as it was.
                    String adJson = PreferencesUtils.getPreference(getContext(),
                            "launcherPreference", "cx_dbtl", "");
                    if (!TextUtils.isEmpty(adJson)) {
                        try {
                            mAdJson = new JSONObject(adJson);
                            String image = mAdJson.optString("image");
                            // Only an image URL starting with "http" is inserted; other values
                            // leave the page unchanged.
                            if (!TextUtils.isEmpty(image) && (image.startsWith("http") || image.startsWith("https"))) {
                                String adTag = "<div class=\"m-btm-ad\">";
                                // The ad markup is inserted directly after the opening tag of the
                                // m-btm-ad div; pages without that exact tag get no ad. The
                                // configured image URL goes in the src2 attribute and the tap
                                // calls window.PCJSKit.clickAd().
                                if (response.contains(adTag)) {
                                    String ad = "<a href=\"javascript:void(0);\" onclick=\"window.PCJSKit.clickAd();return false;\"><img class=\"lazy_img\" alt=\"\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABAQMAAAAl21bKAAAAA1BMVEUAAACnej3aAAAAAXRSTlMAQObYZgAAAApJREFUCNdjYAAAAAIAAeIhvDMAAAAASUVORK5CYII=\"  src2=\""
                                            + image + "\"/><i class=\"tag\">广告</i></a>";
                                    // String.replace inserts the ad after every occurrence of the
                                    // tag.
                                    response = response.replace(adTag, adTag + ad);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed ad JSON is only logged and the page still loads without
                            // the ad.
                            e.printStackTrace();
                        }

                    }

                    // Using mUrl as base URL lets relative links and resources in the fetched HTML
                    // resolve against the summary address.
                    mWebView.loadDataWithBaseURL(mUrl, response, "text/html", "UTF-8", mUrl);
                    carModelList = CarModelService.getCarModelListForList(carModelPriceListJson, 9, mCarseriesTitle);
                    carPriceP = CarModelService.getCarPrice(carModelPriceListJson, 9, mCarseriesTitle);
                    // Runs on the final HTML so metadata can fill gaps in the activity's
                    // subscription bean.
                    parseHtml(response);
                }


            });

        }

    }

    private void parseHtml(String content) {
        // Empty or missing metadata changes nothing. The local bean read from the activity shadows
        // the field; only its blank kind, logo and price range are filled, and non-empty values
        // are never overwritten.
        MetadataUtils.Metadata data = MetadataUtils.praseHtml(content);
        if (data != null && data.size() > 0) {
            String kind = data.getString("kind", "");
            String photo = data.getString("photo", "");
            String priceRange = data.getString("priceRange", "");

            SubscribeCarSeries mCarseriesBean = ((CarSeriesActivity) mActivity).mCarseriesBean;
            if (mCarseriesBean.getKind() == null || mCarseriesBean.getKind().equals("")) {
                mCarseriesBean.setKind(kind);
            }
            if (mCarseriesBean.getLogo() == null || mCarseriesBean.getLogo().equals("")) {
                mCarseriesBean.setLogo(photo);
            }
            if (mCarseriesBean.getPriceRange() == null || mCarseriesBean.getPriceRange().equals("")) {
                mCarseriesBean.setPriceRange(priceRange);
            }

        }

    }

    /**
     * 判断是否已经订阅
     *
     * @return 已订阅为1，否则为0
     */
    private int hasSubscribed() {
        // Subscription rows are looked up by the id as a string, e.g. 3456 becomes "3456".
        boolean hasSubed = InfoSubsDBManager.getInstance(mActivity).isSubCarSeriesExist(mCarseriesId + "");
        Logs.d(TAG, "hasSubed: " + hasSubed);
        return hasSubed ? 1 : 0;
    }


    /**
     * 处理url
     *
     * @param url url
     * @return 是否处理成功
     */
    @Override
    protected boolean handleUrl(String url) {
        boolean flag = false;

        // Decoding first lets the contains checks and UrlUtils.getParams work on plain text, e.g.
        // "%3A" becomes ":".
        url = URLDecoder.decode(url);

        Logs.i(TAG, "handleUrl: " + url);


        Map<String, String> map = null;


        /**
         * 优惠卷幅度
         */
        if (url.contains(PRICE_ACTIVE)) {
            map = UrlUtils.getParams(url);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            // The page passes its target address in the url parameter, opened in a full-screen web
            // view with an empty title.
            bundle.putString("url", map.get("url"));
            intent.putExtras(bundle);
            intent.setClass(mContext, FullScreenWebViewActivity.class);
            mContext.startActivity(intent);
            flag = true;
        }
        /**
         * 订阅车系
         */
        else if (url.contains(ADD_SUBSCRIBE)) {
            map = UrlUtils.getParams(url);


            // Falls back to the activity's bean when the fragment was built from an id.
            if (mCarseriesBean == null && mActivity instanceof CarSeriesActivity) {
                mCarseriesBean = ((CarSeriesActivity) mActivity).mCarseriesBean;
            }
            if (mCarseriesBean != null) {
                // The subscription row stores the price range parsed from this page's model list.
                mCarseriesBean.setPriceRange(carPriceP);
            }
            int code = InfoSubsDBManager.getInstance(mActivity).updateSubsCarSeries(mCarseriesBean);
            // Only result codes 1 and 2 switch the page's button via setSubscribed(1); any other
            // code leaves the page unchanged.
            if (code == 1 || code == 2) {
                String js = "javascript:setSubscribed(1)";
                loadJSFunction(js);
            }
            Mofang.onEvent(mActivity, "collection", "车系综述页");
            flag = true;
        }
        /**
         * 取消订阅
         */
        else if (url.contains("pcautobuy://deleteSubscribed")) {
            map = UrlUtils.getParams(url);
            long id = 0;
            try {
                // A missing or non-numeric serialId throws inside the try and leaves id 0 for the
                // delete call.
                id = Long.valueOf(map.get("serialId"));
            } catch (Exception e) {
            }
            boolean bool = InfoSubsDBManager.getInstance(mActivity).deleteSubCarSeries(id);
            if (bool) {
                String js = "javascript:setSubscribed(0)";
                loadJSFunction(js);
            }
            flag = true;
        }
        /**
         * 团购
         */
        else if (url.contains(GOTO_TUANGOU)) {
            map = UrlUtils.getParams(url);
            Logs.d(TAG, "团购：" + map);

            // activityId stays "" when the link has none; the series id always comes from this
            // fragment.
            String activityId = "";
            if (map.containsKey("activityId")) {
                activityId = map.get("activityId");
            }

            Intent intent = new Intent(mActivity, DetailActivity.class);
            intent.putExtra("id", activityId);
            intent.putExtra("serialId", "" + mCarseriesId);
            intent.putExtra("type", 20);
            IntentUtils.startActivity(mActivity, intent);
            Mofang.onEvent(mActivity, "go_groupon", "车系页");
            flag = true;
        }
        /**
         * 发起
         */
        else if (url.contains(INITIATE)) {
            CountUtils.incCounterAsyn(mActivity, 129);

            map = UrlUtils.getParams(url);
            Logs.d("slz", "发起：" + map);

            // Unlike the group-buy branch, the series id and name come from the link parameters
            // here, each defaulting to "".
            String serialId = "";
            String serial_name = "";
            if (map.containsKey("serialId")) {
                serialId = map.get("serialId");
            }
            if (map.containsKey("serialName")) {
                serial_name = map.get("serialName");
            }

            Intent intent = new Intent(mActivity, InitiateActivity.class);
            intent.putExtra("serialId", serialId);
            intent.putExtra("serialName", serial_name);
            intent.putExtra("type", 18);
            IntentUtils.startActivity(mActivity, intent);
            Mofang.onEvent(mActivity, "start_groupon", "车系页");
            flag = true;
        }
        /**
         * 打电话
         */
        else if (url.contains(TEL_QUERY)) {
            CountUtils.incCounterAsyn(mActivity, 130);
            Mofang.onEvent(mActivity, "serie_discount", "点击400电话");
            map = UrlUtils.getParams(url);

            String name = "";
            String phoneNum = "";
            if (map.containsKey("name")) {
                name = map.get("name");
            }
            try {
                // The number is the last path segment before '?', e.g.
                // ".../webview_tel/12345,6?name=A" gives "12345,6". A link without '?' makes
                // substring throw, phoneNum stays "" and no dialog is shown.
                phoneNum = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            showTelDialog(name, phoneNum);
            flag = true;
        }
        /**
         * 询底价
         */
        else if (url.contains("pcautobuy://auto-ask-price")) {
            // 查询库中是否有报价
            if (TextUtils.isEmpty(carPriceP)) {
                // 找不到询底价去列表说明车系报价是空的
                ToastUtils.show(getActivity(), "暂时无法获取官方报价，请稍后重试");
            } else {
                // Ask-price and the remaining branches open screens from the link parameters.
                CountUtils.incCounterAsyn(mActivity, 131);
                map = UrlUtils.getParams(url);
                // isMain "1" marks the whole-series ask-price button; any other value is logged as
                // a specific model.
                String isMain = map.get("isMain");
                if (isMain.equals("1")) {
                    Mofang.onEvent(mActivity, "bargain_button_click", "车系综述页_全系询价");
                } else {
                    Mofang.onEvent(mActivity, "bargain_button_click", "车系综述页_指定车型");
                }
                JumpUtils.jumpToBargainActivity(mActivity, map, 1);
            }
            flag = true;
        }
        /**
         * 车型加入对比
         */
        else if (url.contains(COMPARE)) {
            // The model is added by CarlibHelper; the page is marked through the callback in
            // excuteCompare.
            excuteCompare(url);
            Mofang.onEvent(mActivity, "add_comparation", "车系页");
            flag = true;
        }
        /**
         * 车型取消对比；
         */
        else if (url.contains("pcaction://decompare")) {
            map = UrlUtils.getParams(url);
            Logs.d(TAG, "对比: " + map);
            String modelId = "";
            if (map.containsKey("modelId")) {
                modelId = map.get("modelId");
            }
            // Removal updates the database, the counter, the page's compare mark and, through op
            // code 0, other screens listening on the bus.
            InfoSubsDBManager.getInstance(mActivity).deleteCarModelContrast(modelId);
            mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);
            String js = "javascript:setCompared(" + modelId + ",0)";
            loadJSFunction(js);
            // This fragment also receives the event, so its onEvent runs setCompared(modelId,0)
            // once more.
            BusProvider.getEventBusInstance().post(new AddToCompareEvent(0, modelId));
            flag = true;
        }
        /**
         * 车型
         */
        else if (url.contains(CAR_MODEL)) {
            Log.i(TAG, "url:" + url);
            map = UrlUtils.getParams(url);
            Logs.d(TAG, "车型： " + map);
            String modelId = "";
            String modelName = "";
            if (map.containsKey("modelId")) {
                modelId = map.get("modelId");
            }
            if (map.containsKey("modelName")) {
                modelName = map.get("modelName");
            }
            // modelId and modelName default to "" when absent; series id and title come from this
            // fragment.
            JumpUtils.jump2CarModelActivity(mActivity, mCarseriesId + "", mCarseriesTitle, modelId, modelName);
            flag = true;
        }
        /**
         * 车型相册
         */
        else if (url.contains(CAR_PHOTO)) {
            map = UrlUtils.getParams(url);
            // photoTotal must be present and numeric; a total of 0 or less shows "没有图片" instead of
            // opening the album.
            if (Integer.parseInt(map.get("photoTotal")) > 0) {
                JumpUtils.jump2CarPhotoActivity(mActivity, 0, mCarseriesId + "", "", mCarseriesTitle, map, 1,
                        carModelPriceListJson);
            } else {
                ToastUtils.show(mActivity, "没有图片");
            }
            flag = true;
        }
        /**
         * 客户端--买车计算器
         */
        else if (url.contains("pcautobuy://auto-calculator")) {
            CountUtils.incCounterAsyn(mActivity, 115);
            map = UrlUtils.getParams(url);
            Logs.d(TAG, "购车计算器：" + map);
            Intent intent = new Intent();
            intent.setClass(mActivity, InsuranceCalcActivity.class);
            String carid = "";
            try {
                // The car id is taken like the phone number, from the last path segment before
                // '?'; when extraction fails the carid extra is left out.
                carid = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!"".equals(carid)) {
                intent.putExtra("carid", carid);
            }
            if (map.containsKey("price")) {
                intent.putExtra("price", map.get("price"));
            }
            if (map.containsKey("modelName")) {
                String modelName = map.get("modelName");
                // Prefixes the series title when the model name lacks it, e.g. title "X5" and
                // model "Sport" gives "X5 Sport".
                if (!modelName.contains(mCarseriesTitle)) {
                    modelName = mCarseriesTitle + " " + modelName;
                }
                intent.putExtra("name", modelName);
            }
            if (map.containsKey("paiLiang")) {
                intent.putExtra("paiLiang", map.get("paiLiang"));
            }
            Log.v("hjz", "********车系页综述页排量=" + map.get("paiLiang") + " ***********");
            if (map.containsKey("introduce")) {
                intent.putExtra("introduce", map.get("introduce"));
            }
            if (map.containsKey("rjBzzw")) {
                intent.putExtra("rjBzzw", map.get("rjBzzw"));
            }
            IntentUtils.startActivity(mActivity, intent);
            flag = true;
        }
        /**
         * 优惠详情
         */
        else if (url.contains(DISCOUNT_DETAIL)) {
            CountUtils.incCounterAsyn(mActivity, 110);
            Mofang.onEvent(mActivity, "serie_discount", "点击优惠详情");
            String newid = "";
            map = UrlUtils.getParams(url);
            
            try {
                // The promotion id is the last path segment before '?'; on failure "" is passed
                // with the modelId parameter.
                newid = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JumpUtils.jumpDiscountDealerDetailActivity(mActivity, newid, map.get("modelId"));
            flag = true;
        }
        else if (url.contains("pcaction://carprice_detial/")) {
            // Any of the three ids is null when absent from the link and is passed on as null.
            map = UrlUtils.getParams(url);
            String modeId = map.get("modelId");
            String serialId = map.get("serialId");
            String dealerId = map.get("dealerId");
            Intent intent = new Intent(mActivity, PriceDealerDetailActivity.class);
            intent.putExtra("id", dealerId);
            intent.putExtra("modelId", modeId);
            intent.putExtra("serialId", serialId);
            startActivity(intent);
            flag = true;
        }
        /**
         * 请求优惠---我要优惠
         */
        else if (url.contains(GOTO_DISCOUNT)) {
            CountUtils.incCounterAsyn(mActivity, 132);
            Mofang.onEvent(mActivity, "discount_button_click", "车系综述页_购车优惠");
            map = UrlUtils.getParams(url);
            Logs.d(TAG, "我要优惠:" + map);
            // Passes all link parameters with the series title; the 15 and "" arguments are
            // forwarded as given.
            JumpUtils.jump2QueryLowPriceActivity(mActivity, map, 15, "", mCarseriesTitle);
            flag = true;
        }
        /**
         * 全系车型直降信息“点击展开”按钮点击事件
         */
        else if (url.contains(CLICK_DISCOUNT)) {
            // Only counts and logs the expand tap; returning true keeps the WebView from
            // navigating.
            CountUtils.incCounterAsyn(mActivity, 1169);
            Mofang.onEvent(mActivity, "serie_discount", "点击展开");
            flag = true;
        }

        /**
         * 贷款购车 车系页-点击贷款购车
         */
        else if (url.contains(CAR_BUSSINESS)) {
            map = UrlUtils.getParams(url);
            Mofang.onEvent(mActivity, "jr_button_click", "车系综述页_贷款购车");
            JumpUtils.jump2PriceBussinessActivity(mActivity, map, 0);
            flag = true;
        } else if (url.contains("javascrpt:;")) {
            flag = true;
        }
        // false lets the WebView follow the link itself.
        return flag;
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


    @Override
    protected String setRequestTag() {
        return null;
    }

    private void excuteCompare(String url) {
        // CarlibHelper receives the application context and mHandler; on success the page marks
        // the model via setCompared(id,1), and a failure leaves the page unchanged.
        CarlibHelper.addToCompare(mCarseriesTitle, url, mActivity.getApplicationContext(), mHandler,
                new CarlibHelper.DBCallback() {

                    @Override
                    public void onSuccess(SubscribeCarModel bean) {
                        String js = "javascript:setCompared(" + bean.getCarModelId() + ",1)";
                        loadJSFunction(js);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    private void initexcuteCompare(CarModel.CarModelItem model) {
        // Same as excuteCompare but for a model taken from the parsed list; the boolean passed to
        // onSuccess is not used.
        CarlibHelper.initCompare(mCarseriesTitle, model, mActivity.getApplicationContext(), mHandler,
                new CarlibHelper.InitDBCallback() {

                    @Override
                    public void onSuccess(SubscribeCarModel bean, boolean flag) {
                        String js = "javascript:setCompared(" + bean.getCarModelId() + ",1)";
                        loadJSFunction(js);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }


    private void showTelDialog(String title, final String phoneNum) {
        // An empty number, e.g. from a failed extraction, shows no dialog.
        if (!TextUtils.isEmpty(phoneNum)) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_carsersum_tel_layout, null);
            final Dialog dialog = DialogUtils.showCustomDialogNoTitle(mActivity, view);
            TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
            TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
            Button confirmBtn = (Button) view.findViewById(R.id.button_comfirm);
            Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);

            titleTV.setText(title);
            // A ',' in the number is shown as "转" and turned back into ',' when the call is
            // placed.
            phoneTV.setText(phoneNum.replace(",", "转"));

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials directly without the dialer screen, which Android allows
                    // only with the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.replace("转", ",")));
                    startActivity(intent);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // show() is called only when DialogUtils returned a dialog.
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Link prefixes recognised by handleUrl through substring matching, so each must not
     * accidentally occur inside another scheme checked earlier.
     */
    public static final String ADD_SUBSCRIBE = "pcautobuy://addSubscribed";
    public static final String COMPARE = "pcaction://compare";
    public static final String CAR_MODEL = "pcautobuy://model";
    public static final String CAR_PHOTO = "pcautobuy://serial-photo";
    public static final String GOTO_TUANGOU = "pcautobuy://model-activity-detail";//团购 车系
    public static final String INITIATE = "pcautobuy://serial-activity-initiate";//"发起"活动，车系页
    public static final String TEL_QUERY = "pcaction://webview_tel";//4008询价

    public static final String DISCOUNT_DETAIL = "pcautobuy://get-promotionDetail";//优惠详情

    public static final String CLICK_DISCOUNT = "pcaction://click-discount";//全系车型直降信息展开
    public static final String GOTO_DISCOUNT = "pcautobuy://auto-get-promotion";//我要优惠

    public static final String PRICE_ACTIVE = "pcaction://click-active"; // 优惠卷幅度领取。

    public static final String CAR_BUSSINESS = "pcautobuy://serial-jr-products";

    /**
     * 对比车型删除后更新对比数量
     */
    public void onEvent(CarModelContrastDelEvent event) {
        // Fired when a comparison entry is deleted elsewhere; only the counter is refreshed.
        mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);

    }


    public void onEvent(AddToCompareEvent event) {


        String id = event.getModelId();
        // An empty model id reloads the whole page; otherwise only that model's mark is changed
        // with the event's op code, e.g. id "88" and op 1 gives setCompared(88,1).
        if (TextUtils.isEmpty(id)) {
            Logs.d(TAG, "id: " + id);
            refreshWebView();
        } else {
            String js = "javascript:setCompared(" + id + "," + event.getOpCode() + ")";
            loadJSFunction(js);
            Logs.d(TAG, "js: " + js);
        }

    }

    public void onEvent(SubsCarModelUpdateEvent event) {
        // Reloading rebuilds the URL, so subscription state changes elsewhere appear on the page.
        refreshWebView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        BusProvider.getEventBusInstance().unregister(this);
    }


    /**
     * Parsed from the stored ad preference in loadUrl; read by onPageFinished for view counters
     * and by clickAd for the tap target.
     */
    protected JSONObject mAdJson;

    /**
     * Methods annotated with JavascriptInterface are called from page script on a WebView
     * background thread, not the UI thread.
     */
    class WebViewJavaScriptInterface {

        @JavascriptInterface
        public void clickAd() {
            if (mAdJson != null) {
                String title = mAdJson.optString("title");
                String cc_uri = mAdJson.optString("cc-uri");
                String cc3d_uri = mAdJson.optString("cc3d-uri");
                String to_uri = mAdJson.optString("to-uri");
                String image = mAdJson.optString("image");
                // Taps are ignored when there is no target or when the image URL contains
                // "isClick=0"; otherwise click counters fire before navigating.
                if (TextUtils.isEmpty(to_uri) || image.contains("isClick=0")) {
                    return;
                }
                if (!TextUtils.isEmpty(cc_uri)) {
                    AdUtils.incCounterAsyn(cc_uri);
                }
                if (!TextUtils.isEmpty(cc3d_uri)) {
                    AdUtils.incCounterAsyn(cc3d_uri);
                }

                // Targets URIUtils recognises open as in-app intents, falling back to the main tab
                // when no intent is built; other targets open in a full-screen ad web view with
                // the ad title.
                if (URIUtils.hasURI(to_uri)) {
                    Intent messageIntent = URIUtils.getIntentsForAll(to_uri, getActivity());
                    if (messageIntent == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("jumpType", "jumpMainTab");
                        IntentUtils.startActivity(getActivity(), ImageLoaderTabActionBarActivity.class, bundle);
                    } else {
                        startActivity(messageIntent);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    bundle.putString("url", to_uri);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), FullScreenWebAdViewActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

}
