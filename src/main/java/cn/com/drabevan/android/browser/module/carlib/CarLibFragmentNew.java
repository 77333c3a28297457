/*
 * Shows a brand list that is read from a locally stored brand.config file, with a header of
 * shortcut entries and an auto-rotating banner pager, and opens a sliding layer of car series when
 * a brand is tapped. The brand list flows through getBrandLists, which builds brandMpas and the
 * section positions used by the letter indexer, and then requests hot-brand data and banner/ad
 * data for the current city. The banner and ad replies fill the shared lists mBannerDatas and
 * adBeenLists, which drive the pager, its indicator dots and the exposure counting. A Timer posts
 * messages to a UI-thread Handler to advance the pager. Car series are fetched over HTTP in
 * getCarSerials and filtered locally by sell status. setListener uses views looked up in
 * findViewById, and getBannerData (called from init) must create the timer, handler and lists
 * before any banner reply arrives.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.ad.analysis.AdUtils;
import cn.com.drabevan.android.browser.bean.AdBean;
import cn.com.drabevan.android.browser.bean.BannerData;
import cn.com.drabevan.android.browser.bean.Brand;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.BrandList;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.bean.HotBrand;
import cn.com.drabevan.android.browser.module.activities.ActivityActivity;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.carlib.hotsalelist.HotSaleActivity;
import cn.com.drabevan.android.browser.module.carlib.mycarlib.MycarlibActivity;
import cn.com.drabevan.android.browser.module.carlib.nearbydealert.NearbyDealertActivity;
import cn.com.drabevan.android.browser.module.carlib.quicksearch.SearchCarActivity;
import cn.com.drabevan.android.browser.module.findcar.FindCarMainFragment;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.main.MainTabActivity;
import cn.com.drabevan.android.browser.module.utils.CarlibUtils;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>车型库碎片类</b>
 */
public class CarLibFragmentNew extends BaseFragment {

    //获取视图
    private View view;
    //车系视图面的加载进度
    protected View carSerialProgress;

    /**
     * Container of the banner pager inside the list header; it is hidden when a banner reply has
     * no items or a banner request fails, and shown again when banners arrive.
     */
    private RelativeLayout banner;
    /**
     * 汽车品牌列表容器
     */
    protected PinnedHeaderListView brandListView;
    /**
     * 车系列表容器
     */
    protected PinnedHeaderListView carSerialListview;
    /**
     * 车型列表容器
     */
    protected PinnedHeaderListView carModelListview;
    /**
     * 品牌标识
     */
    protected BrandItem brand;
    /**
     * 车系LinkHashMap
     */
    protected LinkedHashMap<String, List<CarserialList.CarSerialItem>> carSerialMaps;
    /**
     * 品牌LinkHashMap
     */
    protected LinkedHashMap<String, List<BrandItem>> brandMpas;
    /**
     * 车系ArrayList
     */
    protected ArrayList<CarserialList.CarSerialItem> carSerialItems;
    /**
     * 品牌ArrayList
     */
    protected ArrayList<BrandItem> brands;
    /**
     * 车型ArrayList
     */
    protected ArrayList<CarModel.CarModelItem> carModelItems;
    /**
     * 车系标识
     */
    protected CarserialList.CarSerialItem carSerial;
    /**
     * 车系自定义view（加载失败、加载空数据显示）
     */
    protected CustomException carSerialExcepitonView;

    /**
     * 车型自定义view
     */
    protected CustomException carModeExcepitonView;
    /**
     * A new series adapter is created on every successful series fetch; the retry and brand-switch
     * code reuses whichever instance was created last.
     */
    protected CarSerialsAdapter<CarserialList.CarSerialItem> carSerialsListAdapter;
    protected CarModelListAdapter<CarModel.CarModelItem> carModelListAdapter;
    /**
     * Rebuilt each time brand.config is read, by getBrandLists or getBrandListsForAd; the letter
     * indexer, hot-brand clicks and scroll tracking are wired to it at that point.
     */
    protected CarBrandListAdapters<BrandItem> brandListAdapter;
    /**
     * 车系请求url
     */
    protected String carSerialUrl;
    /**
     * 车型请求url
     */
    protected String carModelUrl;
    protected int option = -1;
    /**
     * Shown from init until the brand file has been parsed; if parsing throws, nothing hides it
     * again.
     */
    protected View carBrandProgress;
    protected View carModelProgress;
    /**
     * Overlay tied to the car-model layer; tapping it closes that layer if it is open and then
     * hides the overlay itself.
     */
    protected ImageView carModeMark;
    /**
     * 品牌id
     */
    private String brandId;
    protected boolean needMark = true;
    /**
     * The two sliding layers share one LayoutParams instance, which findViewById sets up with a
     * 60dp left margin and right alignment.
     */
    protected SlidingLayer carSerialSlidingLayer;
    protected SlidingLayer carModelSlidingLayer;

    /**
     * The two radio buttons switch the series layer between in-sale and stopped lists; both send
     * the same request, and only the local filter in getCarSerials differs.
     */
    private RadioButton inSale_btn, stopSale_btn;
    /**
     * 是否在产
     * true为在产或未上市 false为停售
     */
    private boolean inSaleType;
    /**
     * 当前选中的视图id
     */
    private int currViewId;
    /**
     * These header views are looked up in brandHeaderLayout, not in mView, because the header is a
     * separate inflated layout that is added to the brand list.
     */
    private LinearLayout group_ll;
    private ImageView iv_carlib_count;
    private LinearLayout my_favorite_ll;
    private LinearLayout sales_list_ll;
    private LinearLayout nearby_dealert_ll;
    private LinearLayout brandHeaderLayout;
    private TextView tv_spread_tip_right;


    /**
     * Copied from FindCarMainFragment in init and passed to each new series adapter.
     */
    private boolean isCarlibTab;

    public boolean isCarlibTab() {
        return isCarlibTab;
    }

    public void setIsCarlibTab(boolean isCarlibTab) {
        this.isCarlibTab = isCarlibTab;
    }

    /**
     * Letter index bar next to the brand list; touching a letter scrolls the list through
     * alphabetPositionMap.
     */
    private FancyIndexer mFancyIndexer;
    private TextView tv_index_center;
    /**
     * Bound to the thread that created the fragment; it is used only to schedule hiding of the
     * centered index letter.
     */
    private Handler mHandler = new Handler();

    /**
     * Shows the touched letter in the center of the screen and hides it 2000 ms after the last
     * call, so sliding across several letters keeps the bubble up until the finger has rested.
     */
    protected void showLetter(String letter) {
        tv_index_center.setVisibility(View.VISIBLE);
        tv_index_center.setText(letter);
        // Removing all pending callbacks first keeps only one hide pending; without it, a hide
        // posted for an earlier letter could clear the newer letter too soon.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                tv_index_center.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * 品牌首字母位置HashMap
     */

    protected HashMap<String, Integer> alphabetPositionMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is paired with the unregister in onDestroy; onEvent is the method that
        // receives posted objects.
        EventBus.getDefault().register(this);
        // 列表滚动超过该值后不再统计焦点图曝光
        defaultY = DisplayUtils.dip2px(getActivity(), 125);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflating only when mView is still null lets a recreated view hierarchy reuse the same
        // root, so the views and the header state kept in fields stay attached to it.
        if (mView == null) {
            mView = inflater.inflate(R.layout.car_lib_main_new, null);
        }
        // The header is inflated without a parent because addView later attaches it to the brand
        // ListView as a header row.
        if (brandHeaderLayout == null) {
            brandHeaderLayout = (LinearLayout) LayoutInflater.from(
                    mActivity).inflate(
                    R.layout.car_model_lib_tools_header_layout, null);
        }
    }

    /**
     * Most views come from mView, but the header shortcuts and the banner pager come from
     * brandHeaderLayout, so loadViewLayout must have run first or these lookups dereference null.
     */
    @Override
    protected void findViewById() {
        brandListView = (PinnedHeaderListView) mView
                .findViewById(R.id.brand_pinnedheaderlistview);
        carSerialListview = (PinnedHeaderListView) mView
                .findViewById(R.id.car_serial_pinnedheaderlistview);
        carModelListview = (PinnedHeaderListView) mView
                .findViewById(R.id.car_model_pinnedheaderlistview);
        carModeMark = (ImageView) mView
                .findViewById(R.id.car_mode_mark);
        carBrandProgress = mView
                .findViewById(R.id.car_brand_progress);
        carSerialProgress = mView.findViewById(R.id.car_serial_progress);
        carModelProgress = mView.findViewById(R.id.car_model_progress);
        carModeExcepitonView = (CustomException) mView
                .findViewById(R.id.carmodel_exception);
        carSerialExcepitonView = (CustomException) mView
                .findViewById(R.id.carserial_exception);
        // 索引栏浮层
        mFancyIndexer = (FancyIndexer) findViewById(R.id.fancy_indexer);
        tv_index_center = (TextView) findViewById(R.id.tv_index_center);
        //我的收藏
        my_favorite_ll = (LinearLayout) brandHeaderLayout.findViewById(R.id.my_favorite_ll);
        //销量榜
        sales_list_ll = (LinearLayout) brandHeaderLayout.findViewById(R.id.sales_list_ll);
        //附近车商
        nearby_dealert_ll = (LinearLayout) brandHeaderLayout.findViewById(R.id.nearby_dealert_ll);
        //团购
        group_ll = (LinearLayout) brandHeaderLayout.findViewById(R.id.group_ll);


        iv_carlib_count = (ImageView) brandHeaderLayout.findViewById(R.id.iv_carlib_count);

        //bannerView 相关
        viewPager = (ViewPager) brandHeaderLayout.findViewById(R.id.banner_pager);
        banner = (RelativeLayout) brandHeaderLayout.findViewById(R.id.fl_subject_one_banner);
        viewPagerInp = (LinearLayout) brandHeaderLayout.findViewById(R.id.ly_group);
        tv_spread_tip_right = (TextView) brandHeaderLayout.findViewById(R.id.tv_spread_tip_right);


        inSale_btn = (RadioButton) mView
                .findViewById(R.id.in_sale);
        stopSale_btn = (RadioButton) mView.findViewById(R.id.stop_sale);

        carSerialSlidingLayer = (SlidingLayer) mView
                .findViewById(R.id.car_serial_sliding);
        carModelSlidingLayer = (SlidingLayer) mView
                .findViewById(R.id.car_model_sliding);
        // The series layer's params get a 60dp left margin and right alignment, and the same
        // object is applied to the model layer, so both layers cover the same area and leave a
        // 60dp strip of the brand list visible.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) carSerialSlidingLayer
                .getLayoutParams();
        rlp.setMargins(DisplayUtils.convertDIP2PX(mActivity, 60), 0, 0, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        carSerialSlidingLayer.setLayoutParams(rlp);
        carModelSlidingLayer.setLayoutParams(rlp);

        (brandListView).setPinnedHeaderView(mActivity.getLayoutInflater()
                .inflate(R.layout.pinnedheaderlistview_header_layout,
                        (ViewGroup) brandListView, false));
        (carSerialListview).setPinnedHeaderView(mActivity
                .getLayoutInflater().inflate(
                        R.layout.pinnedheaderlistview_header_layout,
                        (ViewGroup) carSerialListview, false));
        (carModelListview).setPinnedHeaderView(mActivity.getLayoutInflater()
                .inflate(R.layout.pinnedheaderlistview_header_layout,
                        (ViewGroup) carSerialListview, false));

        // The isFrist flag makes the header be added only once even if findViewById runs again;
        // each added header also raises getHeaderViewsCount, which the click and index code
        // subtract.
        if (isFrist && brandHeaderLayout != null) {
                addView();
            isFrist = false;
        }
    }

    private boolean isFrist = true;


    /**
     * Attaches the shortcut/banner header as the first header row of the brand list.
     */
    private void addView() {
        (brandListView).addHeaderView(brandHeaderLayout);
    }

    /**
     * 设置点击
     */
    @Override
    protected void setListener() {
        // All buttons and shortcuts share buttonClickListener, which branches on the view id.
        brandListView.setOnItemClickListener(brandItemClickListener);
        carSerialListview.setOnItemClickListener(carSerialItemClickListener);
        carModeMark.setOnClickListener(buttonClickListener);
        carModeExcepitonView.setOnClickListener(buttonClickListener);
        carSerialExcepitonView.setOnClickListener(buttonClickListener);
        inSale_btn.setOnClickListener(buttonClickListener);
        stopSale_btn.setOnClickListener(buttonClickListener);
        my_favorite_ll.setOnClickListener(buttonClickListener);
        sales_list_ll.setOnClickListener(buttonClickListener);

        nearby_dealert_ll.setOnClickListener(buttonClickListener);

        group_ll.setOnClickListener(buttonClickListener);
        brandHeaderLayout.findViewById(R.id.actionLeftIV).setOnClickListener(buttonClickListener);

        // 车系滑动层的监听器
        carSerialSlidingLayer
                .setOnInteractListener(new SlidingLayer.OnInteractListener() {

                    @Override
                    public void onOpen() {
                        Mofang.onResume(mActivity, "车系列表");
                    }

                    @Override
                    public void onOpened() {
                    }

                    // On close, the global Env flag is cleared and the brand highlight is removed
                    // by selecting -1; invalidating the data set redraws every row without the
                    // highlight.
                    @Override
                    public void onClose() {
                        // 滑动层关闭时品牌选中条移除
                        Env.carSerialLayerOpend = false;
                        if (brandListAdapter != null) {
                            brandListAdapter.setSelectedPosition(-1);
                            brandListAdapter.notifyDataSetInvalidated();
                        }
                        Mofang.onPause(mActivity);
                    }

                    @Override
                    public void onClosed() {
                    }
                });

        mFancyIndexer
                .setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {

                    // alphabetPositionMap holds each section's first index in the adapter's data,
                    // and adding the header count converts that index to a ListView position; with
                    // one header and section "B" starting at 5, the list jumps to row 6.
                    @Override
                    public void onTouchLetterChanged(String s, int position) {
                        if (alphabetPositionMap != null) {
                            int pos = alphabetPositionMap.get(s)
                                    + brandListView
                                    .getHeaderViewsCount();
                            (brandListView).setSelection(pos);
                        }
                    }

                    // When the finger lifts, the last letter stays visible briefly through
                    // showLetter.
                    @Override
                    public void onTouchActionUp(String letter) {
                        showLetter(letter);
                    }
                });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // The pager works with large virtual positions (mCurrentIndex starts at 120), so the
            // real banner is the position modulo the banner count. With 3 banners and arg0 = 121,
            // dot 1 is selected and dots 2 (122 % 3) and 0 (120 % 3) are reset. With a single
            // banner there are no dots, so nothing is done.
            @Override
            public void onPageSelected(int arg0) {

                if (mBannerDatas.size()>1){
                mCurrentIndex = arg0;
                Log.d("viewPagerInp", "viewPagerInp" + String.valueOf(viewPagerInp));
                Log.d("viewPagerInp", "mBannerDatas" + String.valueOf(mBannerDatas));
                Log.d("viewPagerInp", "viewPagerInp.childcount" + viewPagerInp.getChildCount());
                Log.d("viewPagerInp", "mBannerDatas.size" + mBannerDatas.size());

                viewPagerInp.getChildAt((arg0 + 1) % mBannerDatas.size())
                        .setBackgroundResource(
                                R.drawable.subjectone_pager_normal);
                viewPagerInp.getChildAt(arg0 % mBannerDatas.size())
                        .setBackgroundResource(
                                R.drawable.subjectone_pager_selected);
                viewPagerInp.getChildAt((arg0 - 1) % mBannerDatas.size())
                        .setBackgroundResource(
                                R.drawable.subjectone_pager_normal);

                // Time since the previous page change; decides below whether the auto-rotation
                // timer is restarted.
                long dev = System.currentTimeMillis() - lastTime;

                String types = mBannerDatas.get(arg0 % mBannerDatas.size()).getType();

                // Banners of type "6" show the right-hand tip label, and any other non-empty type
                // hides it; an empty type leaves the label as it was.
                if (!TextUtils.isEmpty(types)) {

                    if (types.equals("6")) {
                        tv_spread_tip_right.setVisibility(View.VISIBLE);
                    } else {
                        tv_spread_tip_right.setVisibility(View.GONE);
                    }
                }

                // Exposure counting for type "6" banners runs only while the fragment is resumed
                // and the brand list has not scrolled past defaultY. vcUri is always counted, and
                // vc3dUri only when present.
                if (isInThisPage) {

                    String type = mBannerDatas.get(arg0 % mBannerDatas.size()).getType();
                    String adUrl = mBannerDatas.get(arg0 % mBannerDatas.size()).getVcUri();
                    String vc3dUri = mBannerDatas.get(arg0 % mBannerDatas.size()).getVc3dUri();
                    String mapStr = mBannerDatas.get(arg0 % mBannerDatas.size()).getLink();


                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("6")) {
                            if (isNeednumeration) {
                                AdUtils.incCounterAsyn(adUrl);
                                Log.d("AdUtils", "看到我了计数...");
                                if (!TextUtils.isEmpty(vc3dUri)) {
                                    AdUtils.incCounterAsyn(vc3dUri);
                                    Log.d("AdUtils", "焦点图，及三房技术:" + vc3dUri);
                                }
                            }
                        }
                    }

                }


                // A change within 5000 ms of the previous one restarts the schedule, so the next
                // automatic advance is a full 2500 ms away. Automatic advances come every 2500 ms,
                // so they also take this branch. A cancelled Timer cannot schedule again, and a
                // TimerTask cannot be scheduled twice, so both are recreated.
                if (dev < 5000) {
                    mTimer.cancel();
                    mTimer = null;
                    mTimerTask.cancel();
                    mTimerTask = null;
                    mTimer = new Timer();
                    mTimerTask = new MyTimerTask();
                    mTimer.schedule(mTimerTask, 2500, 2500);
                    lastTime = System.currentTimeMillis();


                } else {
                    lastTime = System.currentTimeMillis();
                }

            }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    /**
     * 统计界面显示的广告曝光
     */
    private void setAdVCCount() {
        if (adBeenLists != null && adBeenLists.size() > 0) {

            AdBean adBeanLeft = adBeenLists.get(0);

            if (!TextUtils.isEmpty(adBeanLeft.getPicUrl()) && !isLeftRecommendSpread(adBeanLeft)) {
                if (adBeenLists.get(0) != null) {

                    String vc3dUri = adBeenLists.get(0).getVc3dUri();
                    String toUrl = adBeenLists.get(0).getToUrl();
                    AdUtils.incCounterAsyn(adBeenLists.get(0).getVcUri());
                    if (!TextUtils.isEmpty(vc3dUri)) {
                        AdUtils.incCounterAsyn(vc3dUri);
                    }
                }


            }


        }
        if (adBeenLists != null && adBeenLists.size() == 2) {
            if (adBeenLists.get(1) != null) {

                String vc3dUri = adBeenLists.get(1).getVc3dUri();
                String toUrl = adBeenLists.get(1).getToUrl();
                AdUtils.incCounterAsyn(adBeenLists.get(1).getVcUri());
                if (!TextUtils.isEmpty(vc3dUri)) {
                    AdUtils.incCounterAsyn(vc3dUri);
                }
            }
        }

    }

    /**
     * 左边按钮是否是显示自己的推广
     *
     * @param adBean
     * @return true 左边显示自己的推广
     */
    private boolean isLeftRecommendSpread(AdBean adBean) {
        boolean isLeftRecommendSpread = false;

        if (adBean != null && !TextUtils.isEmpty(adBean.getPicUrl())) {
            if (TextUtils.isEmpty(adBean.getCcUri())
                    && TextUtils.isEmpty(adBean.getToUrl())
                    && TextUtils.isEmpty(adBean.getVcUri())) {
                isLeftRecommendSpread = true;
            } else {
                isLeftRecommendSpread = false;
            }
        }
        return isLeftRecommendSpread;
    }

    @Override
    protected void init() {
        // The city name is recorded before any request so that onResume can detect a city change
        // by comparing names.
        carBrandProgress.setVisibility(View.VISIBLE);
        lastCityName = SelectedConfig.getCurCity(getActivity()).getName();
        // getBannerData must run first: it creates mBannerDatas, mHotBrands and the timer, which
        // the brand-list success path and the banner replies rely on.
        getBannerData();
        getBrandLists();

        isCarlibTab = FindCarMainFragment.isCarlibTab;

        // Installs a static listener on MainTabActivity that simply redraws the brand list when
        // that activity reports an update.
        MainTabActivity.updateListener = new MainTabActivity.DiscountDateUpdateListener() {
            @Override
            public void update() {
                if (brandListAdapter != null) {
                    brandListAdapter.notifyDataSetChanged();
                }

            }
        };
    }

    /**
     * The timer and its task are created in getBannerData, first scheduled in cacheListenerAd,
     * replaced in onPageSelected and cancelled in onDestroy.
     */
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    /**
     * Receives message 0x101 from MyTimerTask and turns the pager on the UI thread.
     */
    private Handler mViewPagerHandler;
    /**
     * Banner items for the current city; cleared and refilled in place by the ad listeners and
     * read by the pager callbacks and the indicator builder.
     */
    private LinkedList<BannerData> mBannerDatas;
    private ViewPager viewPager;
    private SubjectOneViewPagerAdapter bannerAdapter;
    private List<HotBrand> mHotBrands;
    /**
     * Banner count from the previous reply; when a new reply has a different count, mCurrentIndex
     * is reset to 120.
     */
    private int lastSize;
    private LinearLayout viewPagerInp;
    /**
     * Time of the last page change, in ms since the epoch, compared with the clock in
     * onPageSelected.
     */
    private long lastTime;

    /**
     * viewPager的置的索引值
     **/
    private int mCurrentIndex = 120;
    /**
     * 之前的城市
     */
    private String lastCityName;

    /**
     * Sets up empty containers and the rotation machinery but does not start the timer;
     * cacheListenerAd schedules it once more than one banner has arrived.
     */
    private void getBannerData() {
        mBannerDatas = new LinkedList<BannerData>();
        mHotBrands = new ArrayList<HotBrand>();

        //自动切换handler
        mViewPagerHandler = new Handler() {
            // Each 0x101 message, with more than one banner, moves the pager to mCurrentIndex and
            // then increments the field; onPageSelected then overwrites mCurrentIndex with the
            // selected position.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("MyTimerTask", "mBannerDatassize:" + mBannerDatas.size());
                if (msg.what == 0x101 && mBannerDatas.size() > 1) {
                    viewPager.setCurrentItem(mCurrentIndex++);
                }
            }
        };
        //定时器和定时器任务
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
    }

    /**
     * True between onResume and onPause; exposure counting is skipped while it is false.
     */
    private boolean isInThisPage = true;
    /**
     * False while the brand list is scrolled past defaultY; updated from the scroll callbacks and
     * in onResume.
     */
    private boolean isNeednumeration = true;


    /**
     * 加载banner图
     * 缓存优先
     */
    private void requestBannerData() {


        String url = HttpURLs.BANNER_DATA + "?rid=" + SelectedConfig.getCurCity(mContext).getId() + "&v=" + Env.versionName;
        Log.d("HttpURLs.BANNER_DATA:", url + "----------------------------------------");

        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                cacheListener.onFailure();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new org.json.JSONObject(pcResponse.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheListener.onFailure();
                }
                if (jsonObject != null) {
                    cacheListener.onSuccess(jsonObject);
                } else {
                    cacheListener.onFailure();
                }

            }
        }, HttpManager.RequestType.CACHE_FIRST, url);
    }

    /**
     * 加载banner图
     * 网络请求优先
     */
    private void requestBannerDataForResume() {

        String url = HttpURLs.BANNER_DATA + "?rid=" + SelectedConfig.getCurCity(mContext).getId();
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                cacheListenerResume.onFailure();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new org.json.JSONObject(pcResponse.getResponse());

                } catch (Exception e) {
                    e.printStackTrace();
                    cacheListenerResume.onFailure();
                }
                if (jsonObject != null) {
                    cacheListenerResume.onSuccess(jsonObject);
                } else {
                    cacheListenerResume.onFailure();
                }

            }
        }, HttpManager.RequestType.NETWORK_FIRST, url);
    }

    /**
     * 加载banner图(限时)
     * 网络请求优先
     */
    private void requestBannerDataForTime() {

        String url = HttpURLs.HOME_AD + "?rid=" + SelectedConfig.getCurCity(mContext).getId();
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                cacheListenerAd.onFailure();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new org.json.JSONObject(pcResponse.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheListenerAd.onFailure();
                }
                if (jsonObject != null) {
                    cacheListenerAd.onSuccess(jsonObject);
                } else {
                    cacheListenerAd.onFailure();
                }
            }
        }, HttpManager.RequestType.NETWORK_FIRST, url);
    }

    /**
     * 加载banner图(限时)
     * 网络请求优先
     */
    private void requestBannerDataForTimeResume() {

        String url = HttpURLs.HOME_AD + "?rid=" + SelectedConfig.getCurCity(mContext).getId();
        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public void onFailure(int i, Exception e) {
                cacheListenerAdResume.onFailure();
            }

            @Override
            public Object doInBackground(HttpManager.PCResponse pcResponse) {
                return null;
            }

            @Override
            public void onResponse(Object o, HttpManager.PCResponse pcResponse) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new org.json.JSONObject(pcResponse.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                    cacheListenerAdResume.onFailure();
                }
                if (jsonObject != null) {
                    cacheListenerAdResume.onSuccess(jsonObject);
                } else {
                    cacheListenerAdResume.onFailure();
                }
            }
        }, HttpManager.RequestType.NETWORK_FIRST, url);
    }

    //广告位
    private ArrayList<AdBean> adBeenLists = new ArrayList<>();
    /**
     * Approximate pixel offset of the brand list from the last scroll callback, reused in onResume
     * to set the exposure gate.
     */
    private int scrollY = 0;
    private int defaultY = 0;

    //===========================================================
    //缓存相关

    /**
     * 车型库缓存
     */
    private boolean isCacheLoad = true;
    private boolean unCreateLoad = false;
    /**
     * JSON array of five hot brands, each with id, logo and name, parsed when no hot-brand data
     * could be loaded.
     */
    private String defaultHotData = "[{\n" +
            "      " + "      \t\"id\": 2,\n" +
            "      \t\"logo\": \"http://img0.brandlogo.example/1208/06/2064824_49-Dazhong.jpg\",\n" +
            "      \t\"name\": \"大众\"\n" +
            "      },\n" +
            "      {\n" +
            "      \t\"id\": 10,\n" +
            "      \t\"logo\": \"http://img0.brandlogo.example/1208/06/2065071_62-Fengtian.jpg\",\n" +
            "      \t\"name\": \"丰田\"\n" +
            "      \n" +
            "      },\n" +
            "      {\n" +
            "      \t\"id\": 3,\n" +
            "      \t\"logo\": \"http://img0.brandlogo.example/1208/06/2064537_15-Honda.jpg\",\n" +
            "      \t\"name\": \"本田\"\n" +
            "      },\n" +
            "      {\n" +
            "      \t\"id\": 21,\n" +
            "      \t\"logo\": \"http://img0.brandlogo.example/1208/06/2064925_58-Ford.jpg\",\n" +
            "      \t\"name\": \"福特\"\n" +
            "      },\n" +
            "      {\n" +
            "      \t\"id\": 7,\n" +
            "      \t\"logo\": \"http://img0.brandlogo.example/1208/06/2064597_25-Buick.jpg\",\n" +
            "      \t\"name\": \"别克\"\n" +
            "      }]";

    /**
     * 无网络或无缓存时使用默认热门品牌
     */
    private void initHotDataNoWifi() {
        List<HotBrand> hotBrands = new Gson().fromJson(defaultHotData, new TypeToken<List<HotBrand>>() {
        }.getType());
        mHotBrands.clear();
        mHotBrands.addAll(hotBrands);
        if (brandListAdapter != null) {
            brandListAdapter.notifyDataSetChanged();
        }
    }

    //统一回调
    public interface OnLoadListener {
        void onSuccess(JSONObject resopnse);

        void onFailure(Exception e);
    }

    //统一回调
    public interface OnLoadCacheListener {
        void onSuccess(JSONObject response);

        void onFailure();
    }

    /**
     * Handles the cache-first reply: hot brands from the "brand" array are appended to mHotBrands,
     * while a null body or a failure hides the banner and falls back to the built-in list.
     */
    private OnLoadCacheListener cacheListener = new OnLoadCacheListener() {
        @Override
        public void onSuccess(JSONObject response) {
            isCacheLoad = false;
            try {
                if (response == null) {
                    banner.setVisibility(View.GONE);
                    initHotDataNoWifi();

                } else {
                    // optJSONArray returns null when the key is absent, in which case the hot
                    // brands are left as they were.
                    JSONArray brandArray = response.optJSONArray("brand");
                    if (brandArray != null) {
                        for (int i = 0; i < brandArray.length(); i++) {
                            Gson gson = new Gson();
                            HotBrand data = gson.fromJson(brandArray.get(i).toString(), new TypeToken<HotBrand>() {

                            }.getType());
                            mHotBrands.add(data);
                        }

                        if (brandListAdapter != null) {

                            brandListAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure() {
            banner.setVisibility(View.GONE);
            initHotDataNoWifi();
            unCreateLoad = false;
        }
    };

    private OnLoadCacheListener cacheListenerResume = new OnLoadCacheListener() {
        @Override
        public void onSuccess(JSONObject response) {
            isCacheLoad = false;
            try {
                //解析Banner图数据
                mBannerDatas.clear();
                JSONArray array = response.getJSONArray("banner");
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = new Gson();
                    BannerData data = gson.fromJson(array.get(i).toString(), new TypeToken<BannerData>() {

                    }.getType());

                    mBannerDatas.add(data);
                }
                if (adBeenLists != null) {
                    adBeenLists.clear();
                }

                JSONArray adArray = response.optJSONArray("ad");
                if (adArray != null) {
                    for (int j = 0; j < adArray.length(); j++) {
                        Gson gson = new Gson();
                        AdBean data = gson.fromJson(adArray.get(j).toString(), new TypeToken<AdBean>() {

                        }.getType());

                        adBeenLists.add(data);

                    }

                }
                if (brandListAdapter != null) {
                    if (adBeenLists != null && adBeenLists.size() == 0) {
                    }

                    if (isInThisPage) {
                        setAdVCCount();
                    }
                    brandListAdapter.setAdBeenLists(adBeenLists);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            int size = mBannerDatas.size();
            if (size > 0) {
                if (banner.getVisibility() == View.GONE) {
                    banner.setVisibility(View.VISIBLE);
                }
                bannerAdapter = new SubjectOneViewPagerAdapter(mBannerDatas, getActivity());
                viewPager.setAdapter(bannerAdapter);
                bannerAdapter.notifyDataSetChanged();
                if (size > 0) {
                    if (lastSize != size) {
                        mCurrentIndex = 120;
                    }
                    if (size > 1) {
                        addView2ViewGroup(mBannerDatas.size());
                    } else {
                        viewPagerInp.removeAllViews();
                    }
                    viewPager.setCurrentItem(mCurrentIndex);
                }
            } else {
                banner.setVisibility(View.GONE);
            }

            lastSize = size;

            unCreateLoad = false;


        }

        @Override
        public void onFailure() {
            banner.setVisibility(View.GONE);
            initHotDataNoWifi();
            unCreateLoad = false;

        }
    };
    //==============广告车界面==============
    private boolean isCacheLoadAd = true;
    private boolean unCreateLoadAd = false;
    /**
     * Handles the first network reply for banners and ads. Both lists are rebuilt, exposure is
     * counted if the page is visible, and the ads are handed to the brand adapter. A new pager
     * adapter is installed, and with more than one banner the timer starts (2500 ms delay and
     * period) and the dots are built.
     */
    private OnLoadCacheListener cacheListenerAd = new OnLoadCacheListener() {
        @Override
        public void onSuccess(JSONObject response) {
            isCacheLoadAd = false;
            try {
                //解析Banner图数据
                mBannerDatas.clear();
                // getJSONArray throws when "banner" is missing; the catch then skips the ad
                // parsing, and the already cleared banner list makes the code below hide the
                // banner.
                JSONArray array = response.getJSONArray("banner");
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = new Gson();
                    BannerData data = gson.fromJson(array.get(i).toString(), new TypeToken<BannerData>() {

                    }.getType());

                    mBannerDatas.add(data);
                }
                if (adBeenLists != null) {
                    adBeenLists.clear();
                }

                JSONArray adArray = response.optJSONArray("ad");
                if (adArray != null) {
                    for (int j = 0; j < adArray.length(); j++) {
                        Gson gson = new Gson();
                        AdBean data = gson.fromJson(adArray.get(j).toString(), new TypeToken<AdBean>() {

                        }.getType());

                        adBeenLists.add(data);

                    }

                }
                if (brandListAdapter != null) {
                    if (adBeenLists.size() == 0) {
                    }
                    if (isInThisPage) {
                        setAdVCCount();
                    }
                    brandListAdapter.setAdBeenLists(adBeenLists);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // lastSize is recorded here so that a later reload after a city change can tell
            // whether the banner count changed.
            int size = mBannerDatas.size();
            lastSize = size;

            if (size > 0) {
                bannerAdapter = new SubjectOneViewPagerAdapter(mBannerDatas, getActivity());
                viewPager.setAdapter(bannerAdapter);

                if (banner.getVisibility() == View.GONE) {
                    banner.setVisibility(View.VISIBLE);

                }

                // The timer, the dots and the initial position are needed only when there is
                // something to rotate; a single banner stays still.
                if (size > 1) {
                    mTimer.schedule(mTimerTask, 2500, 2500);
                    lastTime = System.currentTimeMillis();
                    addView2ViewGroup(mBannerDatas.size());
                    viewPager.setCurrentItem(mCurrentIndex);
                }

            } else {
                banner.setVisibility(View.GONE);
            }

            unCreateLoad = false;

        }

        // A failed request only hides the banner; hot brands and ad data are left untouched.
        @Override
        public void onFailure() {
            banner.setVisibility(View.GONE);
            unCreateLoadAd = false;
        }
    };
    //==============广告车界面END==============

    //===========城市切换后重新加载==========================
    private boolean isCacheLoadAdResume = true;
    private boolean unCreateLoadAdResume = false;

    /**
     * Handles the reload after a city change. It parses banners and ads like cacheListenerAd, but
     * keeps the pager position when the banner count is unchanged, clears the dots for a single
     * banner, and leaves the existing timer schedule as it is. It ends by rereading the brand list
     * so that a fresh adapter gets the new ads.
     */
    private OnLoadCacheListener cacheListenerAdResume = new OnLoadCacheListener() {
        @Override
        public void onSuccess(JSONObject response) {
            isCacheLoadAdResume = false;
            try {
                //解析Banner图数据
                mBannerDatas.clear();
                JSONArray array = response.getJSONArray("banner");
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = new Gson();
                    BannerData data = gson.fromJson(array.get(i).toString(), new TypeToken<BannerData>() {

                    }.getType());

                    mBannerDatas.add(data);
                }
                if (adBeenLists != null) {
                    adBeenLists.clear();
                }

                JSONArray adArray = response.optJSONArray("ad");
                if (adArray != null) {
                    for (int j = 0; j < adArray.length(); j++) {
                        Gson gson = new Gson();
                        AdBean data = gson.fromJson(adArray.get(j).toString(), new TypeToken<AdBean>() {

                        }.getType());

                        adBeenLists.add(data);

                    }

                }
                Log.d("xsd", "adBeenLists.size():" + adBeenLists.size());

                if (brandListAdapter != null) {
                    if (isInThisPage) {
                        setAdVCCount();
                    }
                    brandListAdapter.setAdBeenLists(adBeenLists);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            int size = mBannerDatas.size();
            if (size > 0) {
                if (banner.getVisibility() == View.GONE) {
                    banner.setVisibility(View.VISIBLE);
                }
                bannerAdapter = new SubjectOneViewPagerAdapter(mBannerDatas, getActivity());
                viewPager.setAdapter(bannerAdapter);
                bannerAdapter.notifyDataSetChanged();
                if (size > 0) {
                    // Keeping mCurrentIndex when the count is the same leaves the viewer on the
                    // banner at the same slot; a different count would shift the modulo mapping,
                    // so it restarts at 120.
                    if (lastSize != size) {
                        mCurrentIndex = 120;
                    }
                    if (size > 1) {
                        addView2ViewGroup(mBannerDatas.size());
                    } else {
                        viewPagerInp.removeAllViews();
                    }
                    viewPager.setCurrentItem(mCurrentIndex);
                }
            } else {
                banner.setVisibility(View.GONE);
            }

            lastSize = size;

            unCreateLoad = false;

            // Reads the brand file again and builds a new brand adapter that receives the current
            // adBeenLists.
            getBrandListsForAd();

        }

        @Override
        public void onFailure() {
            Log.d("xsd", "出错!");
            banner.setVisibility(View.GONE);
            unCreateLoadAdResume = false;
        }
    };
    //===========城市切换后重新加载END==========================

    /**
     * 监听
     */
    AdapterView.OnItemClickListener carSerialItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            excuteCarSerialItemClick(parent, view, position, id);
        }
    };

    /**
     * Subtracts the header rows so that the position refers to the adapter's data
     * (getHeaderViewsCount is never negative, so the subtraction always happens). A tap on the
     * header clamps to 0, which excuteBrandItemClick treats as the hot-brand row.
     */
    AdapterView.OnItemClickListener brandItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (brandListView.getHeaderViewsCount() > -1) {
                position -= brandListView.getHeaderViewsCount();
            }
            if (position < 0) {
                position = 0;
            }
            excuteBrandItemClick(parent, view, position, id);
        }
    };

    /**
     * 确定车系和车型的点击
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        // Dispatches every button and shortcut by view id; branches that open screens do not
        // change the layer state.
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The in-sale and stopped buttons refetch only when switching from the other button,
            // and both send the same request, so the list contents depend only on inSaleType in
            // getCarSerials.
            if (viewId == R.id.in_sale) {
                inSaleType = true;
                if (currViewId != R.id.in_sale) {
                    String carSerialUrl = HttpURLs.car_serial_list + "brandId="
                            + brandId + "&type=1";
                    carSerialProgress.setVisibility(View.VISIBLE);
                    getCarSerials(carSerialUrl, inSaleType, false);
                }
                currViewId = viewId;
            } else if (viewId == R.id.stop_sale) {
                inSaleType = false;
                if (currViewId != R.id.stop_sale) {
                    String carSerialUrl = HttpURLs.car_serial_list + "brandId="
                            + brandId + "&type=1";
                    carSerialProgress.setVisibility(View.VISIBLE);
                    getCarSerials(carSerialUrl, inSaleType, false);
                }
                currViewId = viewId;
            } else if (viewId == R.id.actionLeftIV) {
                Mofang.onEvent(mActivity, "search", "车型库页");
                IntentUtils.startActivity(mActivity, SearchCarActivity.class, null);
            } else if (viewId == R.id.actionRightIV) {
                IntentUtils.startActivity(mActivity, CityLocationActivity.class, null);
            } else if (viewId == R.id.carmodel_exception) {
                carModelProgress.setVisibility(View.VISIBLE);
                getCarModel(carModelUrl, true);
            } else if (viewId == R.id.carserial_exception) {
                carSerialProgress.setVisibility(View.VISIBLE);
                getCarSerials(carSerialUrl, inSaleType, true);
            } else if (viewId == R.id.car_mode_mark) {
                if (carModelSlidingLayer != null
                        && carModelSlidingLayer.isOpened()) {
                    carModelSlidingLayer.closeLayer(true);
                }
                carModeMark.setVisibility(View.GONE);
            }
            else if (viewId == R.id.my_favorite_ll) {
                Intent intent = new Intent();
                intent.setClass(mActivity, MycarlibActivity.class);
                intent.putExtra("needMark", true);
                startActivity(intent);
            }
            else if (viewId == R.id.sales_list_ll) {
                IntentUtils.startActivity(mActivity, HotSaleActivity.class, null);


            } else if (viewId == R.id.nearby_dealert_ll) {
                IntentUtils.startActivity(mActivity, NearbyDealertActivity.class, null);
            } else if (viewId == R.id.group_ll) {
                Bundle bundle = new Bundle();
                bundle.putInt("homeIn", 0);
                IntentUtils.startActivity(mActivity, ActivityActivity.class, bundle);
            }

        }
    };

    /**
     * 初始化小圆圈
     *
     * @param size 所有图的个数
     */
    private void addView2ViewGroup(int size) {
        //清空所有的View
        viewPagerInp.removeAllViews();
        //自定义LinearLayout.LayoutParams，使这个小圆圈之间带有一定间距
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The left and right margins of 5dp from mParams space the dots apart when each dot is
        // added.
        mParams.leftMargin = DisplayUtils.dip2px(mContext, 5);
        mParams.rightMargin = DisplayUtils.dip2px(mContext, 5);

        for (int i = 0; i < size; i++) {
            ImageView mImageView = new ImageView(mActivity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    DisplayUtils.dip2px(mContext, 7), DisplayUtils.dip2px(mContext, 7));
            layoutParams.width = DisplayUtils.dip2px(mContext, 7);
            layoutParams.height = DisplayUtils.dip2px(mContext, 7);
            mImageView.setLayoutParams(layoutParams);
            if (i != mCurrentIndex % mBannerDatas.size()) {
                mImageView.setBackgroundResource(R.drawable.subjectone_pager_normal);
            } else {
                mImageView.setBackgroundResource(R.drawable.subjectone_pager_selected);
            }
            viewPagerInp.addView(mImageView, mParams);
        }
    }

    /**
     * 获取品牌列表
     */
    protected void getBrandLists() {

        InternalStorageUtils.asynReadInternalFile(mActivity,
                "brand.config", new AsyncResonseHandler() {

                    @Override
                    protected void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            Gson gson = new Gson();
                            Brand brand = gson.fromJson(
                                    content, new TypeToken<Brand>() {
                                    }.getType());
                            List<BrandList> brandList = brand.getSections();
                            brands = new ArrayList<BrandItem>();
                            brandMpas = new LinkedHashMap<String, List<BrandItem>>();
                            int brandListLength = brandList.size();
                            // One slot more than the sections, for the hot-brand key at index 0;
                            // with sections A, B, C the letters are ["热", "A", "B", "C"], matching
                            // the key order of brandMpas.
                            String[] ConstChar = new String[brandListLength + 1];
                            // Must run after brandMpas is created and before the loop, so that the
                            // LinkedHashMap keeps the hot entry first; its placeholder item is not
                            // added to brands.
                            addHotBrandItem();
                            ConstChar[0] = "热";
                            for (int i = 0; i < brandListLength; i++) {
                                List<BrandItem> bandItems = brandList.get(i)
                                        .getBrands();
                                brands.addAll(bandItems);
                                brandMpas.put(brandList.get(i).getIndex(),
                                        bandItems);
                                ConstChar[i + 1] = brandList.get(i).getIndex();
                            }

                            carBrandProgress.setVisibility(View.GONE);
                            brandListAdapter = new CarBrandListAdapters<BrandItem>(
                                    mActivity, brandMpas, brandListView,
                                    mFancyIndexer, ConstChar,
                                    FindCarMainFragment.mViewPager,
                                    130,
                                    10, mHotBrands);

                            brandListAdapter.setHotBrandClick(new CarBrandListAdapters.HotBrandClick() {
                                @Override
                                public void onHotBrandClick(HotBrand brand) {
                                    openCarSerial(brand);
                                }
                            });

                            // Any scroll of the brand list closes an open series layer and
                            // recomputes the offset that gates banner exposure counting.
                            brandListAdapter.setScrollListViewListener(new BasePinnedHeaderAdapter.ScrollListViewListener() {
                                @Override
                                public void onScroll() {
                                    if (carSerialSlidingLayer != null
                                            && carSerialSlidingLayer.isOpened()) {
                                        carSerialSlidingLayer.closeLayer(true);
                                    }

                                    scrollY = getScrollY();

                                    if (defaultY < scrollY) {
                                        isNeednumeration = false;
                                    } else {
                                        isNeednumeration = true;
                                    }


                                }
                            });


                            // The adapter also serves as the list's scroll listener, which is
                            // where the scroll callback above is triggered.
                            brandListView.setOnScrollListener(brandListAdapter);
                            brandListView.setAdapter(brandListAdapter);
                            // The header count is passed after setAdapter so that the adapter can
                            // offset its positions by the header rows.
                            brandListAdapter.setHeaderCout(brandListView.getHeaderViewsCount());
                            handlerData(brandMpas);

                            // Banner requests start only after the brand adapter exists, so the ad
                            // data can be handed to it when the replies arrive.
                            requestBannerData();
                            requestBannerDataForTime();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * 获取品牌列表——（限时）
     */
    protected void getBrandListsForAd() {

        InternalStorageUtils.asynReadInternalFile(mActivity,
                "brand.config", new AsyncResonseHandler() {

                    @Override
                    protected void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            Gson gson = new Gson();
                            Brand brand = gson.fromJson(
                                    content, new TypeToken<Brand>() {
                                    }.getType());
                            List<BrandList> brandList = brand.getSections();
                            brands = new ArrayList<BrandItem>();
                            brandMpas = new LinkedHashMap<String, List<BrandItem>>();
                            int brandListLength = brandList.size();
                            String[] ConstChar = new String[brandListLength + 1];
                            addHotBrandItem();
                            ConstChar[0] = "热";
                            for (int i = 0; i < brandListLength; i++) {
                                List<BrandItem> bandItems = brandList.get(i)
                                        .getBrands();
                                brands.addAll(bandItems);
                                brandMpas.put(brandList.get(i).getIndex(),
                                        bandItems);
                                ConstChar[i + 1] = brandList.get(i).getIndex();
                            }

                            carBrandProgress.setVisibility(View.GONE);
                            brandListAdapter = new CarBrandListAdapters<BrandItem>(
                                    mActivity, brandMpas, brandListView,
                                    mFancyIndexer, ConstChar,
                                    FindCarMainFragment.mViewPager,
                                    130,
                                    10, mHotBrands);

                            brandListAdapter.setAdBeenLists(adBeenLists);
                            brandListAdapter.setHotBrandClick(new CarBrandListAdapters.HotBrandClick() {
                                @Override
                                public void onHotBrandClick(HotBrand brand) {
                                    openCarSerial(brand);


                                }
                            });

                            brandListAdapter.setScrollListViewListener(new BasePinnedHeaderAdapter.ScrollListViewListener() {
                                @Override
                                public void onScroll() {
                                    if (carSerialSlidingLayer != null
                                            && carSerialSlidingLayer.isOpened()) {
                                        carSerialSlidingLayer.closeLayer(true);
                                    }

                                    scrollY = getScrollY();

                                    if (defaultY < scrollY) {
                                        isNeednumeration = false;
                                    } else {
                                        isNeednumeration = true;
                                    }


                                }
                            });


                            brandListView.setOnScrollListener(brandListAdapter);
                            brandListView.setAdapter(brandListAdapter);
                            brandListAdapter.setHeaderCout(brandListView.getHeaderViewsCount());

                            handlerData(brandMpas);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * 获取自定义的scollY的值
     *
     * @return
     */
    public int getScrollY() {
        int scrollY = 0;
        View c = (View) brandListView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = brandListView.getFirstVisiblePosition();
            int top = c.getTop();
            scrollY = -top + firstVisiblePosition * c.getHeight();
        }
        return scrollY;
    }

    /**
     * 加入热门品牌
     */
    private void addHotBrandItem() {
        List<BrandItem> bandItems = new ArrayList<BrandItem>();
        BrandItem item = new BrandItem();
        item.setName("热门品牌");
        bandItems.add(item);
        brandMpas.put("热", bandItems);
    }

    /**
     * 处理数据
     *
     * @param brandMpas
     */
    private void handlerData(LinkedHashMap<String, List<BrandItem>> brandMpas) {
        sections = new ArrayList<String>();
        sectionPositons = new ArrayList<Integer>();
        if (brandMpas != null && brandMpas.size() > 0) {
            for (Map.Entry<String, List<BrandItem>> entry : brandMpas.entrySet()) {
                sections.add(entry.getKey());
            }
            int position = 0;
            if (sections != null && sections.size() > 0) {
                alphabetPositionMap = new HashMap<String, Integer>();
                int sectionSize = sections.size();
                for (int i = 0; i < sectionSize; i++) {
                    alphabetPositionMap.put(sections.get(i), position);
                    sectionPositons.add(position);
                    position += brandMpas.get(sections.get(i)).size();
                }
            }
        }
    }

    private List<Integer> sectionPositons;
    protected List<String> sections;

    /**
     * 车系列表点击执行事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    protected void excuteCarSerialItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
        if (carSerialItems != null && carSerialItems.size() > position) {
            carSerial = carSerialItems.get(position);
            if (carSerial != null) {
                if (brand != null) {
                    brand.setCurrCarserial(carSerial);
                }
                String carSerialId = String.valueOf(carSerial.getId());
                String carSerialName = carSerial.getName();
                JumpUtils.jump2CarseriesActivity(mActivity, carSerialId, carSerialName, carSerial.getPhoto(), carSerial.getKind(), carSerial.getPriceRange());
            }
        }
    }

    /**
     * 品牌列表点击执行事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    protected void excuteBrandItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
        if (brands != null && position < brands.size() + 1) {
            if (position > 0) {
                brand = brands.get(position - 1);
            }
            if (brand != null) {
                String name = brand.getName();
                if (name != null && name.equals(mActivity.getString(R.string.hot_sale))) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, HotSaleActivity.class);
                    startActivity(intent);
                } else if (name != null
                        && name.equals(mActivity.getString(R.string.my_carlib))) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MycarlibActivity.class);
                    intent.putExtra("needMark", true);
                    startActivity(intent);
                    Mofang.onEvent(mActivity, "favorite", "车型库页");
                } else if (name != null
                        && name.equals(mActivity.getString(R.string.all_brand))) {
                    // The chosen brand is posted on the shared bus before the hosting activity is
                    // finished.
                    if (brand != null) {
                        BusProvider.getEventBusInstance().post(brand);
                    }
                    mActivity.finish();
                } else {
                    brandListAdapter.setSelectedPosition(position);
                    brandListAdapter.notifyDataSetInvalidated();
                    if (!carSerialSlidingLayer.isOpened()) {
                        carSerialSlidingLayer.openLayer(true);
                        Env.carSerialLayerOpend = true;
                    }
                    // brandId and carSerialUrl are stored in fields so that the sale buttons and
                    // the retry overlay can repeat the request for this brand.
                    brandId = String.valueOf(brand.getId());
                    carSerialUrl = HttpURLs.car_serial_list + "brandId="
                            + brandId + "&type=1";
                    // Clearing the old map and reattaching the adapter empties the visible series
                    // list before the new reply arrives.
                    if (carSerialMaps != null && carSerialsListAdapter != null) {
                        carSerialMaps.clear();
                        carSerialsListAdapter.setCarSerialList(carSerialMaps);
                        carSerialListview.setAdapter(carSerialsListAdapter);
                    }
                    // A blank white overlay covers the layer while loading; getCarSerials hides it
                    // on data or turns it into an empty or reload state.
                    setWhiteMaskShow(this.carSerialExcepitonView);
                    inSale_btn.setChecked(true);
                    inSaleType = true;
                    currViewId = inSale_btn.getId();
                    carSerialProgress.setVisibility(View.VISIBLE);
                    getCarSerials(carSerialUrl, inSaleType, false);

                }

            }
        }
    }

    /**
     * Opens the series layer for a hot brand the same way as a normal brand tap, except that no
     * brand row is highlighted and the brandId field is not updated.
     */
    private void openCarSerial(HotBrand brand) {
        if (!carSerialSlidingLayer.isOpened()) {
            carSerialSlidingLayer.openLayer(true);
            Env.carSerialLayerOpend = true;
        }
        int hotBrandId = brand.getId();
        carSerialUrl = HttpURLs.car_serial_list + "brandId="
                + hotBrandId + "&type=1";
        if (carSerialMaps != null && carSerialsListAdapter != null) {
            carSerialMaps.clear();
            carSerialsListAdapter.setCarSerialList(carSerialMaps);
            carSerialListview.setAdapter(carSerialsListAdapter);
        }
        setWhiteMaskShow(this.carSerialExcepitonView);
        inSale_btn.setChecked(true);
        inSaleType = true;
        currViewId = inSale_btn.getId();
        carSerialProgress.setVisibility(View.VISIBLE);
        getCarSerials(carSerialUrl, inSaleType, false);

    }

    /**
     * 获取车系列表
     *
     * @param carSerialUrl
     * @param isInsale
     * @param isClickExcetionView
     */
    protected void getCarSerials(String carSerialUrl, final boolean isInsale,
                                 final boolean isClickExcetionView) {
        OkHttpUtils.getGson(carSerialUrl, true, new GsonHttpHandler<CarserialList>(
                CarserialList.class) {

            @Override
            public void onSuccess(CarserialList carserial) {
                if (carserial != null) {
                    carSerialProgress.setVisibility(View.INVISIBLE);
                    carSerialItems = new ArrayList<CarserialList.CarSerialItem>();
                    List<CarserialList.CarserialSection> manufacturers = carserial.getManufacturers();
                    if (manufacturers != null) {
                        carSerialMaps = new LinkedHashMap<String, List<CarserialList.CarSerialItem>>();
                        List<CarserialList.CarSerialItem> serials = null;
                        List<CarserialList.CarSerialItem> saleSerials = null;
                        int len = manufacturers.size();
                        if (len > 0) {
                            Log.v("ly", "Name： " + manufacturers.get(0).getName());
                        }

                        for (int i = 0; i < len; i++) {
                            // Reset for every manufacturer, so a manufacturer without series adds
                            // nothing to either collection.
                            saleSerials = null;
                            serials = manufacturers.get(i).getSerials();
                            if (serials != null && serials.size() > 0) {
                                int size = serials.size();
                                saleSerials = new ArrayList<CarserialList.CarSerialItem>();
                                for (int j = 0; j < size; j++) {
                                    CarserialList.CarSerialItem carSerialItem = serials
                                            .get(j);
                                    int status = carSerialItem.getSellStatus();
                                    // In-sale mode keeps series with sellStatus 3 or 4, and
                                    // stopped mode keeps all others. For statuses [3, 1, 4],
                                    // in-sale keeps the first and third, and stopped keeps the
                                    // second.
                                    if (isInsale) {
                                        if (status == 3
                                                || status == 4) {
                                            saleSerials.add(carSerialItem);
                                        }
                                    } else {
                                        if (status != 3
                                                && status != 4) {
                                            saleSerials.add(carSerialItem);
                                        }
                                    }
                                }
                            }
                            if (saleSerials != null) {
                                carSerialItems.addAll(saleSerials);
                            }

                            // Only manufacturers with at least one matching series get a section,
                            // so the pinned list shows no empty headers.
                            if (saleSerials != null && !saleSerials.isEmpty()) {
                                carSerialMaps.put(
                                        manufacturers.get(i).getName(),
                                        saleSerials);
                            }
                        }
                    }
                    if (carSerialItems != null && !carSerialItems.isEmpty()) {
                        // Data is present, so the loading overlay set by setWhiteMaskShow is
                        // removed before the adapter is attached.
                        carSerialExcepitonView.setEnableVisibile(false);
                        carSerialsListAdapter = new CarSerialsAdapter<CarserialList.CarSerialItem>(
                                mActivity, carSerialMaps);
                        carSerialsListAdapter.setIsCarlibTab(isCarlibTab);
                        carSerialsListAdapter.setIsInSale(inSaleType);
                        carSerialListview.setOnScrollListener(carSerialsListAdapter);
                        carSerialListview.setAdapter(carSerialsListAdapter);
                    } else {
                        if (isInsale) {
                            carSerialExcepitonView
                                    .setExcepitonIV(R.drawable.app_excepiton_img_4_carlib);
                            carSerialExcepitonView
                                    .setCustomHit(getResources().getString(R.string.hit_brought_up_by_tuhao));
                        } else {
                            carSerialExcepitonView
                                    .setExcepitonIV(R.drawable.app_excepiton_img);
                            carSerialExcepitonView.setNoDataDefaultHit();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isClickExcetionView) {
                    ToastUtils.showLoadFailure(mActivity);
                }
                carSerialProgress.setVisibility(View.GONE);
                setExcepitonShow(carSerialExcepitonView);
            }
        });
    }

    /**
     * 设置加载失败的的自定义视图
     */
    protected void setExcepitonShow(CustomException customException) {
        if (customException != null) {
            customException.setEnableVisibile(true);
            customException.setExcepitonIV(R.drawable.app_excepiton_img);
            //fragment未附加时无法取资源
            if (this.isAdded()) {
                customException.setExcepitonHitTV(getResources()
                        .getString(R.string.hit_reload));
            } else {
                customException.setExcepitonHitTV("加载失败,点击尝试重新加载.");
            }
            customException.getExcepitonHitTV().setVisibility(View.VISIBLE);
            customException.getExceptionIV().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置自定义view当前的状态为带白的背景
     * 或者说并没有数据
     */
    protected void setWhiteMaskShow(CustomException customException) {
        if (customException != null) {
            customException.setEnableVisibile(true);
            customException.getExcepitonHitTV().setVisibility(View.GONE);
            customException.getExceptionIV().setVisibility(View.GONE);
        }
    }

    protected void getCarModel(String params, boolean isClickExceptionView) {


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops exposure counting while the fragment is not in the foreground.
        isInThisPage = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInThisPage = true;
        // Recomputes the exposure gate from the offset stored at the last scroll, because no
        // scroll callback fires while returning to the page.
        if (defaultY < scrollY) {
            isNeednumeration = false;
        } else {
            isNeednumeration = true;
        }
        // lastCityName is set in init; a different current city reloads banners and ads, and that
        // reload also rebuilds the brand list.
        if (!lastCityName.equals(SelectedConfig.getCurCity(getActivity()).getName())) {
            lastCityName = SelectedConfig.getCurCity(getActivity()).getName();
            requestBannerDataForTimeResume();
        }
        //回来的时候，是否显示红点
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CarlibUtils.isNeedRedPoint())
                    iv_carlib_count.setVisibility(View.VISIBLE);
            else
                iv_carlib_count.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    protected String setRequestTag() {
        return this.getClass().getSimpleName();
    }

    public void onEvent(Object obg) {
        if (obg != null) {
            if (carSerialSlidingLayer.isOpened()) {
            }
        }
    }

    @Override
    public void onDestroy() {

        // Cancelling the timer stops further ticks, and clearing the handler drops any tick
        // already queued, so no page change runs after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mViewPagerHandler != null) {
            mViewPagerHandler.removeCallbacksAndMessages(null);
        }
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the Timer's background thread and only sends message 0x101, because the pager must
     * be changed on the UI thread. An instance can be scheduled only once, which is why
     * onPageSelected creates a new one on each restart.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mViewPagerHandler.sendEmptyMessage(0x101);
            Log.d("MyTimerTask", "MyTimerTask-0--------------");
        }

    }

}
