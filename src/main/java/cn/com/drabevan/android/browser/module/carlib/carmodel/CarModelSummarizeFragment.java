/*
 * Shows a car model's summary page in the inherited WebView and connects that page to native
 * screens and the local subscription and compare database. onCreate reads the series and model ids
 * from the arguments, registers on the event bus and fetches model detail to fill in the series
 * id, series name, price and short name. loadUrl builds the page address with pieceUrl, downloads
 * the HTML itself, may splice in a stored ad block, and then loads the result. Custom-scheme URLs
 * from the page arrive in handleUrl, which either updates the database and answers through the
 * page's setSubscribed or setCompared functions, or opens another activity.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.ad.analysis.AdUtils;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.bean.event.AddToCompareEvent;
import cn.com.drabevan.android.browser.bean.event.CarModelContrastDelEvent;
import cn.com.drabevan.android.browser.bean.event.SubsCarModelUpdateEvent;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.activities.DetailActivity;
import cn.com.drabevan.android.browser.module.activities.InitiateActivity;
import cn.com.drabevan.android.browser.module.carlib.CarLibBaseWebViewFragmentLocation;
import cn.com.drabevan.android.browser.module.carlib.CarlibHelper;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.CarModelContrastActivity;
import cn.com.drabevan.android.browser.module.discount.PriceDealerDetailActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.FullScreenWebAdViewActivity;
import cn.com.drabevan.android.browser.module.main.ImageLoaderTabActionBarActivity;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.AutopriceHttpCallBack;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.PreferencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.browser.utils.UrlUtils;

import com.velrelin.android.basic.Mofang;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车型综述fragment
 */
public class CarModelSummarizeFragment extends CarLibBaseWebViewFragmentLocation {
    /**
     * Used both as the log tag and as the request tag returned by setRequestTag.
     */
    private static final String TAG = "xsd";

    /**
     * The only message code mHandler reacts to; it refreshes the compare counter from the
     * database.
     */
    private static final int UPDATE_COMPARE_COUNT = 0;

    /**
     * These fields start empty and are filled from the arguments, from the model detail response
     * or by reloadData and the setters.
     */
    private String mCarseriesId = "";
    private String mCarseriesName = "";
    private String mCarModelId = "";
    private String mCarTitle = "";

    /**
     * Assigned twice: in onAttach with a cast to CarModelActivity, and again in onCreate from
     * getActivity().
     */
    private Activity mActivity;

    /**
     * Cached by pieceUrl and returned by getUrl; it shadows nothing outside this class.
     */
    private String url;
    /**
     * Stays empty until the model detail request succeeds; the ask-price branch of handleUrl
     * refuses to proceed while it is empty.
     */
    private String price = "";
    /**
     * isFirst and lastCityName let onResume notice that the selected city changed while the page
     * was away.
     */
    private boolean isFirst = true;
    private String lastCityName;
    private String shortName;
    /**
     * Parsed from the stored ad preference in loadUrl, then read by clickAd and pageFinished; it
     * is null until a stored value parses.
     */
    protected JSONObject mAdJson;

    /**
     * CarlibHelper.addToCompare is also given this handler, so compare changes made there can
     * trigger the same counter refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_COMPARE_COUNT:
                    // Reads the current number of compared models straight from the database each
                    // time; the null check covers a message that arrives before the view exists.
                    int count = InfoSubsDBManager.getInstance(mActivity).getCarModelContrastSize();
                    if (null != mCompareCountTV) {
                        mCompareCountTV.setText("" + count);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are copied only while the model id is still empty, so ids that were already
        // set are not overwritten by the original arguments.
        if (null != bundle && TextUtils.isEmpty(mCarModelId)) {
            mCarseriesId = bundle.getString("seriesId");
            mCarseriesName = bundle.getString("seriesName");
            mCarModelId = bundle.getString("modelId");
            mCarTitle = bundle.getString("modelName");
        }
        mActivity = getActivity();
        shortName = "";
        BusProvider.getEventBusInstance().register(this);
        // Runs after mActivity is set because the request URL needs the current city from that
        // activity.
        updataModelDetail();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the hosting activity must be a CarModelActivity; any other host throws
        // ClassCastException here.
        mActivity = (CarModelActivity) activity;
    }

    /**
     * Accessor with the same name as the field; it returns the model id currently shown.
     */
    public String mCarModelId() {
        return mCarModelId;
    }

    private void updataModelDetail() {
        // Model detail is requested for the current model id, with the current city's area id
        // appended to the formatted template.
        String url = String.format(HttpURLs.URL_MODEL_DETAIL, mCarModelId) + "areaId=" + SelectedConfig.getCurCity(mActivity).getId();
        OkHttpUtils.getGson(url, true, new GsonHttpHandler<ModelBean>(ModelBean.class) {
            @Override
            public void onSuccess(ModelBean response) {
                mCarseriesId = response.getSerialId();
                mCarseriesName = response.getSerialName();
                price = response.getPrice();
                shortName = response.getShortName();
                // The short name becomes the activity title only when the host is a
                // CarModelActivity.
                if (mActivity instanceof CarModelActivity) {
                    ((CarModelActivity) mActivity).setTitle(shortName);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // Failure is only logged, so price stays empty and the ask-price link shows a
                // toast instead of opening.
                Log.d(TAG, exception.toString());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The compare toggle and counter views come from the base class and are hidden unless
        // shown here.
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
        // Fills in the counter as soon as the view exists; onResume and the compare branches
        // refresh it later.
        mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);

        // The name PCJSKit matches the onclick handler in the ad markup that loadUrl injects, so a
        // tap on the ad reaches clickAd.
        mWebView.addJavascriptInterface(new WebViewJavaScriptInterface(), "PCJSKit");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The compare list can change on other screens, so the counter is re-read on every resume.
        mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);

        // The first resume only records the city. Later resumes reload when it differs; for
        // example, leaving with city A and returning with city B calls refreshWebView, and the new
        // areaId reaches pieceUrl.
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
    }

    @Override
    protected void getLocation(final float lat, final float lng) {
        // Calls the page's setLocation with flag 1 and the coordinates after a 100 ms delay; the
        // null check covers a WebView that has gone away in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    mWebView.loadUrl("javascript:setLocation(1," + lat + "," + lng + ")");
                }

            }
        }, 100);

    }

    /**
     * The failure counterpart of getLocation: after the same 100 ms delay it sends flag 0 with
     * zero coordinates.
     */
    public void failLcation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mWebView) {
                    mWebView.loadUrl("javascript:setLocation(0,0,0)");
                }
            }
        }, 100);
    }

    /**
     * 获取对象
     *
     * @param seriesId  当前车系ID
     * @param seriesName 车系名称
     * @param modelId   车型id
     * @param modelName 车型名称
     * @return 返回该对象
     */
    public static CarModelSummarizeFragment newInstance(String seriesId, String seriesName, String modelId, String modelName) {
        CarModelSummarizeFragment newFragment = new CarModelSummarizeFragment();

        // These keys must match the ones onCreate reads back from the arguments.
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        bundle.putString("seriesName", seriesName);
        bundle.putString("modelId", modelId);
        bundle.putString("modelName", modelName);

        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * 设置车系id
     */
    public void setCarseriesId(String seriesId) {
        // Only stores the id; the page is not reloaded until something calls refreshWebView.
        mCarseriesId = seriesId;
    }

    /**
     * 设置车系名称
     *
     * @param seriesName
     */
    public void setCarseriesName(String seriesName) {
        mCarseriesName = seriesName;
    }

    /**
     * The base-class setup hooks are left empty here; view wiring happens in onViewCreated
     * instead.
     */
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

    public String getUrl() {
        return url;
    }

    @Override
    public String pieceUrl() {
        // Each load rebuilds the address from current state. For example, model 123 in area 5 that
        // is compared but not subscribed yields
        // "...modelId=123&areaId=5&isCompared=1&isSubscribed=0&v=...&lat=...&lng=...".
        url = HttpURLs.URL_CARMODEL_SUMMARIZE_15 + "modelId="
                + mCarModelId + "&areaId=" + SelectedConfig.getCurCity(mActivity).getId() + "&isCompared=" + isCompared()
                + "&isSubscribed=" + hasSubscribed() + "&v=" + Env.versionName + "&lat=" + Env.lat + "&lng=" + Env.lng;
        if(Env.isNightMode){
            // Night mode is signalled by a bare "&night" parameter that has no value.
            url+="&night";
        }
        return url;
    }

    private int hasSubscribed() {
        // Converts the database check into the 1 or 0 that the page URL expects.
        boolean hasSubed = InfoSubsDBManager.getInstance(mActivity).isSubCarModelExist(mCarModelId);
        return hasSubed ? 1 : 0;
    }

    private int isCompared() {
        int code;
        // Same 1 or 0 encoding, here for membership in the compare list.
        if (InfoSubsDBManager.getInstance(mActivity).isCarModelContrastExist("" + mCarModelId)) {
            code = 1;
        } else {
            code = 0;
        }
        return code;
    }

    @Override
    protected boolean handleUrl(String url) {
        // The URL is decoded once before matching. The branches test with contains in a fixed
        // order, so the first matching scheme wins and later branches never see that URL.
        url= URLDecoder.decode(url);
        Logs.d(TAG, "handleUrl: " + url);
        // 订阅
        if (url.contains("pcautobuy://addSubscribed")) {
            try {
                // Returns true only if addSubscribe does not throw; after a caught exception the
                // chain ends and the method returns false at the bottom.
                addSubscribe(url);
                //mofang
                Mofang.onEvent(mActivity, "collection", "车型综述页");
                return true;
            } catch (Exception e) {
                Logs.e(TAG,""+e.toString());
                e.printStackTrace();
            }

        } else if (url.contains("pcautobuy://deleteSubscribed")) {
            // A missing modelId leaves the id empty, and that empty id is still passed to the
            // delete call.
            Map<String, String> map = UrlUtils.getParams(url);
            String id = "";
            if (map.containsKey("modelId")) {
                id = map.get("modelId");
            }
            // The page is told to clear its subscribed state only when a row was actually deleted;
            // either way the URL counts as handled.
            boolean bool = InfoSubsDBManager.getInstance(mActivity).deleteSubCarModel(id);
            if (bool) {
                String js = "javascript:setSubscribed(0)";
                loadJSFunction(js);
            }
            return true;

            // 查看图片
        } else if (url.contains("pcautobuy://model-photo")) {

            Map<String, String> map = UrlUtils.getParams(url);
            // The known series id is added to the page's parameters before they are passed to the
            // photo screen.
            if (null != mCarseriesId && !"".equals(mCarseriesId)) {
                map.put("carseriesId", mCarseriesId);
            }
            String modelId;
            if (map.containsKey("modelId")) {
                modelId = map.get("modelId");
            }
            // Without photoTotal nothing happens, though the URL is still consumed. A value of "0"
            // shows a toast instead of opening the photo screen.
            if (map.containsKey("photoTotal")) {
                String photoNum = map.get("photoTotal");
                if (!photoNum.equals("0")) {
                    map.put("modelName", mCarTitle);
                    JumpUtils.jump2CarPhotoActivity(mActivity, 1, mCarseriesId, mCarModelId, mCarTitle, map);
                } else {
                    ToastUtils.show(mActivity, "没有图片");
                }

            }
            return true;

        } else if (url.contains("pcaction://compare/")) {
            // Delegates to addToCompare, which tells the page setCompared(1) once the database
            // insert succeeds.
            addToCompare(url);
            //mofang
            Mofang.onEvent(mActivity, "add_comparation", "车型页");
            return true;

            //移除对比
        } else if (url.contains("pcaction://decompare")) {
            Map<String, String> map = UrlUtils.getParams(url);
            String id = "";
            if (map.containsKey("modelId")) {
                id = map.get("modelId");
            }
            // The counter is refreshed even when the delete fails.
            boolean success = InfoSubsDBManager.getInstance(mActivity).deleteCarModelContrast(id);
            mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);
            if (success) {
                String js = "javascript:setCompared(0)";
                loadJSFunction(js);
                // The posted event also reaches this fragment's own onEvent(AddToCompareEvent),
                // which calls setCompared(0) again because the id matches.
                BusProvider.getEventBusInstance().post(new AddToCompareEvent(0, id));
            }
            return true;

            // 团购
        } else if (url.contains("pcautobuy://model-activity-detail")) {
            // An absent activityId is sent as an empty id; type 19 is the value this branch passes
            // to DetailActivity.
            Map<String, String> map = UrlUtils.getParams(url);
            Logs.d(TAG, "团购：" + map);
            String id = "";
            if (map.containsKey("activityId")) {
                id = map.get("activityId");
            }
            Intent intent = new Intent(mActivity, DetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("serialId", mCarseriesId);
            intent.putExtra("modelId", mCarModelId);
            intent.putExtra("type", 19);
            IntentUtils.startActivity(mActivity, intent);
            //mofang
            Mofang.onEvent(mActivity, "go_groupon", "车型页");
            return true;

            // 发起团购
        } else if (url.contains("pcautobuy://serial-activity-initiate")) {
            // Every tap is counted before the parameters are read.
            CountUtils.incCounterAsyn(mActivity, 129);
            Map<String, String> map = UrlUtils.getParams(url);
            Logs.d("slz", "发起：" + map);
            String carSerialId = "";
            String carSerialName = "";
            if (map.containsKey("serialId")) {
                carSerialId = map.get("serialId");
            }
            if (map.containsKey("serialName")) {
                carSerialName = map.get("serialName");
            }
            // The intent carries the fragment's own series id and name, with type 17.
            Intent intent = new Intent(mActivity, InitiateActivity.class);
            intent.putExtra("serialId", mCarseriesId);
            intent.putExtra("serialName", mCarseriesName);
            intent.putExtra("type", 17);
            IntentUtils.startActivity(mActivity, intent);
            //mofang
            Mofang.onEvent(mActivity, "start_groupon", "车型页");
            return true;

        } else if (url.contains("pcautobuy://auto-calculator")) {
            CountUtils.incCounterAsyn(mActivity, 115);
            Map<String, String> map = UrlUtils.getParams(url);
            Log.i("slz", "购车计算器：" + map);
            Intent intent = new Intent();
            intent.setClass(mActivity, InsuranceCalcActivity.class);
            String carid = "";
            try {
                // The id is the text between the last "/" and the first "?"; for example
                // ".../auto-calculator/456?price=9" gives "456". If there is no "?", or a "/"
                // comes after it, substring throws, carid stays empty and the extra is omitted.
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
                intent.putExtra("name", map.get("modelName"));
            }
            if (map.containsKey("paiLiang")) {
                intent.putExtra("paiLiang", map.get("paiLiang"));
            }
            // Logs the displacement value whether or not the key was present.
            Log.v("hjz", "#######车型页综述页排量=" + map.get("paiLiang") + " #########");
            if (map.containsKey("introduce")) {
                intent.putExtra("introduce", map.get("introduce"));
            }
            if (map.containsKey("rjBzzw")) {
                intent.putExtra("rjBzzw", map.get("rjBzzw"));
            }
            IntentUtils.startActivity(mActivity, intent);
            return true;

        } else if (url.contains("pcaction://webview_tel")) {
            CountUtils.incCounterAsyn(mActivity, 130);
            Map<String, String> map = UrlUtils.getParams(url);
            String name = "";
            if (map.containsKey("name")) {
                name = map.get("name");
            }
            String phoneNum = "";
            try {
                // The same slash-to-question-mark extraction yields the phone number; on failure
                // it stays empty and showTelDialog shows nothing.
                phoneNum = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            showTelDialog(name, phoneNum);
            return true;

            // 询底价
        } else if (url.contains("pcautobuy://auto-ask-price")) {
            // Guards on the price from the model detail request, so the link is consumed with a
            // toast until that request has succeeded.
            if (TextUtils.isEmpty(price)) {
                ToastUtils.show(getActivity(), "暂时无法获取官方报价，请稍后重试");
                return true;
            }
            CountUtils.incCounterAsyn(mActivity, 131);
            // The parameters are taken from a second decoding of the already decoded URL.
            Map<String, String> map = UrlUtils.getParams(URLDecoder.decode(url));
            Logs.d(TAG, "询底价: " + mCarseriesName);
            String dealerId = map.get("dealerId");
            Log.e("lcn", "车型综述页-url > " + url);
            // A dealerId of "0" selects the multi-dealer event label; any other value selects the
            // specific-dealer label.
            if (dealerId.equals("0")) {
                Mofang.onEvent(mActivity, "bargain_button_click", "车型页_多个商家");
            } else {
                Mofang.onEvent(mActivity, "bargain_button_click", "车型页_指定商家");
            }
            JumpUtils.jumpToBargainActivity(mActivity, map, 3);
            return true;

        } else if (url.contains("pcautobuy://get-promotionDetail")) {
            CountUtils.incCounterAsyn(mActivity, 1168);
            String newid = "";
            Map<String, String> map = UrlUtils.getParams(url);
            try {
                // The promotion id is extracted the same way as the calculator id; on failure an
                // empty id is passed on.
                newid = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JumpUtils.jumpDiscountDealerDetailActivity(mActivity, newid, map.get("modelId"));
            return true;

        } else if (url.contains("pcaction://carprice_detial/")) {
            // The dealer id is passed under the extra name "id", next to the model and series ids
            // taken from the URL.
            Map<String, String> map = UrlUtils.getParams(url);
            String modeId = map.get("modelId");
            String serialId = map.get("serialId");
            String dealerId = map.get("dealerId");
            Intent intent = new Intent(mActivity, PriceDealerDetailActivity.class);
            intent.putExtra("id", dealerId);
            intent.putExtra("modelId", modeId);
            intent.putExtra("serialId", serialId);
            startActivity(intent);
            return true;

        } else if (url.contains("pcautobuy://auto-location")) {
            ((CarModelActivity) mActivity).location();
            return true;

        } else if (url.contains("pcautobuy://serial-jr-products/")) {//金融产品
            // All URL parameters are passed to the finance screen with mode 1.
            Map<String, String> map = UrlUtils.getParams(url);
            Mofang.onEvent(mActivity, "jr_button_click", "车型综述页_贷款购车");
            JumpUtils.jump2PriceBussinessActivity(mActivity, map, 1);
            return true;
        }
        // Any URL that no branch matches returns false.
        return false;
    }

    private void addToCompare(String url) {
        // The handler lets the helper refresh the counter. A successful insert updates the page,
        // and a failure leaves the page unchanged.
        CarlibHelper.addToCompare(url, mActivity, mHandler, new CarlibHelper.DBCallback() {
            @Override
            public void onSuccess(SubscribeCarModel subscribeCarModel) {
                String js = "javascript:setCompared(1)";
                loadJSFunction(js);
            }

            @Override
            public void onFailure() {

            }
        });
    }


    // 以下是入库
    private void addSubscribe(String url) {
        // The id comes from the URL's modelId. If parsing it as a Long fails, the error is logged
        // and the model keeps no id, but the detail request still runs.
        Map<String, String> map = UrlUtils.getParams(url);
        Logs.d(TAG, "订阅: " + map);
        String id = "";
        final SubscribeCarModel model = new SubscribeCarModel();
        try {
            id = map.get("modelId");
            model.setCarModelId(Long.valueOf(map.get("modelId")));
        } catch (Exception e) {
            Logs.e(TAG, "url获取id失败");
        }

        // Fetches detail for the id from the URL, not for mCarModelId, so the stored record
        // describes the model the page asked about.
        String urls = String.format(HttpURLs.URL_MODEL_DETAIL, id) + "areaId=" + SelectedConfig.getCurCity(mActivity).getId();

        OkHttpUtils.getGson(urls, true, new GsonHttpHandler<ModelBean>(ModelBean.class) {
            @Override
            public void onSuccess(ModelBean response) {
                SubscribeCarModel bean = new SubscribeCarModel();
                bean.setCarModelId(model.getCarModelId());
                bean.setKind(response.getKind());
                bean.setPrice(response.getPrice());
                bean.setMinPrice(response.getMinPrice());
                bean.setLogo(response.getPhoto());
                bean.setTitle(response.getModelName());
                bean.setCarModelName(response.getModelName());
                // Removes every occurrence of the series name plus a space from the model name.
                // For example, series "Aurora" and model "Aurora 1.5T Deluxe" give the title "1.5T
                // Deluxe", which overwrites the title set above.
                String title = response.getModelName().replace(mCarseriesName + " ", "");
                bean.setTitle(title);
                try {
                    // A series id that is not numeric is logged, and the record is stored without
                    // it.
                    bean.setCarSeriesId(Integer.valueOf(response.getSerialId()));
                } catch (Exception e) {
                    Logs.e(TAG, "update model detail:" + e.toString());
                    e.printStackTrace();
                }
                bean.setCarSeriesName(response.getSerialName());
                // The section label joins series name, kind and manufacturer with "/".
                bean.setSection(response.getSerialName() + "/" + response.getKind() + "/" + response.getManufacturer());
                addToDB(bean);
                Logs.d(TAG, "订阅bean: " + bean);
            }

            @Override
            public void onFailure(Exception exception) {
                ToastUtils.show(mActivity, R.string.subs_failure_txt);
            }
        });
    }

    private void addToDB(SubscribeCarModel bean) {
        // Return codes 1 and 2 both count as success and mark the page as subscribed; any other
        // code leaves the page unchanged.
        int code = InfoSubsDBManager.getInstance(mActivity).updateSubsCarModel(bean, 0, true);
        if (code == 1 || code == 2) {
            String js = "javascript:setSubscribed(1)";
            loadJSFunction(js);
        }
    }

    /**
     * A refresh is a full reload through loadUrl, so the compare, subscribe, city and location
     * flags are all recomputed.
     */
    private void refreshWebView() {
        loadUrl();
    }

    @Override
    protected String setRequestTag() {
        return TAG;
    }

    @Override
    protected void loadUrl() {
        // The progress bar is shown before the request and hidden in both the success and failure
        // callbacks.
        mProgressBar.setVisibility(View.VISIBLE);
        // mUrl is rebuilt on every load so the page URL reflects the current database state and
        // city.
        mUrl = pieceUrl();
        if (null != mWebView) {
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

                    // The ad definition is read from the "launcherPreference" store under key
                    // "cxing_dbtl"; the empty default skips injection.
                    String adJson = PreferencesUtils.getPreference(getContext(), "launcherPreference", "cxing_dbtl", "");
                    if (!TextUtils.isEmpty(adJson)) {
                        try {
                            mAdJson = new JSONObject(adJson);
                            String image = mAdJson.optString("image");
                            // Only image values beginning with "http" are accepted, and that test
                            // also covers "https".
                            if (!TextUtils.isEmpty(image) && (image.startsWith("http") || image.startsWith("https"))) {
                                //<div class="m-btm-ad">
                                String adTag = "<div class=\"m-btm-ad\">";
                                // The ad anchor is inserted right after the marker's opening tag
                                // and only when the marker exists. The src attribute holds an
                                // inline data URI, while the stored image URL goes into src2.
                                if (response.contains(adTag)) {
                                    String ad = "<a href=\"javascript:void(0);\" onclick=\"window.PCJSKit.clickAd();return false;\"><img class=\"lazy_img\" alt=\"\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABAQMAAAAl21bKAAAAA1BMVEUAAACnej3aAAAAAXRSTlMAQObYZgAAAApJREFUCNdjYAAAAAIAAeIhvDMAAAAASUVORK5CYII=\"  src2=\"" + image + "\"/><i class=\"tag\">广告</i></a>";
                                    response = response.replace(adTag, adTag + ad);
                                }
                            }
                        } catch (Exception e) {
                            // If the stored JSON fails to parse, the page loads unmodified, and
                            // mAdJson keeps whatever value it had before.
                            e.printStackTrace();
                        }
                    }
                    // The page URL serves as both base and history URL, so relative links in the
                    // downloaded HTML resolve against it.
                    mWebView.loadDataWithBaseURL(mUrl, response, "text/html", "UTF-8", mUrl);
                }
            });
        }
    }

    // 电话询价弹窗，显示时逗号替换为“转”，拨号时再换回
    private void showTelDialog(String name, final String phoneNum) {
        // The inquiry event is recorded even when the number is empty and no dialog appears.
        Mofang.onEvent(mActivity, "Phone_inquiry", "车型页_" + AppUtils.getAppChannel(mActivity));
        if (!TextUtils.isEmpty(phoneNum)) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_carsersum_tel_layout, null);
            final Dialog dialog = DialogUtils.showCustomDialogNoTitle(mActivity, view);
            TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
            TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
            Button confirmBtn = (Button) view.findViewById(R.id.button_comfirm);
            Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);
            titleTV.setText(name);
            phoneTV.setText(phoneNum.replace(",", "转"));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials immediately rather than opening the dialer, and the comma
                    // is restored so the part after it is sent as an extension.
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNum.replace("转", ",")));
                    startActivity(intent);
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    Mofang.onEvent(mActivity, "Phone_inquirysure", "车型页_" + AppUtils.getAppChannel(mActivity));
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            });
            if (null != dialog) {
                dialog.show();
            }
        }
    }


    class WebViewJavaScriptInterface {

        public WebViewJavaScriptInterface() {

        }

        @JavascriptInterface
        public void clickAd() {
            if (null != mAdJson) {
                String title = mAdJson.optString("title");
                String cc_uri = mAdJson.optString("cc-uri");
                String cc3d_uri = mAdJson.optString("cc3d-uri");
                String to_uri = mAdJson.optString("to-uri");
                String image = mAdJson.optString("image");

                // A click counts only when there is a target URI and the image URL lacks
                // "isClick=0"; click trackers fire before navigation.
                if (!TextUtils.isEmpty(to_uri) && !image.contains("isClick=0")) {

                    if (!TextUtils.isEmpty(cc_uri)) {
                        AdUtils.incCounterAsyn(cc_uri);
                    }
                    if (!TextUtils.isEmpty(cc3d_uri)) {
                        AdUtils.incCounterAsyn(cc3d_uri);
                    }

                    // A URI that URIUtils recognises opens as an in-app intent, and if no intent
                    // can be built the main tab screen opens with jumpType "jumpMainTab". Any
                    // other URI opens in FullScreenWebAdViewActivity with the ad title.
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


    /**
     * Switches the page to another model and reloads immediately; the series name and the values
     * from model detail are left as they were.
     */
    public void reloadData(String seriesId, String modelId, String modelName) {
        this.mCarseriesId = seriesId;
        this.mCarModelId = modelId;
        this.mCarTitle = modelName;
        refreshWebView();
    }


    /**
     * A deleted compare entry always refreshes the counter, and reloads the page when this
     * fragment's model id is null or equals the deleted id.
     */
    public void onEvent(CarModelContrastDelEvent event) {
        mHandler.sendEmptyMessage(UPDATE_COMPARE_COUNT);
        if (null == mCarModelId || mCarModelId.equals(event.getId())) {
            refreshWebView();
        }
    }

    /**
     * An empty model id reloads the whole page. A matching id only calls setCompared with the
     * event's op code, for example 0 after a decompare.
     */
    public void onEvent(AddToCompareEvent event) {
        String id = event.getModelId();
        if (TextUtils.isEmpty(id)) {
            refreshWebView();
        } else if (!TextUtils.isEmpty(id) && id.equals(mCarModelId)){
            String js = "javascript:setCompared(" + event.getOpCode() + ")";
            loadJSFunction(js);
            Logs.d(TAG, "js: " + js);
        }
    }

    /**
     * Any subscription change reloads the page so the isSubscribed flag is recomputed.
     */
    public void onEvent(SubsCarModelUpdateEvent event) {
        refreshWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // fragment.
        BusProvider.getEventBusInstance().unregister(this);
    }

    @Override
    protected void pageFinished(boolean isError) {
        // View trackers fire only after an error-free load with an ad definition present; without
        // a target URI neither tracker fires, and each tracker URI is sent only if it is
        // non-empty.
        if (isError || mAdJson == null) {
            return;
        }
        String to_uri = mAdJson.optString("to-uri");
        String vc_uri = mAdJson.optString("vc-uri");
        String vc3d_uri = mAdJson.optString("vc3d-uri");
        if (!TextUtils.isEmpty(to_uri)) {
            if (!TextUtils.isEmpty(vc_uri)) {
                AdUtils.incCounterAsyn(vc_uri);
            }
        } else {
            return;
        }

        if (!TextUtils.isEmpty(to_uri)) {
            if (!TextUtils.isEmpty(vc3d_uri)) {
                AdUtils.incCounterAsyn(vc3d_uri);
            }
        } else {
            return;
        }
    }
}
