/*
 * Hosts the one-tap bargain screen: a ViewSwitcher with two BargainBaseView pages (index 0
 * WeixinBargainView, index 1 PhoneBargainView) that share one current car and one city. Intent
 * extras fix the series, model, dealer and entry type, then init fetches car data through
 * BargainBiz, passing mHandler, whose message cases push the result into both pages. Car and city
 * changes arrive as event-bus onEvent calls and trigger a new fetch for the current car. The pages
 * call back into chooseCar and replace, and analytics reporting depends on viewType.
 */
package cn.com.drabevan.android.browser.module.bargain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.event.CityChangedEvent;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.carmodel.CarModelPriceListActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.utils.AccountUtils;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.SharedPrefenrencesUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

/**
 * 一键砍价界面
 */
public class BargainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView ivBack;
    private ViewSwitcher view_switcher;
    private TextView tvLocation;
    private View exceptionView;    //异常页
    private ProgressBar progressBar;

    private String carModelPriceListJson;
    private String mCarSeriesName;    //车系名称
    public String seriesId;
    public String modelId;
    public String modelName;
    public String image;
    public String dealerId;
    public String areaId;
    public String areaName;

    /**
     * Besides 9 and 1, chooseCar also recognises 29 for its analytics label; initData defaults
     * this to 1 when the extra is absent.
     */
    private int type;    //9 车系列表 1 车系综述
    private boolean isDealer;
    private boolean isCarSeries;

    /**
     * mofangCount treats only 0 specially; any other value is reported as the phone page.
     */
    private int viewType;  //一键砍价页面有两个 0一键砍价页面   1 是填写电话页面
    private boolean noDealer;
    private String isMain;

    /**
     * Both BargainBiz calls receive this handler; each what code maps to one outcome: 0 car
     * loaded, 1 model list JSON, -1 network error, -2 no data.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressBar.setVisibility(View.GONE);
                    exceptionView.setVisibility(View.GONE);
                    // Copies the car onto both switcher children, so the hidden page already shows
                    // the same car when the switcher flips.
                    CarModel.CarModelItem car = (CarModel.CarModelItem) msg.obj;
                    // For a single-model entry modelId came from the intent and stays; for a
                    // series entry the loaded car decides it.
                    if (isCarSeries) {
                        modelId = String.valueOf(car.getId());
                    }
                    image = car.getPhoto();
                    modelName = car.getTitle();
                    mCarSeriesName = car.getCarSeriesName();
                    for (int i = 0; i < view_switcher.getChildCount(); i++) {
                        BargainBaseView view = (BargainBaseView) view_switcher.getChildAt(i);
                        view.setCurrentCar(car);
                    }
                    break;
                case 1:
                    // Kept only for chooseCar; it stays null until this case has run, and the
                    // bundle then carries null.
                    carModelPriceListJson = (String) msg.obj;
                    break;
                case -1:
                    progressBar.setVisibility(View.GONE);
                    exceptionView.setVisibility(View.VISIBLE);
                    ToastUtils.show(BargainActivity.this, "网络异常");
                    break;
                // Unlike -1, this leaves exceptionView as it is, so tapping to retry is not
                // offered.
                case -2://无数据
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.show(BargainActivity.this, "暂无热门车型");
                    break;
                default:
                    break;
            }
        }
    };

    private Context context;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bargain);
        actionBar.setVisibility(View.GONE);
    }

    @Override
    protected void findViewById() {
        view_switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        ivBack = (TextView) findViewById(R.id.iv_app_back);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        exceptionView = findViewById(R.id.re_app_exception);
        progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        exceptionView.setOnClickListener(this);
    }

    /**
     * Order matters: initData sets isCarSeries and isDealer before initView hands them to the
     * pages, and updateCityInfo settles areaId before requestData sends it. The bus registration
     * here is undone in onDestroy.
     */
    @Override
    protected void init() {
        context = this;
        initData();
        initView();
        updateCityInfo();
        requestData();
        BusProvider.getEventBusInstance().register(this);

        // A guest with a cached phone number opens straight on the phone page; setting viewType
        // makes the next mofangCount in onResume report that page.
        if(!AccountUtils.isLogin(this) && !TextUtils.isEmpty(SharedPrefenrencesUtils.load(context, "submit_tel", ""))){
            //未登录但已缓存手机号时切换到填写电话页面
            viewType = 1;
            view_switcher.showNext();
        }
    }
    private void requestData() {
        showCurrentCar();
        // Only series entries load the model list; the list screen in chooseCar is reachable only
        // for them.
        if (isCarSeries) {  //车系获取车型列表带出选车界面的数据
            BargainBiz.getModelListBySerialId(this, seriesId, mHandler);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            seriesId = intent.getStringExtra("seriesId");
            type = intent.getIntExtra("type", 1);
            dealerId = intent.getStringExtra("dealerId");
            isMain = intent.getStringExtra("isMain");
            areaId = SelectedConfig.getCurCity(this).getId();
            // Example: type 1 with isMain "0" is not a series entry, so modelId is read from the
            // intent; type 9 always is, and modelId starts empty.
            isCarSeries = type == 9 || (type ==1 && "1".equals(isMain) );
            modelId = isCarSeries ? "" : intent.getStringExtra("modelId");
            // A null, empty or "0" dealerId means no fixed dealer, e.g. "0" gives false.
            isDealer = !(TextUtils.isEmpty(dealerId) || "0".equals(dealerId));
        }
    }

    private void initView() {
        // Adding order fixes the indices: Weixin page is child 0 (viewType 0), phone page child 1;
        // with two children showNext toggles between them.
        view_switcher.addView(new WeixinBargainView(this));
        view_switcher.addView(new PhoneBargainView(this));
        // Without network the exception view keeps its layout visibility, so the user can tap it
        // to retry.
        if (NetworkUtils.isNetworkAvailable(this)){
            exceptionView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < view_switcher.getChildCount(); i++) {
            BargainBaseView view = (BargainBaseView) view_switcher.getChildAt(i);
            view.setParent(this);
            view.setCarSeries(isCarSeries);
            view.setDealer(isDealer);
        }
    }

    private void updateCityInfo() {
        // The nearby-dealer city wins whenever its id is not blank; otherwise both id and name
        // fall back to the current city, so they always come from the same city.
        areaId = TextUtils.isEmpty(SelectedConfig.getNearbyDealerCity(this).getId().trim()) ? SelectedConfig.getCurCity(this).getId() : SelectedConfig.getNearbyDealerCity(this).getId();
        areaName = TextUtils.isEmpty(SelectedConfig.getNearbyDealerCity(this).getId().trim()) ? SelectedConfig.getCurCity(this).getName() : SelectedConfig.getNearbyDealerCity(this).getName();
        tvLocation.setText(areaName);
        Log.e("BargainActivity", "areaId=" + areaId + ",areaName=" + areaName);
    }

    /***
     * 获得当前车型信息
     */
    private void showCurrentCar() {
        // Sends the current modelId, dealerId, areaId and seriesId; for a series entry modelId may
        // still be empty here.
        BargainBiz.getCarInfoByModelId(this, modelId, dealerId, areaId, seriesId, mHandler);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_app_back:
                onBackPressed();
                break;
            // The retry tap reruns the full load, including the model list for series entries.
            case R.id.re_app_exception:
                progressBar.setVisibility(View.VISIBLE);
                requestData();
                break;

            case R.id.tv_location:
                // A fixed dealer ties the price to its region, so the city picker is blocked
                // instead of opened.
                if (isDealer) {
                    ToastUtils.show(BargainActivity.this, "已选择固定地区经销商，请退出重新选车");
                } else {
                    IntentUtils.startActivity(this, CityLocationActivity.class, null);
                }
                break;
        }
    }

    /**
     * 切换页面
     */
    public void replace(int type) {
        viewType = type;
        view_switcher.showNext();
        mofangCount();
    }

    /**
     * The pages call this from their choose-car row, which is clickable only for series entries.
     */
    public void chooseCar() {
        if (type == 9) {
            Mofang.onEvent(this, "choose_model", "车系列表");
        } else if (type == 1) {
            Mofang.onEvent(this, "choose_model", "车系综述_全系询价");
        } else if (type == 29) {
            Mofang.onEvent(this, "choose_model", "在售车系");
        }
        Bundle bundle = new Bundle();
        bundle.putString("jsonContent", carModelPriceListJson);
        bundle.putString("carSeriesName", mCarSeriesName);
        bundle.putString("modelId", modelId);
        bundle.putInt("type", type);
        Log.e("BargainActivity", "modelId=" + modelId);
        IntentUtils.startActivity(this, CarModelPriceListActivity.class, bundle);
    }

    /**
     * Delivered by the event bus after the model list screen picks a car; it refetches so the
     * pages show the new model.
     */
    public void onEvent(CarModel.CarModelItem carModelItem) { //选车页面回调
        Log.e("lcn", "onEvent carModelItem > " + carModelItem.getTitle());
        modelId = String.valueOf(carModelItem.getId());
        showCurrentCar();
    }

    /**
     * Re-reads the city first, so the refetch uses the new areaId.
     */
    public void onEvent(CityChangedEvent event) {
        Log.i("lcn", "onEvent CityChangedEvent > " + event.toString());
        updateCityInfo();
        showCurrentCar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes both pages' submit buttons each time the screen returns to the foreground.
        for (int i = 0; i < view_switcher.getChildCount(); i++) {
            BargainBaseView view = (BargainBaseView) view_switcher.getChildAt(i);
            view.setCommitBtnState();
        }
        mofangCount();
    }

    private void mofangCount(){
        // Called from onResume and replace, so each page switch or return reports the page that is
        // now showing.
        if(viewType == 0){
            Mofang.onResume(this, "一键砍价页");
            Log.e("mofang","一键砍价页");
        }else{
            Mofang.onResume(this, "填写手机号回拨");
            Log.e("mofang","填写手机号回拨");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBusInstance().unregister(this);
    }
}
