/*
 * A discount-listing screen that loads pages of car models with dealer discounts for the current
 * city, shows them in a pull-to-refresh list, and slides up a dealer sub-page for one model.
 * Filters come from the fragment arguments, a BrandItem event from the car selector, the city kept
 * by SelectedConfig, and a sort popup; getUrl turns these fields into the request, and
 * loadDiscoutListData and loadMore fill the shared discountList that both adapters read. Each
 * model row and each dealer row works out total, down payment and monthly payment from its
 * discounted price. The per-position expand maps, pageNum and the EventBus registration are state
 * shared across callbacks, so the order of calls matters.
 */
package cn.com.drabevan.android.browser.module.discount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.bean.ModelBean;
import cn.com.drabevan.android.browser.bean.discount.CarType;
import cn.com.drabevan.android.browser.bean.discount.Dealer;
import cn.com.drabevan.android.browser.bean.discount.DiscountList;
import cn.com.drabevan.android.browser.common.CalcHelper;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarSelectorActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.module.tootls.InsuranceCalcActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AppUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on BaseFragment calling loadViewLayout, findViewById, setListener and init; findViewById
 * must run before setListener, because the sort TextViews get their click handlers only after
 * initPopupWindow has assigned them.
 */
public class DiscountFragment15 extends BaseFragment {
    private RelativeLayout customHeader;
    private TextView action_left_tv;
    private TextView action_title_tv;
    private TextView action_right_tv;
    private PullListView listView;
    private LinearLayout secondlevelPage;//二级页面
    private TextView secondlevelPageTitle;
    private CustomException exceptionView;
    private ProgressBar app_progressbar;
    private ListView secondlevelListView;
    private ImageView closeBtn;
    private RelativeLayout ll_top_condition;
    private LinearLayout ll_popuwindow_show;
    private RelativeLayout re_all_brand;//不限品牌
    private TextView tv_default_sort, tv_downmax_sort, tv_pricemin_sort, tv_new_sort, lastPwTv;
    /**
     * Built once in initPopupWindow and reused; its dismiss listener is what resets
     * isPopuwindowOpen after an outside touch.
     */
    private PopupWindow mPopupWindow = null;
    private DiscountList discountList;//报价列表的对象

    /**
     * Next page to request: getUrl sends it as pageNo, a full reload resets it to 1, and each
     * successful response moves it up by one.
     */
    private int pageNum = 1;
    /**
     * Keyed by adapter position, not by model, so a recycled row view takes the expanded or
     * collapsed state of the position it now shows.
     */
    private Map<Integer, Boolean> isShowMainDetail = new HashMap<>();// 保存价格按钮的点击记录
    /**
     * The same per-position state for the dealer sub-list; closeBtn clears it so each dealer page
     * opens with all rows collapsed.
     */
    private Map<Integer, Boolean> isShowChildDetail = new HashMap<>();

    /**
     * 区分全品牌和不限品牌
     */
    private boolean isAllBrand = true;
    /**
     * 品牌id
     */
    private String mfId = null;
    /**
     * 车系id
     */
    private String sgId = null;
    /**
     * 车型id
     */
    private String modelId = null;
    /**
     * 车系图
     */
    private String sgPhoto = null;

    //判断优惠内页从哪个页面进入
    private int fromType = DISCOUNT_PAGE;
    /**
     * Lets onResume skip the city comparison on its first call, while lastCityCode is still null.
     */
    private boolean isFirstIn = true;
    /**
     * City id seen on the last onResume; a different id on a later resume triggers a full reload.
     */
    private String lastCityCode;

    /**
     * Orange icons mark the selected sort item and white icons mark the others; the drawables
     * array below also holds them so destoryDrawble can detach them.
     */
    private Drawable oranDefault, oranDown, oranPrice, oranNew, whiteDefault, whiteDown, whitePrice, whiteNew;
    DecimalFormat df = new DecimalFormat("0.00");
    private String seriesName = "";//车系名称
    /**
     * Filled by initDrawbles with eight entries, the four orange icons followed by the four white
     * ones.
     */
    private Drawable[] drawables;

    //从优惠页面进入
    public static final int DISCOUNT_PAGE = 0;
    //从车系页面进入
    public static final int DISCOUNT_SERIALS_PAGE = 1;

    //所有的排序状态
    private int[] types = {0, 1, 2, 3};
    /**
     * Popup index of the sort item currently shown as selected; it starts at 0, matching lastPwTv
     * starting on the default-sort item.
     */
    private int lastType = types[0];
    private int sort = 3; //排序方式 综合排序3，降幅最大0，价格最低1，最新发布2
    /**
     * Tracks whether the sort popup is showing, so one tap on ll_popuwindow_show opens it and the
     * next tap closes it.
     */
    private boolean isPopuwindowOpen = false;

    /**
     * Packs the entry source and the filters into the argument Bundle under the keys that onCreate
     * reads back; a null series or model id simply leaves that filter out of the request.
     */
    public static DiscountFragment15 newInstance(int from, String seriesId, String modelId, String seriesName) {
        DiscountFragment15 newFragment = new DiscountFragment15();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        bundle.putString("seriesId", seriesId);
        bundle.putString("modelId", modelId);
        bundle.putString("seriesName", seriesName);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments the defaults stay: the discount-page source and no series or
        // model filter.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromType = bundle.getInt("from");
            sgId = (String) getArguments().get("seriesId");
            modelId = (String) getArguments().get("modelId");
            seriesName = (String) getArguments().get("seriesName");
        }
        // DecimalFormat.setRoundingMode exists only from API 9, so older devices keep the format's
        // default rounding; with HALF_UP, 12.345 prints as 12.35 where the default HALF_EVEN would
        // give 12.34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            df.setRoundingMode(RoundingMode.HALF_UP);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both sources make the same pause call; onResume is where they differ, by passing a
        // different page name.
        switch (fromType) {
            case DISCOUNT_PAGE:
                Mofang.onPause(mActivity);
                break;
            case DISCOUNT_SERIALS_PAGE:
                Mofang.onPause(mActivity);
                break;
        }
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflates only when no view exists yet, so the same view tree is reused if the fragment's
        // view is created again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.discount_main, null);
        }
    }

    @Override
    protected void findViewById() {
        customHeader = findViewById(R.id.customHeader);
        action_left_tv = findViewById(R.id.action_left_tv);
        action_title_tv = findViewById(R.id.action_title_tv);
        action_right_tv = findViewById(R.id.action_right_tv);

        listView = findViewById(R.id.listView);
        exceptionView = findViewById(R.id.exception_view);
        exceptionView.setVisibility(View.GONE);
        secondlevelPage = findViewById(R.id.discount_secondlevel_listview_page);
        secondlevelPageTitle = findViewById(R.id.titleTv);
        app_progressbar = findViewById(R.id.app_progressbar);
        closeBtn = findViewById(R.id.closeBtn);
        secondlevelListView = findViewById(R.id.secondlevelListView);
        ll_popuwindow_show = findViewById(R.id.ll_popuwindow_show);
        ll_top_condition = findViewById(R.id.ll_top_condition);
        re_all_brand = findViewById(R.id.re_all_brand);
        // Both helpers need the inflated layout and the resources to be ready, which is why they
        // run from here, after the views are found.
        initDrawbles();
        initPopupWindow();
    }

    @Override
    protected void setListener() {
        exceptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the list and shows the spinner before retrying; passing true makes a
                // failed retry also show a load-failure toast.
                listView.setVisibility(View.INVISIBLE);
                exceptionView.setVisibility(View.GONE);
                app_progressbar.setVisibility(View.VISIBLE);
                loadDiscoutListData(true, false);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forgets the expanded dealer rows, because the next dealer page may belong to
                // another model with different positions.
                isShowChildDetail.clear();
                // Slides the dealer page from its own position down by its full height over 300
                // ms, the reverse of the slide-in used in the model row's dealer button.
                TranslateAnimation mShowAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
                mShowAction.setDuration(300);
                secondlevelPage.setAnimation(mShowAction);
                secondlevelPage.setVisibility(View.INVISIBLE);

            }
        });


        listView.setPullListener(new PullListView.PullListViewPullListener() {
            @Override
            public void onPullUp() {
                loadMore(false);
            }

            @Override
            public void onPullDown() {
                // Pull-down always restarts at page 1; loadDiscoutListData also sets pageNum to 1
                // before it builds the URL.
                pageNum = 1;
                loadDiscoutListData(false, false);
            }
        });


        ll_popuwindow_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("xsd", "" + isPopuwindowOpen);
                // The dismiss listener clears this flag when the popup closes by an outside touch,
                // so the next tap opens it again rather than trying to hide it.
                if (!isPopuwindowOpen) {
                    showPopdown(ll_top_condition);
                    isPopuwindowOpen = true;
                } else {
                    hidePopWindow();
                    isPopuwindowOpen = false;
                }

            }
        });

        re_all_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers for the BrandItem that the car selector delivers; a second
                // registration throws EventBusException, which is only printed, so repeated taps
                // are harmless, and onResume or onEvent later unregisters.
                try {
                    de.greenrobot.event.EventBus.getDefault().register(DiscountFragment15.this);
                } catch (EventBusException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车型");
                bundle.putInt("mode", 5);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class, bundle);
            }
        });

        tv_default_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup index and request sort differ: index 0 sends sort 3, index 1 sort 0, index
                // 2 sort 1 and index 3 sort 2.
                changePwItemTextColorSelector(v, types[0]);
                sort = 3;
                loadDiscoutListData(false, false);
                hidePopWindow();
            }
        });
        tv_downmax_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwItemTextColorSelector(v, types[1]);
                sort = 0;
                loadDiscoutListData(false, false);
                hidePopWindow();

            }
        });
        tv_pricemin_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwItemTextColorSelector(v, types[2]);
                sort = 1;
                loadDiscoutListData(false, false);
                hidePopWindow();

            }
        });
        tv_new_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwItemTextColorSelector(v, types[3]);
                sort = 2;
                loadDiscoutListData(false, false);
                hidePopWindow();
            }
        });
    }

    @Override
    protected void init() {
        // A fragment opened from a series page is embedded in that page, so its own header with
        // city and model pickers is hidden.
        if (mView != null) {
            if (fromType == DISCOUNT_SERIALS_PAGE) {
                customHeader.setVisibility(View.GONE);
            }
        }
        // The adapter must be attached before the first load, because onSuccess only swaps
        // discountList and calls notifyDataSetChanged.
        listView.setAdapter(adapter);
        // Only this first load asks OkHttpUtils to use its cache; refreshes, filter changes and
        // city changes pass false.
        loadDiscoutListData(false, true);
        action_title_tv.setText("优惠");
        action_left_tv.setCompoundDrawables(null, null, null, null);
        action_left_tv.setText("选择车型");

        action_left_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    de.greenrobot.event.EventBus.getDefault().register(DiscountFragment15.this);
                } catch (EventBusException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择车型");
                bundle.putInt("mode", 5);
                IntentUtils.startActivity(mActivity, CarSelectorActivity.class, bundle);
            }
        });

        // SelectedConfig.getCurCity is read each time, so the label follows whatever city
        // CityLocationActivity last stored.
        action_right_tv.setText(SelectedConfig.getCurCity(mActivity).getName());
        action_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCity();
            }
        });
        action_right_tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != action_right_tv) {
            action_right_tv.setText(SelectedConfig.getCurCity(mActivity).getName());
            action_right_tv.setVisibility(View.VISIBLE);
        }

        // On the first resume lastCityCode is still null, so the equals call only runs once it has
        // been set at the end of an earlier resume.
        if (!isFirstIn) {
            // 判断城市是否更改了
            if (!lastCityCode.equals(SelectedConfig.getCurCity(mActivity).getId())) {
                app_progressbar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                loadDiscoutListData(false, false);
            }
        } else {
            isFirstIn = false;
        }
        // Saved after the comparison so the next resume compares against the city that is current
        // now.
        lastCityCode = SelectedConfig.getCurCity(mActivity).getId();
        switch (fromType) {
            case DISCOUNT_PAGE:
                Mofang.onResume(mActivity, "优惠列表页");
                break;
            case DISCOUNT_SERIALS_PAGE:
                Mofang.onResume(mActivity, "车系优惠列表页");
                break;
        }
        // Ends any registration made when the car selector was opened, so events are only taken
        // between that tap and the return to this screen.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destoryDrawble();
    }

    /**
     * Called by EventBus while registered with the brand, series and model picked in
     * CarSelectorActivity; it hides the list and dealer page, clears the old rows, reloads, and
     * then unregisters so later events are ignored.
     */
    public void onEvent(BrandItem brandItem) {
        listView.setVisibility(View.INVISIBLE);
        secondlevelPage.setVisibility(View.INVISIBLE);
        exceptionView.setVisibility(View.GONE);
        app_progressbar.setVisibility(View.VISIBLE);

        // update condition
        if (brandItem != null && null != brandItem.getCurrCarserial()) {
            isAllBrand = false;
            int chexi = brandItem.getCurrCarserial().getId();
            int chexing = brandItem.getCurrCarserial().getCurrCarModel().getId();
            sgPhoto = brandItem.getCurrCarserial().getPhoto();
            // Ids of 0 or below mean no choice at that level and become null, so getUrl leaves
            // them out; for example series 123 with model 0 gives sgId "123" and no modelId
            // parameter.
            if (chexi <= 0) {
                sgId = null;
            } else {
                sgId = "" + chexi;
            }
            if (chexing <= 0) {
                modelId = null;
            } else {
                modelId = "" + chexing;
            }
        }
        // Picking the all-brand entry drops every filter and returns to all-brand mode; this check
        // needs getName to return a non-null value.
        if (brandItem != null && brandItem.getName().equals(mActivity.getString(R.string.all_brand))) {
            isAllBrand = true;
            sgId = null;
            modelId = null;
            sgPhoto = null;
        }
        // Rows are cleared and redrawn before the request, so stale models are not shown while the
        // new list loads.
        if (discountList != null && discountList.getModels() != null) {
            discountList.getModels().clear();
            adapter.notifyDataSetChanged();
        }
        loadDiscoutListData(false, false);
        // Unregisters right after the first delivered event, which also covers the case where
        // onResume has not run yet.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        Log.i("wjdlike", "车系回调");
    }

    @Override
    protected String setRequestTag() {
        return null;
    }


    private void initDrawbles() {
        Resources resources = getResources();
        oranDefault = resources.getDrawable(R.mipmap.oran_default);
        oranDown = resources.getDrawable(R.mipmap.oran_down);
        oranPrice = resources.getDrawable(R.mipmap.oran_price);
        oranNew = resources.getDrawable(R.mipmap.oran_new);
        whiteDefault = resources.getDrawable(R.mipmap.white_default);
        whiteDown = resources.getDrawable(R.mipmap.white_down);
        whitePrice = resources.getDrawable(R.mipmap.white_price);
        whiteNew = resources.getDrawable(R.mipmap.white_new);
        // Orange icons go in slots 0 to 3 and white ones in slots 4 to 7, in the same order as the
        // four sort items.
        drawables = new Drawable[8];
        drawables[0] = oranDefault;
        drawables[1] = oranDown;
        drawables[2] = oranPrice;
        drawables[3] = oranNew;
        drawables[4] = whiteDefault;
        drawables[5] = whiteDown;
        drawables[6] = whitePrice;
        drawables[7] = whiteNew;
    }


    /**
     * Detaches every icon's callback so the drawables no longer point back at views of this
     * fragment; any exception, including drawables still being null because findViewById never
     * ran, is caught and logged.
     */
    private void destoryDrawble() {
        try {
            for (Drawable db : drawables) {
                if (null != db) {
                    db.setCallback(null);
                }
            }
        } catch (Exception e) {
            Log.e("xsd", "消除drawable引用失败");
        }
    }

    /**
     * 选择城市
     */
    private void selectCity() {
        Intent intent = new Intent(mActivity, CityLocationActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the list request from the current city, the optional brand, series and model ids, the
     * sort and the page; with city "1", series "123", sort 3 and page 1 the base URL is followed
     * by "areaId=1&sgId=123&sort=3&pageNo=1&pageSize=15".
     */
    private String getUrl() {
        String cityId = SelectedConfig.getCurCity(mActivity).getId();
        String url = HttpURLs.URL_DISCOUNT_LIST + "areaId=" + cityId;
        if (mfId != null && !"".equals(mfId))
            url += "&mfId=" + mfId;//品牌id
        if (sgId != null && !"".equals(sgId))
            url += "&sgId=" + sgId;//车系id
        if (modelId != null && !"".equals(modelId))
            url += "&modelId=" + modelId;//车型id
        // The page size of 15 must match the 15 given to onCalculatePageCount, or the pull list
        // would count its pages wrongly.
        url += "&sort=" + sort + "&pageNo=" + pageNum + "&pageSize=15";
        Log.i("wjdlike", url);
        return url;
    }

    /**
     * Gives the same URL as getUrl without the sort parameter and resolves the city from the
     * passed Context instead of mActivity.
     */
    public String getCountUrl(Context context) {
        String cityId = SelectedConfig.getCurCity(context).getId();
        String url = HttpURLs.URL_DISCOUNT_LIST + "areaId=" + cityId;
        if (mfId != null && !"".equals(mfId))
            url += "&mfId=" + mfId;//品牌id
        if (sgId != null && !"".equals(sgId))
            url += "&sgId=" + sgId;//车系id
        if (modelId != null && !"".equals(modelId))
            url += "&modelId=" + modelId;//车型id
        url += "&pageNo=" + pageNum + "&pageSize=" + 15;
        Log.i("wjdlike", url);
        return url;
    }

    /**
     * Lets a host page change the source and the series and model filters and reload in place;
     * seriesName and the all-brand flag are left as they were.
     */
    public void reloadData(int from, String seriesId, String modelId) {
        this.fromType = from;
        this.sgId = seriesId;
        this.modelId = modelId;
        this.listView.setVisibility(View.INVISIBLE);
        this.exceptionView.setVisibility(View.GONE);
        app_progressbar.setVisibility(View.VISIBLE);
        loadDiscoutListData(false, false);
    }

    /**
     * 加载优惠列表数据
     */
    private void loadDiscoutListData(final boolean isClickExceptionView, boolean shouldCache) {
        // Every full load starts again at page 1; getUrl is then called twice, for the log and for
        // the request, and both calls see the same fields.
        pageNum = 1;
        Log.i("wjdlikes", getUrl());
        // Results arrive through GsonHttpHandler already parsed into DiscountList; both callbacks
        // work on the views, so the loading spinner is hidden on success and on failure.
        OkHttpUtils.getGson(getUrl(), shouldCache, new GsonHttpHandler<DiscountList>(DiscountList.class) {
            @Override
            public void onSuccess(DiscountList response) {
                app_progressbar.setVisibility(View.GONE);
                listView.setDividerHeight(20);
                listView.setVisibility(View.VISIBLE);
                // An empty or missing model list counts as no data: the exception view gets the
                // no-offers hint and the previous rows are cleared, but pageNum is not moved up.
                if (response == null || response.getModels() == null || response.getModels().size() == 0) {
                    exceptionView.setCustomHit("您所选的城市,暂无该车型的\n优惠信息,请切换到周边城市\n或其它车型!");
                    if (discountList != null && discountList.getModels() != null) {
                        discountList.getModels().clear();
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                exceptionView.setVisibility(View.INVISIBLE);
                // Clears the old list's models before replacing the reference, so any code still
                // holding the old list sees it empty.
                if (discountList != null && discountList.getModels() != null) {
                    discountList.getModels().clear();
                }
                discountList = response;
                adapter.notifyDataSetChanged();
                // Gives the pull list the total count from the response and the page size, so it
                // can tell when pull-up has no more pages.
                listView.onCalculatePageCount(discountList.getTotal(), 15);
                listView.onSuccessed();
                // Moves pageNum to 2 after the first page, so the next pull-up asks for the second
                // page.
                pageNum++;
            }

            @Override
            public void onFailure(Exception exception) {
                app_progressbar.setVisibility(View.GONE);
                exceptionView.setVisibility(View.VISIBLE);
                // The toast only appears for a retry started from the exception view; failures
                // during a refresh or on first load show only the exception view.
                if (isClickExceptionView) {
                    ToastUtils.showLoadFailure(mActivity);
                }
                // When rows are already on screen, the exception view is switched to its
                // network-error form.
                if (discountList != null && discountList.getModels() != null && !discountList.getModels().isEmpty()) {
                    exceptionView.setNetworkException();
                }
            }
        });
    }

    /**
     * Feeds the main list from discountList; getItem and getItemId are not used for lookups, since
     * getView reads the models straight from discountList by position.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Zero rows until the first load succeeds; after that the count follows the shared
            // model list, which loadMore appends to.
            return discountList == null ? 0 : discountList.getModels().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int fPosition, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Views are looked up once per inflated row and cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.discount_listview_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = convertView.findViewById(R.id.itemLayout);
                viewHolder.titleTv = convertView.findViewById(R.id.titleTv);
                viewHolder.discountPriceTV = convertView.findViewById(R.id.discountPriceTV);
                viewHolder.zwfTv = convertView.findViewById(R.id.zwfTv);
                viewHolder.priceIv = convertView.findViewById(R.id.priceIv);
                viewHolder.arrow_up = convertView.findViewById(R.id.arrow_up);
                viewHolder.priceTV = convertView.findViewById(R.id.priceTV);
                viewHolder.downPriceTV = convertView.findViewById(R.id.downPriceTV);
                viewHolder.priceDetails = convertView.findViewById(R.id.priceDetails);
                viewHolder.counterBtn = convertView.findViewById(R.id.counterBtn);
                viewHolder.totalPriceTv = convertView.findViewById(R.id.totalPriceTv);
                viewHolder.firstPayTv = convertView.findViewById(R.id.firstPayTv);
                viewHolder.monthPayTv = convertView.findViewById(R.id.monthPayTv);
                viewHolder.dealerNumLayout = convertView.findViewById(R.id.dealerNumLayout);
                viewHolder.dealerNumTv = convertView.findViewById(R.id.dealerNumTv);
                viewHolder.downPriceIV = convertView.findViewById(R.id.downPriceIV);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A missing map entry means collapsed, so new positions start closed and expanded ones
            // stay open after scrolling.
            if (isShowMainDetail.get(fPosition) != null && isShowMainDetail.get(fPosition)) {
                viewHolder.arrow_up.setVisibility(View.VISIBLE);
                viewHolder.priceDetails.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrow_up.setVisibility(View.GONE);
                viewHolder.priceDetails.setVisibility(View.GONE);
            }

            // Set on every bind because a recycled row may hold a TextView whose paint flags were
            // never set.
            viewHolder.priceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            final CarType carType = discountList.getModels().get(fPosition);
            viewHolder.titleTv.setText(carType.getName());

            viewHolder.discountPriceTV.setText("¥" + carType.getDiscountPrice() + "万起");
            viewHolder.zwfTv.setText("¥" + carType.getDiscountPrice() + "万起");
            // The crossed-out list price is only shown when it differs from the discounted price;
            // both are compared as strings, so "12.50" and "12.5" would count as different.
            if (carType.getPrice().equals(carType.getDiscountPrice())) {
                viewHolder.priceTV.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.priceTV.setVisibility(View.VISIBLE);
                viewHolder.priceTV.setText("¥" + carType.getPrice() + "万");
            }

            // One badge per row by priority: a price drop when a discount exists and the prices
            // differ, else a gift-package value, else a non-blank model type, else no badge; for
            // example price "15" and discount price "13.8" with discount "1.2" shows the green
            // "1.2万".
            if (carType.getDiscount() != null && (!carType.getPrice().equals(carType.getDiscountPrice()))) {
                viewHolder.downPriceIV.setVisibility(View.VISIBLE);
                viewHolder.downPriceTV.setVisibility(View.VISIBLE);
                viewHolder.downPriceTV.setBackgroundResource(R.color.bg_gray_main);
                viewHolder.downPriceTV.setTextColor(Color.parseColor("#3FB553"));
                viewHolder.downPriceTV.setText(carType.getDiscount() + "万");
            } else if (carType.getGiftPackage2() != null && (!carType.getGiftPackage2().getGiftPrice().trim().equals(""))) {
                viewHolder.downPriceTV.setVisibility(View.VISIBLE);
                viewHolder.downPriceIV.setVisibility(View.INVISIBLE);
                viewHolder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                viewHolder.downPriceTV.setTextColor(Color.WHITE);
                viewHolder.downPriceTV.setText("送" + carType.getGiftPackage2().getGiftPrice() + "元礼包");
            } else if (carType.getModelType() != null && (!carType.getModelType().trim().equals(""))) {
                viewHolder.downPriceTV.setVisibility(View.VISIBLE);
                viewHolder.downPriceIV.setVisibility(View.INVISIBLE);
                viewHolder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                viewHolder.downPriceTV.setTextColor(Color.WHITE);
                viewHolder.downPriceTV.setText(carType.getModelType());
            } else {
                viewHolder.downPriceIV.setVisibility(View.INVISIBLE);
                viewHolder.downPriceTV.setVisibility(View.INVISIBLE);
            }

            // Shows how many dealers the model has; getDealers must not be null here.
            viewHolder.dealerNumTv.setText("" + carType.getDealers().size());
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JumpUtils.jump2CarModelActivity(mActivity, sgId, seriesName, carType.getModelId(), carType.getName());
                }
            });
            viewHolder.dealerNumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromType == DISCOUNT_PAGE) {
                        Mofang.onEvent(mActivity, "unfold_dealers", "优惠页");
                        CountUtils.incCounterAsyn(mActivity, 111);
                    } else if (fromType == DISCOUNT_SERIALS_PAGE) {
                        Mofang.onEvent(mActivity, "unfold_dealers", "车系页-优惠");
                        CountUtils.incCounterAsyn(mActivity, 111);
                    }
                    String name = carType.getName();
                    secondlevelPageTitle.setText(name);
                    // A new ChildAdapter is built for each tap, so the dealer list always matches
                    // the tapped model.
                    secondlevelListView.setAdapter(new ChildAdapter(carType));
                    // Starts the photo lookup before the dealer page opens so sgPhoto may be ready
                    // by the time an ask-price button is pressed; it only does anything in
                    // all-brand mode.
                    getSgPhotoUrl(carType.getModelId());
                    // 经销商页从底部滑入
                    TranslateAnimation mShowAction = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    mShowAction.setDuration(300);
                    secondlevelPage.startAnimation(mShowAction);
                    secondlevelPage.setVisibility(View.VISIBLE);
                }
            });

            // Captured per bind so the click handler toggles the views of this row and records the
            // state under this row's position.
            final ImageView arrow_up = viewHolder.arrow_up;
            final LinearLayout priceDetailLl = viewHolder.priceDetails;
            viewHolder.priceIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 展开或收起价格明细
                    if (priceDetailLl.getVisibility() == View.VISIBLE) {
                        priceDetailLl.setVisibility(View.GONE);
                        arrow_up.setVisibility(View.GONE);
                        // Storing the state lets getView restore it when the row is redrawn or its
                        // view is recycled.
                        isShowMainDetail.put(fPosition, false);
                    } else {
                        arrow_up.setVisibility(View.VISIBLE);
                        priceDetailLl.setVisibility(View.VISIBLE);
                        isShowMainDetail.put(fPosition, true);
                    }
                }
            });

            viewHolder.counterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,
                            InsuranceCalcActivity.class);
                    intent.putExtra("carid", discountList.getModels()
                            .get(fPosition).getModelId());
                    intent.putExtra("name", discountList.getModels().get(fPosition).getName());
                    intent.putExtra("price", discountList.getModels().get(fPosition)
                            .getDiscountPrice());
                    intent.putExtra("paiLiang", discountList.getModels().get(fPosition).getPaiLiang());
                    intent.putExtra("rjBzzw", discountList.getModels().get(fPosition).getRjBzzw());
                    intent.putExtra("introduce", discountList.getModels().get(fPosition).getIntroduce());
                    intent.putExtra("paiLiang", discountList.getModels().get(fPosition).getPaiLiang());
                    Log.v("hjz", "+++++++++++++++++++车系页优惠页排量=" + discountList.getModels().get(fPosition).getPaiLiang() + " +++++++++++++++++++");
                    mActivity.startActivity(intent);
                }
            });

            // Prices are in units of 10,000 yuan, so the discounted price is multiplied by 10000
            // and cast to int; "12.58" gives about 125800, and a string that is not a number
            // throws NumberFormatException from Float.parseFloat.
            double firstPay = CalcHelper.getFirstPay("30", (int) (Float.parseFloat(discountList.getModels().get(fPosition).getDiscountPrice()) * 10000));
            double monthPay = CalcHelper.getMonthPay("3", CalcHelper.getFirstPay("30", (int) (Float.parseFloat(discountList.getModels().get(fPosition).getDiscountPrice()) * 10000)), (int) (Float.parseFloat(discountList.getModels().get(fPosition).getDiscountPrice()) * 10000));
            double totalPrice = CalcHelper.getDefaultTotalPriceWithDetail((int) (Float.parseFloat(discountList.getModels().get(fPosition).getDiscountPrice()) * 10000), discountList.getModels().get(fPosition).getPaiLiang(), discountList.getModels().get(fPosition).getRjBzzw(), discountList.getModels().get(fPosition).getIntroduce());

            // Results are divided back into units of 10,000 and printed with two decimals, for
            // example 125800 becomes "12.58万" and 5000 becomes "0.50万".
            viewHolder.totalPriceTv.setText(df.format(totalPrice / 10000.0) + "万");
            viewHolder.firstPayTv.setText(df.format(firstPay / 10000.0) + "万");
            viewHolder.monthPayTv.setText(df.format(monthPay / 10000.0) + "万");

            return convertView;
        }
    };

    /**
     * Holds the views of one model row so a recycled row is rebound without searching its layout
     * again.
     */
    class ViewHolder {
        RelativeLayout itemLayout;
        LinearLayout priceDetails;
        TextView priceTV;
        TextView discountPriceTV;
        TextView titleTv;
        CheckBox priceIv;
        TextView downPriceTV;
        ImageView downPriceIV;
        TextView counterBtn;
        TextView totalPriceTv;
        TextView firstPayTv;
        TextView monthPayTv;
        ImageView arrow_up;
        LinearLayout dealerNumLayout;
        TextView dealerNumTv;
        TextView zwfTv;//优惠价旁边的占位符
    }

    /**
     * 加载更多优惠信息
     */
    private void loadMore(boolean shouldCache) {
        // Asks for the page in pageNum, which the last successful load has already moved past the
        // rows on screen.
        OkHttpUtils.getGson(getUrl(), shouldCache, new GsonHttpHandler<DiscountList>(DiscountList.class) {
            @Override
            public void onSuccess(DiscountList response) {
                // Appends only when a list is already loaded, so a pull-up before any first load
                // adds nothing, and pageNum moves up only after rows were added.
                if (response != null && response.getModels() != null && discountList != null && discountList.getModels() != null) {
                    discountList.getModels().addAll(response.getModels());
                    adapter.notifyDataSetChanged();
                    listView.onSuccessed();
                    // With 15 rows per page, after pages 1 and 2 have loaded pageNum is 3 and the
                    // list holds up to 30 rows.
                    pageNum++;
                }
            }

            @Override
            public void onFailure(Exception exception) {
                listView.onFailured();
            }
        });
    }

    /**
     * 获取车型素材图
     */
    private void getSgPhotoUrl(String modelId) {
        // 如果是全品牌才需要重新请求车系图片
        if (isAllBrand) {
            // Builds the model-detail URL with String.format and adds the city id; on success
            // sgPhoto takes the model's photo, and a failure leaves the previous value.
            OkHttpUtils.getGson(String.format(HttpURLs.URL_MODEL_DETAIL, modelId) + "areaId=" + SelectedConfig.getCurCity(mActivity).getId(), false, new GsonHttpHandler<ModelBean>(ModelBean.class) {
                @Override
                public void onSuccess(ModelBean response) {
                    sgPhoto = response.getPhoto();
                }

                @Override
                public void onFailure(Exception exception) {

                }
            });
        }
    }


    private void showTelDialog(String title, final String phoneNum) {
        Mofang.onEvent(mActivity, "Phone_inquiry",
                "优惠页_"
                        + AppUtils.getAppChannel(mActivity));
        // The event above is recorded before this check, so it is counted even when the dealer has
        // no phone number and no dialog opens.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_carsersum_tel_layout, null);
        final Dialog dialog = DialogUtils.showCustomDialogNoTitle(mActivity, view);
        TextView titleTV = (TextView) view.findViewById(R.id.textview_phone_title);
        TextView phoneTV = (TextView) view.findViewById(R.id.textview_phone_num);
        Button confirmBtn = (Button) view.findViewById(R.id.button_comfirm);
        Button cancelBtn = (Button) view.findViewById(R.id.button_cancel);

        titleTV.setText(title);
        phoneTV.setText(phoneNum);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "转" is swapped for a comma, which dialers treat as a pause, so digits after it
                // are sent once the call connects; ACTION_CALL places the call directly.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.replace("转", ",")));
                startActivity(intent);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Mofang.onEvent(mActivity, "Phone_inquirysure",
                        "优惠页_"
                                + AppUtils.getAppChannel(mActivity));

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

        if (dialog != null) {
            dialog.show();
        }
    }

    private void initPopupWindow() {
        if (mPopupWindow == null) {
            // Inflates the popup content and keeps its four sort TextViews in fields that
            // setListener and changePwItemTextColorSelector use later.
            View view = mActivity.getLayoutInflater().inflate(R.layout.discount_popuwindow, null);
            tv_default_sort = view.findViewById(R.id.tv_default_sort);
            tv_downmax_sort = view.findViewById(R.id.tv_downmax_sort);
            tv_pricemin_sort = view.findViewById(R.id.tv_pricemin_sort);
            tv_new_sort = view.findViewById(R.id.tv_new_sort);
            // Starts on the default-sort item, matching lastType at index 0.
            lastPwTv = tv_default_sort;

            if (Env.isNightMode) {
            }

            // The popup is 160 dp wide and wraps its content in height.
            mPopupWindow = new PopupWindow(view, DisplayUtils.convertDIP2PX(mActivity, 160), ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.ChannelModeOutAndIn);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable is what lets the popup close on an outside touch or the back
            // key on older platform versions.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Resets the flag on every dismiss, whether from hidePopWindow, an item tap or an
            // outside touch.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isPopuwindowOpen = false;
                }
            });
        }
    }

    private void showPopdown(View v) {
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Log.d("xsd", "" + Env.screenWidth);
        Log.d("xsd", "" + mPopupWindow.getWidth());
        Log.d("xsd", "" + (Env.screenWidth - mPopupWindow.getWidth() - DisplayUtils.convertDIP2PX(mActivity, 300)));

        // Right-aligns the popup 10 dp from the screen edge; with a 1080 px screen and a density
        // of 3, x = 1080 - 480 - 30 = 570.
        int x = Env.screenWidth - mPopupWindow.getWidth() - DisplayUtils.convertDIP2PX(mActivity, 10);
        Log.d("xsd", "" + x);
        // The top edge is the anchor's top on screen plus 50 dp, the popup's height and 3 dp, so
        // the popup opens below the condition bar.
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, location[1] + DisplayUtils.convertDIP2PX(mActivity, 50) + mPopupWindow.getHeight() + DisplayUtils.convertDIP2PX(mActivity, 3));
    }

    private void hidePopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // dismiss triggers the dismiss listener, which sets isPopuwindowOpen back to false.
            mPopupWindow.dismiss();
            if (mPopupWindow == null) {
                Log.e("MainActivity", "null == mPopupWindow");
            }
        }
    }

    /**
     * 代理设置textview颜色以及图标
     */
    private void changePwItemTextColorSelector(View thisV, int type) {
        TextView tv = (TextView) thisV;
        lastPwTv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextColor(getResources().getColor(R.color.cartype_xinche));

        // Gives the old item its white icon; when both the old and the new index are 0 nothing is
        // changed, so tapping default sort again leaves its icon as it is.
        switch (lastType) {
            case 0:
                if (type != 0)
                    lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whiteDefault, null, null, null);
                break;
            case 1:
                lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whiteDown, null, null, null);
                break;
            case 2:
                lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whitePrice, null, null, null);
                break;
            case 3:
                lastPwTv.setCompoundDrawablesWithIntrinsicBounds(whiteNew, null, null, null);
                break;
        }

        // Gives the tapped item its orange icon; when the same non-default item is tapped again,
        // the white icon set just above is replaced at once by the orange one.
        switch (type) {
            case 0:
                if (lastType != 0)
                    tv.setCompoundDrawablesWithIntrinsicBounds(oranDefault, null, null, null);
                break;
            case 1:
                tv.setCompoundDrawablesWithIntrinsicBounds(oranDown, null, null, null);
                break;
            case 2:
                tv.setCompoundDrawablesWithIntrinsicBounds(oranPrice, null, null, null);
                break;
            case 3:
                tv.setCompoundDrawablesWithIntrinsicBounds(oranNew, null, null, null);
                break;
        }
        // Saves the tapped view and index so the next call knows which item to turn back to white.
        lastPwTv = tv;
        lastType = type;
    }


    /**
     * Feeds the dealer sub-list for one model; dealer rows show the dealer's own prices and badge,
     * while the cost estimates use the model's engine and other parameters.
     */
    private class ChildAdapter extends BaseAdapter {
        private List<Dealer> dealers;
        private CarType carType;

        public ChildAdapter(CarType carType) {
            this.carType = carType;
            // Keeps the model's dealer list itself, not a copy, so the row count and
            // getNamelistRange etc. reflect that list as it is.
            this.dealers = carType.getDealers();
        }

        @Override
        public int getCount() {
            return dealers == null ? 0 : dealers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int fPosition, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.discount_listview_child_item_layout, null);
                viewHolder.itemLayout = convertView.findViewById(R.id.itemLayout);
                viewHolder.titleTv = convertView.findViewById(R.id.titleTv);
                viewHolder.marketRangeTv = convertView.findViewById(R
                        .id.marketRangeTv);
                viewHolder.addressTv = convertView.findViewById(R.id.addressTv);
                viewHolder.discountPriceTV = convertView.findViewById(R.id.discountPriceTV);
                viewHolder.zwfTv = convertView.findViewById(R.id.zwfTv);
                viewHolder.arrow_up = convertView.findViewById(R.id.arrow_up);
                viewHolder.priceIv = convertView.findViewById(R.id.priceIv);
                viewHolder.priceDetailLl = convertView.findViewById(R.id.priceDetails);
                viewHolder.counterBtn = convertView.findViewById(R.id.counterBtn);
                viewHolder.priceTV = convertView.findViewById(R.id.priceTV);
                viewHolder.downPriceTV = convertView.findViewById(R.id.downPriceTV);
                viewHolder.totalPriceTv = convertView.findViewById(R.id.totalPriceTv);
                viewHolder.firstPayTv = convertView.findViewById(R.id.firstPayTv);
                viewHolder.monthPayTv = convertView.findViewById(R.id.monthPayTv);
                viewHolder.callupBtn = convertView.findViewById(R.id.callupBtn);
                viewHolder.discountCallImg = convertView.findViewById(R.id.discountCallImg);
                viewHolder.callupTxt = convertView.findViewById(R.id.callupTxt);
                viewHolder.askPriceBtn = convertView.findViewById(R.id.askPriceBtn);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }

            // Each dealer row is labelled as a 4S store or a general store by is4s, then the call
            // button text is chosen from whether a phone exists and whether is400 is true.
            final Dealer dealer = dealers.get(fPosition);
            viewHolder.priceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (dealer.is4s()) {
                // 4s
                viewHolder.titleTv.setText("[4S]" + dealer.getName());
            } else {
                // 综合店
                viewHolder.titleTv.setText("[综合店]" + dealer.getName());
            }
            // A null or empty phone shows the no-phone label; the call button still opens
            // showTelDialog, which returns early for an empty number.
            if (dealer.getPhone() != null && (!"".equals(dealer.getPhone()))) {
                if (dealer.is400()) {
                    viewHolder.callupTxt.setText("400电话");
                    viewHolder.discountCallImg.setImageResource(R.drawable.discount_call_nomal_13);
                } else {
                    viewHolder.callupTxt.setText("电话咨询");
                    viewHolder.discountCallImg.setImageResource(R.drawable.discount_call_nomal_13);
                }
            } else {
                viewHolder.callupTxt.setText("暂无电话");
            }
            viewHolder.marketRangeTv.setText(dealer.getNamelistRange());
            viewHolder.addressTv.setText(dealer.getAddress());

            viewHolder.discountPriceTV.setText("¥" + dealer.getDiscountPrice() + "万");
            viewHolder.zwfTv.setText("¥" + dealer.getDiscountPrice() + "万");
            // The same string comparison as for model rows: the struck-through original price
            // hides when it equals the discounted price.
            if (dealer.getDiscountPrice().equals(dealer.getPrice())) {
                viewHolder.priceTV.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.priceTV.setVisibility(View.VISIBLE);
                viewHolder.priceTV.setText("¥" + dealer.getPrice() + "万");
            }
            // Same badge priority as the model rows, but each branch also sets the compound
            // drawable and padding, since a recycled row may still carry the arrow from a
            // price-drop badge.
            if (dealer.getDiscount() != null && !dealer.getPrice().equals(dealer.getDiscountPrice())) {
                viewHolder.downPriceTV.setVisibility(View.VISIBLE);
                viewHolder.downPriceTV.setBackgroundResource(R.color.discount_page_bg);
                viewHolder.downPriceTV.setTextColor(Color.parseColor("#3FB553"));
                viewHolder.downPriceTV.setText(dealer.getDiscount() + "万");
                viewHolder.downPriceTV.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(R.drawable.discount_fall_price_long_arrow_down), null, null, null);
            } else if (dealer.getGiftPackage2() != null && !dealer.getGiftPackage2().getGiftPrice().trim().equals("")) {
                viewHolder.downPriceTV.setVisibility(View.VISIBLE);
                viewHolder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                viewHolder.downPriceTV.setTextColor(Color.WHITE);
                viewHolder.downPriceTV.setText("送" + dealer.getGiftPackage2().getGiftPrice() + "元礼包");
                viewHolder.downPriceTV.setPadding(DisplayUtils.convertDIP2PX(mActivity, 3), 0, DisplayUtils.convertDIP2PX(mActivity, 3), 0);
                viewHolder.downPriceTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (dealer.getModelType() != null && (!dealer.getModelType().trim().equals(""))) {
                viewHolder.downPriceTV.setVisibility(View.VISIBLE);
                viewHolder.downPriceTV.setBackgroundResource(R.color.text_orange_main);
                viewHolder.downPriceTV.setTextColor(Color.WHITE);
                viewHolder.downPriceTV.setText(dealer.getModelType());
                viewHolder.downPriceTV.setPadding(DisplayUtils.convertDIP2PX(mActivity, 3), 0, DisplayUtils.convertDIP2PX(mActivity, 3), 0);
                viewHolder.downPriceTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // Only hides the badge; the text, arrow and padding from an earlier binding stay
                // on the hidden view.
                viewHolder.downPriceTV.setVisibility(View.INVISIBLE);
            }

            // Same conversion as the model rows, using this dealer's discounted price with the
            // model's engine and other parameters; for example "9.99" becomes about 99900 yuan.
            double firstPay = CalcHelper.getFirstPay("30", (int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000));
            double monthPay = CalcHelper.getMonthPay("3", CalcHelper.getFirstPay("30", (int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000)), (int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000));
            double totalPrice = CalcHelper.getDefaultTotalPriceWithDetail((int) (Float.parseFloat(dealer.getDiscountPrice()) * 10000), carType.getPaiLiang(), carType.getRjBzzw(), carType.getIntroduce());

            viewHolder.totalPriceTv.setText(df.format(totalPrice / 10000.0) + "万");
            viewHolder.firstPayTv.setText(df.format(firstPay / 10000.0) + "万");
            viewHolder.monthPayTv.setText(df.format(monthPay / 10000.0) + "万");

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Re-reads the dealer by position when clicked, which gives the same dealer
                    // because the list does not change while the page is open.
                    JumpUtils.jumpDiscountDealerDetailActivity(mActivity, dealers.get(fPosition).getNewsId(), carType.getModelId());

                }
            });

            // 初始化展开状态
            if (isShowChildDetail.get(fPosition) != null && isShowChildDetail.get(fPosition)) {
                viewHolder.arrow_up.setVisibility(View.VISIBLE);
                viewHolder.priceDetailLl.setVisibility(View.VISIBLE);

            } else {
                viewHolder.arrow_up.setVisibility(View.GONE);
                viewHolder.priceDetailLl.setVisibility(View.GONE);

            }

            final LinearLayout priceDetailLl = viewHolder.priceDetailLl;
            final ImageView arrow_up = viewHolder.arrow_up;
            CheckBox priceIv = viewHolder.priceIv;
            // Toggles this dealer row's price details and saves the choice in isShowChildDetail,
            // which the bind code above reads.
            priceIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 展开或收起价格明细
                    if (priceDetailLl.getVisibility() == View.VISIBLE) {
                        arrow_up.setVisibility(View.GONE);
                        priceDetailLl.setVisibility(View.GONE);
                        isShowChildDetail.put(fPosition, false);
                    } else {
                        arrow_up.setVisibility(View.VISIBLE);
                        priceDetailLl.setVisibility(View.VISIBLE);
                        isShowChildDetail.put(fPosition, true);
                    }
                }
            });

            viewHolder.counterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,
                            InsuranceCalcActivity.class);
                    intent.putExtra("carid", carType.getModelId());
                    intent.putExtra("name", carType.getName());
                    // The calculator gets this dealer's discounted price but the model's id, name
                    // and engine details.
                    intent.putExtra("price", dealers.get(fPosition).getDiscountPrice());
                    intent.putExtra("paiLiang", carType.getPaiLiang());
                    intent.putExtra("rjBzzw", carType.getRjBzzw());
                    intent.putExtra("introduce", carType.getIntroduce());
                    intent.putExtra("paiLiang", carType.getPaiLiang());
                    Log.v("hjz", "----------车系页优惠页经销售排量=" + carType.getPaiLiang() + " --------------");
                    mActivity.startActivity(intent);
                }
            });

            viewHolder.callupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CountUtils.incCounterAsyn(mActivity, 130);
                    // Reads the dealer from carType.getDealers, which is the same list this
                    // adapter holds, so it is the tapped dealer's name and phone.
                    showTelDialog(carType.getDealers().get(fPosition).getName(), carType.getDealers().get(fPosition).getPhone());
                }
            });

            viewHolder.askPriceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CountUtils.incCounterAsyn(mActivity, 132);
                    final String currentPrice = dealers.get(fPosition).getDiscountPrice();
                    String disString = "";

                    // Builds the promotion text by the same priority as the badge: a price drop
                    // first, then a gift package, then the model type; with none of these it stays
                    // empty.
                    if (dealers.get(fPosition).getDiscount() != null
                            && !dealers.get(fPosition).getPrice().equals(dealers.get(fPosition).getDiscountPrice())) {
                        disString = "购车直降" + dealers.get(fPosition).getDiscount() + "万";
                    } else if (dealers.get(fPosition).getGiftPackage2() != null && !dealers.get(fPosition).getGiftPackage2().getGiftPrice().trim().equals("")) {
                        disString = "送" + dealers.get(fPosition).getGiftPackage2().getGiftPrice() + "元礼包";
                    } else if (dealers.get(fPosition).getModelType() != null && (!dealers.get(fPosition).getModelType().trim().equals(""))) {
                        disString = dealers.get(fPosition).getModelType();
                    }

                    // The source number passed on is 5 for the discount page and 2 for the series
                    // page; for any other fromType the tap is counted but nothing opens.
                    if (fromType == DISCOUNT_PAGE) {
                        Mofang.onEvent(mActivity, "discount_button_click", "优惠模块列表");
                        JumpUtils.jump2QueryLowPriceActivity(mActivity, dealers.get(fPosition).getDealerId(), sgId, carType.getModelId(), carType.getName(), sgPhoto, 5, "", currentPrice, disString, dealers.get(fPosition).getNewsId());
                    } else if (fromType == DISCOUNT_SERIALS_PAGE) {
                        Mofang.onEvent(mActivity, "discount_button_click", "车系优惠列表");
                        JumpUtils.jump2QueryLowPriceActivity(mActivity, dealers.get(fPosition).getDealerId(), sgId, carType.getModelId(), carType.getName(), sgPhoto, 2, "", currentPrice, disString, dealers.get(fPosition).getNewsId());
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the views of one dealer row so recycled rows are rebound without searching the layout
     * again.
     */
    class ChildViewHolder {
        RelativeLayout itemLayout;
        LinearLayout priceDetailLl;
        TextView priceTV;
        TextView discountPriceTV;
        TextView titleTv;
        ImageView arrow_up;
        CheckBox priceIv;
        TextView marketRangeTv;
        TextView addressTv;
        TextView counterBtn;
        TextView totalPriceTv;
        TextView firstPayTv;
        TextView monthPayTv;
        LinearLayout callupBtn;
        LinearLayout askPriceBtn;
        ImageView discountCallImg;
        TextView callupTxt;
        TextView downPriceTV;
        TextView zwfTv;
    }
}
