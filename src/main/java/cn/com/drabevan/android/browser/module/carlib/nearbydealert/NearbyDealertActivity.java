/*
 * Shows car dealers near the device's current position, optionally filtered by a brand picked on
 * another screen. Startup checks the network, then requests a location. A usable city gives the
 * coordinates and city id, stores the city for other screens, and starts loadData through the
 * handler. loadData fetches one response holding every page of dealers and shows page one, while
 * loadMore appends later pages from that cached response without another request. Failures switch
 * to the exception view, and currentState records whether a tap on it should recheck the network,
 * relocate or just reload.
 */
package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.NearByDealert;
import cn.com.drabevan.android.browser.bean.NearByDealertBean;
import cn.com.drabevan.android.browser.bean.buyAuto.gps.Cityservice;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseActivity;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.FentaRaLocationService;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近经销商的主页面
 */
public class NearbyDealertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by getView for every logo; its default image shows while a logo loads and stands in
     * for dealers without one.
     */
    private ImageLoaderConfig config;

    private PullListView listView;
    private NearByDealert nearByDealert;
    /**
     * Rows the adapter shows; loadData replaces them with page one and loadMore appends further
     * pages, so the list grows page by page from the cached response.
     */
    private List<NearByDealertBean> nearByDealertList = new ArrayList<NearByDealertBean>();
    private TextView currentLocationTv;

    private ImageView topLeftBtn;
    private TextView topTitle;
    private TextView topRightBtn;
    // 当前所在的市
    private String city;
    // 详细定位的地址信息
    private String address;
    // 当前城市的cityid
    private String cityId;
    // 经纬度，用于获取经销商的接口请求参数
    private double latitude;
    private double lngitude;
    // 选择品牌的id
    private int brandId;
    // 当前页数
    private int pageNum = 1;

    private ProgressBar loadProgress;
    // 用于显示异常信息的视图
    private CustomException exceptionView;
    // 记录当前处于不同状态的数字标记
    //1:无网络  2：定位失败  其他：默认状态
    private int currentState;
    // 底部当前定位信息的ll
    private LinearLayout ll_bottom;
    private ImageView refreshLocationBtn;
    /**
     * Set on every pull-down; a failed offline load then keeps the current list instead of showing
     * the exception view, and clears the flag.
     */
    private boolean isOnPullDown;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.nearby_dealert_layout);
    }

    @Override
    protected void findViewById() {
        topLeftBtn = (ImageView) findViewById(R.id.actionLeftIV);
        topTitle = (TextView) findViewById(R.id.titleTV);
        topRightBtn = (TextView) findViewById(R.id.actionRightIV);
        listView = (PullListView) findViewById(R.id.rl_nd_lv);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        exceptionView = (CustomException) findViewById(R.id.rl_nd_exception);
        loadProgress = (ProgressBar) findViewById(R.id.rl_nd_progressbar);
        currentLocationTv = (TextView) findViewById(R.id.current_location_tv);
        refreshLocationBtn = (ImageView) findViewById(R.id.refresh_location_iv);
    }

    @Override
    protected void setListener() {
        topLeftBtn.setOnClickListener(this);
        topRightBtn.setOnClickListener(this);
        refreshLocationBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new OnItemClick());
        listView.setPullListener(new PullListView.PullListViewPullListener() {

            @Override
            public void onPullUp() {
                loadMore();
            }

            @Override
            public void onPullDown() {
                isOnPullDown = true;
                if (!NetworkUtils.isNetworkAvailable(NearbyDealertActivity.this)) {
                    Toast.makeText(NearbyDealertActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
                loadData();
            }
        });
    }

    @Override
    protected void init() {
        topTitle.setText("附近经销商");
        topRightBtn.setText("选择品牌");
        // The list and bottom bar stay hidden until the first load or failure decides what to
        // show.
        ll_bottom.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        config = new ImageLoaderConfig.Builder().setImageDefault(R.drawable.app_image_loading).build();
        // The adapter reads nearByDealertList directly, so it starts empty and later changes only
        // need notifyDataSetChanged.
        listView.setAdapter(adapter);
        initState();
    }

    private void initState() {
        // When offline at start, no location is requested; state 1 makes a tap on the exception
        // view rerun this check.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showLoadFailure(this);
            currentState = 1;
            loadProgress.setVisibility(View.GONE);
            exceptionView.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            exceptionView.setCustomHit("加载失败,点击重新加载");
            currentLocationTv.setText("网络异常");
            setExceptionViewClickListener();
        } else {
            exceptionView.setVisibility(View.GONE);
            loadProgress.setVisibility(View.VISIBLE);
            // When online, the progress bar stays up until the location callback and the data load
            // finish.
            startAutoLocation();
        }
    }

    private void startAutoLocation() {
        FentaRaLocationService.startLocation(getApplicationContext(), new FentaRaLocationService.LocationSuccessListener() {

            @Override
            public void onLocationResult(FentaRaLocationService.LocationResult result) {
                // A null result leaves the screen unchanged, with the progress bar still showing.
                if (result != null) {
                    city = result.getCity();
                    // A missing or blank city can't give an area id, so the cannot-locate message
                    // shows and state 2 makes a tap retry location only; the handler ignores the
                    // what=1 message.
                    if (city == null || "".equals(city.trim())) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.dispatchMessage(msg);
                        currentState = 2;
                        exceptionView.setCustomHit("暂时无法定位");
                        loadProgress.setVisibility(View.GONE);
                        exceptionView.setVisibility(View.VISIBLE);
                        ll_bottom.setVisibility(View.GONE);
                        setExceptionViewClickListener();
                        return;
                    }
                    address = city + result.getDistrict() + result.getStreet();
                    if (address == null) {
                        address = "";
                    }
                    currentLocationTv.setText("当前位置：" + address);
                    lngitude = result.getLngitude();
                    latitude = result.getLatitude();
                    // The city id and coordinates gathered here are the request parameters that
                    // getUrl uses.
                    cityId = Cityservice.getSerevice(NearbyDealertActivity.this).findCityCodeByCityName(city);
                    // The stored city has its 市 suffix removed by filterCityName, and onDestroy
                    // clears it again.
                    SelectedConfig.setNearbyDealerCity(NearbyDealertActivity.this,
                            filterCityName(city), cityId);
                    // dispatchMessage runs handleMessage at once on the calling thread instead of
                    // queuing it, so loadData starts inside this callback.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.dispatchMessage(msg);
                }
            }
        });
    }

    /**
     * The listener reads currentState when tapped, not when armed, so the latest state decides the
     * retry: 1 reruns the network check, 2 relocates, and any other value reloads with the current
     * parameters.
     */
    private void setExceptionViewClickListener() {
        exceptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadProgress.setVisibility(View.VISIBLE);
                if (currentState == 1) {
                    initState();
                } else if (currentState == 2) {
                    startAutoLocation();
                } else {
                    loadData();
                }
            }
        });
    }

    /**
     * Returns the text before the first 市, e.g. 广州市 gives 广州; null and names without 市 pass
     * through unchanged.
     */
    private String filterCityName(String cityName) {
        if (cityName == null) {
            return null;
        } else {
            if (cityName.contains("市")) {
                return cityName.split("市")[0];
            } else {
                return cityName;
            }
        }
    }

    /**
     * Only what=0 starts a load; other codes fall through the switch and do nothing.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            switch (what) {
                case (0):
                    loadData();
                    break;
            }
        }
    };

    /**
     * Caches one row's views on its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        RecyclingImageView dealerCarImage;
        TextView dealerCarName;
        TextView dealerCarType;
        TextView dealertDistance;
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return nearByDealertList.size();
        }

        @Override
        public Object getItem(int position) {
            return nearByDealertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(NearbyDealertActivity.this).inflate(R.layout.nearby_dealert_item_layout,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.dealerCarImage = (RecyclingImageView) convertView.findViewById(R.id.dealer_car_image);
                viewHolder.dealerCarName = (TextView) convertView.findViewById(R.id.dealer_car_name);
                viewHolder.dealerCarType = (TextView) convertView.findViewById(R.id.dealer_car_type);
                viewHolder.dealertDistance = (TextView) convertView.findViewById(R.id.dealert_distance);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every call rebinds all four views, so a recycled row keeps nothing from its previous
            // dealer.
            NearByDealertBean bean = nearByDealertList.get(position);
            // A blank or missing logo explicitly loads the placeholder drawable, so a recycled row
            // doesn't keep the last dealer's image.
            if (bean.getLogo() != null && !"".equals(bean.getLogo().trim())) {
                UniversalImageLoader.load(bean.getLogo(), viewHolder.dealerCarImage, config);
            } else {
                ImageLoader.load(R.drawable.app_image_loading, viewHolder.dealerCarImage, config, null);
            }
            String aq = bean.getAq();
            // A non-blank aq prefixes the name in brackets, e.g. aq 4S with name Foo shows
            // [4S]Foo.
            if (aq != null && !"".equals(aq.trim())) {
                viewHolder.dealerCarName.setText("[" + aq + "]" + bean.getDealerShortName());
            } else {
                viewHolder.dealerCarName.setText(bean.getDealerShortName());
            }
            String businessBrand = bean.getBusinessBrand();
            if (businessBrand != null && !"".equals(businessBrand.trim())) {
                // Commas between brands become spaces, e.g. A,B shows as A B; a blank value shows
                // --.
                businessBrand = businessBrand.replace(',', ' ');
                viewHolder.dealerCarType.setText(businessBrand);
            } else {
                viewHolder.dealerCarType.setText("--");
            }
            // The distance is shown as returned, with km appended.
            viewHolder.dealertDistance.setText(bean.getDis() + "km");
            return convertView;
        }

    };

    /**
     * EventBus delivers the picked brand here after onClick has registered the activity; the new
     * brandId goes into getUrl, and loadData restarts at page one.
     */
    public void onEvent(BrandItem brandItem) {
        if (brandItem != null) {
            brandId = brandItem.getId();
            listView.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            loadProgress.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    private void loadData() {
        // Every fresh load restarts paging, whether it comes from location, pull-down, a brand
        // change or a retry.
        pageNum = 1;
        OkHttpUtils.getGson(getUrl(), false, new GsonHttpHandler<NearByDealert>(NearByDealert.class) {

            @Override
            public void onSuccess(NearByDealert response) {
                if (response != null) {
                    currentLocationTv.setText("当前位置：" + address);
                    exceptionView.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    ll_bottom.setVisibility(View.VISIBLE);
                    nearByDealert = new NearByDealert();
                    nearByDealert = response;
                    // getData holds every page as a list of lists, so page one is index 0;
                    // setPageCount then reports how many pages exist, e.g. three pages leave two
                    // for pull-up.
                    List<NearByDealertBean> beans = nearByDealert.getData().get(pageNum - 1);
                    nearByDealertList.clear();
                    nearByDealertList.addAll(beans);
                    adapter.notifyDataSetChanged();
                    listView.setPageCount(nearByDealert.getData().size());
                    // Scrolls back to the top because the rows were replaced.
                    listView.setSelection(0);
                    listView.onSuccessed();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                listView.onFailured();
                loadProgress.setVisibility(View.GONE);
                /**
                 * 这里设置网络异常界面的图标
                 */
                exceptionView.setExcepitonIV(R.drawable.app_excepiton_img_4_carlib);
                // On an offline failure, rows stay visible after a pull-down; otherwise state 1
                // makes the next tap recheck the network.
                if (!NetworkUtils.isNetworkAvailable(NearbyDealertActivity.this)) {
                    if (isOnPullDown) {
                        isOnPullDown = false;
                    } else {
                        currentState = 1;
                        exceptionView.setCustomHit("加载失败,点击重新加载");
                        listView.setVisibility(View.GONE);
                        exceptionView.setVisibility(View.VISIBLE);
                    }
                    currentLocationTv.setText("网络异常");
                } else {
                    exceptionView.setCustomHit("抱歉，该附近经销商暂时无数据");
                    listView.setVisibility(View.GONE);
                    exceptionView.setVisibility(View.VISIBLE);
                    if (address == null) {
                        address = "";
                    }
                    currentLocationTv.setText("当前位置：" + address);
                }
                ll_bottom.setVisibility(View.VISIBLE);
                // Re-armed so a tap on the exception view retries according to currentState.
                setExceptionViewClickListener();
            }
        });
    }

    private String getUrl() {
        // brandId stays 0 until a brand is picked, e.g. areaId=440100&brandId=0&lat=23.1&lng=113.3
        // is appended to the base address.
        String url = HttpURLs.NEARBY_DEALERT + "areaId=" + cityId + "&brandId=" + brandId + "&lat=" + latitude + "&lng="
                + lngitude;
        Log.i("hjz", "附近经销商的url=" + url);
        return url;
    }

    private void loadMore() {
        // Serves the next page from the response loadData kept, with no new request; from pageNum
        // 1, one pull-up appends getData index 1.
        pageNum++;
        List<NearByDealertBean> beans = nearByDealert.getData().get(pageNum - 1);
        nearByDealertList.addAll(beans);
        adapter.notifyDataSetChanged();
        listView.onSuccessed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "附近经销商");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Mofang.onPause(this);
        // Clears the city stored by startAutoLocation when the screen closes.
        SelectedConfig.setNearbyDealerCity(this, "", "");
    }

    private class OnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is shifted down by one before indexing, so position 1 opens the
            // first dealer.
            NearByDealertBean bean = nearByDealertList.get(position - 1);
            Bundle bundle = new Bundle();
            bundle.putString("type", "dealert_main");
            bundle.putString("dealerId", bean.getId());
            IntentUtils.startActivity(NearbyDealertActivity.this, DealertMainActivity.class, bundle);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.actionLeftIV) {
            finish();
        } else if (viewId == R.id.actionRightIV) {
            // If a repeated tap fails to register again, the exception is caught so the brand
            // selector still opens.
            try {
                EventBus.getDefault().register(NearbyDealertActivity.this);
            } catch (EventBusException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择品牌");
            bundle.putInt("mode", 4);
            IntentUtils.startActivity(this, CarSelectorActivity.class, bundle);
        } else if (viewId == R.id.refresh_location_iv) {
            // Hides the list, bar and errors, then relocates; a successful fix reloads page one
            // with the new coordinates.
            listView.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            exceptionView.setVisibility(View.GONE);
            loadProgress.setVisibility(View.VISIBLE);
            startAutoLocation();
        }
    }

}
