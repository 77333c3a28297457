/*
 * Shows a paged photo gallery for either a car series or a single car model, with popup filters
 * for photo angle, colour and model. The launching intent supplies the mode, ids, title and extra
 * reduce data for the grid adapter. init fetches the filter lists from one endpoint and the first
 * photo page from another. Filter choices live in the three cur*Param fields, and getSortUrl turns
 * them into the query used for every page request. Picking a popup row updates the matching field
 * and label, closes the popup and reloads from page one. Pull-up appends the next page.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarPhotos;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListView;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.utils.SerializableMap;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.Logs;

import com.google.gson.annotations.SerializedName;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 车系/车型图集页
 */
public class CarPhotoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in findViewById; callers must use these keys for the values to be
     * picked up.
     */
    public static final String FROM_TYPE = "fromType";
    public static final String CARPHOTO_TITLE = "carTitle";
    public static final String CARMODEL_ID = "carModelId";
    public static final String CARSERIES_ID = "carSeriesId";

    /**
     * Keys for extras that are not used here but are handed unchanged to the grid adapter in init.
     */
    public static final String REDUCEFROM = "reducefrom";
    public static final String CARMODELPRICEJSON = "carmodelpricejson";
    public static final String REDUCEMAP = "reducemap";

    /**
     * Values of the FROM_TYPE extra. CAR_SERIAL is the default and shows the model tab. CAR_MODEL
     * hides that tab and lets the title open a model popup.
     */
    public static final int CAR_SERIAL = 0;
    public static final int CAR_MODEL = 1;
    /**
     * Sent as pageSize on every request and passed to the list to work out the page count; for
     * example, a total of 130 is split into pages of 60.
     */
    public static final int PAGE_SIZE = 60;

    private int reduceFrom;
    private String reduceJson;
    private SerializableMap reduceMap;

    private TextView mTitleTV = null;
    private Button mTopLeftBtn = null;
    private Button mTopRightBtn = null;
    private PullListView mGridView = null;
    private ProgressBar mProgressBar = null;
    private CustomException mExceptionView = null;
    private PopupWindow mPopupWindow = null;
    private LinearLayout mSubTabLayout = null;
    /**
     * Indexed 0..2 in the same order as mSubTabNames and mCurPopType, so mCurPopType can index
     * these arrays directly whenever it is below 3.
     */
    private LinearLayout[] mSubTabViews = null;
    private String[] mSubTabNames = {"外观", "颜色", "车型"};
    private TextView[] mSubTabTxtTVs = null;

    private String mCarSeriesId = "";
    private String mCarModelId = "";
    private String mCurTitle = "";
    //0-外观 1-颜色 2-车型 3-标题栏车型
    private int mCurPopType = 0;
    /**
     * Popup choices filled by initParamsData. colorList, and modelList in series mode, begin with
     * a locally added id-0 entry that stands for no filter.
     */
    private ArrayList<PhotoParams> colorList = new ArrayList<>();
    private ArrayList<PhotoParams> typeList = new ArrayList<>();
    private ArrayList<PhotoParams> modelList = new ArrayList<>();
    /**
     * Current filter selections. An id of 0 means unfiltered, and getSortUrl forces the angle id
     * to 1 when all three are 0.
     */
    private PhotoParams curAngleParam = new PhotoParams();
    private PhotoParams curColorParam = new PhotoParams();
    private PhotoParams curModelParam = new PhotoParams();

    private MyListViewAdapter mParamAdapter = null;

    private int fromType = CAR_SERIAL;
    private CarPhotosGridViewAdapter mAdapter = null;
    private List<CarPhotos.CarPhoto> mDatas = new ArrayList<>();
    /**
     * Pull-up requests the page the list reports as current, without clearing. Pull-down reloads
     * page 1 and replaces the data. Both use the current filters.
     */
    PullListView.PullListViewPullListener pullAndRefreshListener = new PullListView.PullListViewPullListener() {
        @Override
        public void onPullUp() {
            loadData(getSortUrl(), false);
        }

        @Override
        public void onPullDown() {
            loadData(getSortUrl(), true);
        }
    };
    private String TAG;

    @Override
    protected void loadViewLayout() {
        // TAG is assigned only here, so any logging that uses it depends on this method having run
        // first.
        TAG = CarPhotoActivity.class.getSimpleName();
        setContentView(R.layout.activity_carphoto_layout);
    }

    @Override
    protected void findViewById() {
        // Missing string extras become null. A missing FROM_TYPE falls back to series mode.
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra(FROM_TYPE, CAR_SERIAL);
            mCarSeriesId = intent.getStringExtra(CARSERIES_ID);
            mCarModelId = intent.getStringExtra(CARMODEL_ID);
            mCurTitle = intent.getStringExtra(CARPHOTO_TITLE);

            reduceFrom = intent.getIntExtra(REDUCEFROM, 0);
            reduceJson = intent.getStringExtra(CARMODELPRICEJSON);
            reduceMap = (SerializableMap) intent.getSerializableExtra(REDUCEMAP);
            Log.i(TAG, reduceMap + ".......KK");
        }
        // A non-numeric model id makes Integer.valueOf throw. The catch then leaves curModelParam
        // at its default id of 0, the same as an empty id.
        try {
            if (mCarModelId != null && !mCarModelId.equals("")) {
                curModelParam.setId(Integer.valueOf(mCarModelId));
            } else curModelParam.setId(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logs.d(TAG, "from: " + fromType + ", serId: " + mCarSeriesId + ", modelId: " + mCarModelId + ", title: " + mCurTitle);

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        mTitleTV = (TextView) findViewById(R.id.titleTV);
        mTopLeftBtn = (Button) findViewById(R.id.actionLeftIV);
        mTopLeftBtn.setText(R.string.return_text);
        mTopRightBtn = (Button) findViewById(R.id.actionRightIV);
        mTitleTV.setMaxEms(7);
        mTitleTV.setSingleLine();
        mTitleTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTopLeftBtn.setVisibility(View.VISIBLE);
        mTopRightBtn.setVisibility(View.GONE);
        mTitleTV.setText(mCurTitle);

        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        mExceptionView = (CustomException) findViewById(R.id.exception_view);
        mExceptionView.setVisibility(View.GONE);

        // In model mode the title gets a down arrow, which flips up while the title popup is open.
        if (fromType == CAR_SERIAL) {
            mTitleTV.setClickable(false);
        } else {
            mTitleTV.setClickable(true);
            Drawable drawable = getResources().getDrawable(R.drawable.app_arrow_down_icon);
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mTitleTV.setCompoundDrawables(null, null, drawable, null);
        }

        mSubTabLayout = (LinearLayout) findViewById(R.id.carphoto_type_layout);
        if (fromType == CAR_SERIAL) {
            mSubTabLayout.setBackgroundResource(R.drawable.car_serial_photo_selector_bg);
        } else {
            mSubTabLayout.setBackgroundResource(R.drawable.car_model_photo_selector_bg);
        }

        // Array sizes follow the three tab names. The fixed index order angle, colour, model must
        // match the popup type codes used in onClick.
        mSubTabViews = new LinearLayout[mSubTabNames.length];
        mSubTabViews[0] = (LinearLayout) findViewById(R.id.carphoto_type_angle);
        mSubTabViews[1] = (LinearLayout) findViewById(R.id.carphoto_type_color);
        mSubTabViews[2] = (LinearLayout) findViewById(R.id.carphoto_type_model);

        for (int i = 0; i < mSubTabViews.length; i++) {
            mSubTabViews[i].setOnClickListener(this);
        }
        mSubTabTxtTVs = new TextView[mSubTabNames.length];
        mSubTabTxtTVs[0] = (TextView) findViewById(R.id.textView_type);
        mSubTabTxtTVs[1] = (TextView) findViewById(R.id.textView_color);
        mSubTabTxtTVs[2] = (TextView) findViewById(R.id.textView_model);

        mGridView = (PullListView) findViewById(R.id.car_photo_gridview);
    }

    @Override
    protected void setListener() {
        mTitleTV.setOnClickListener(this);
        mTopLeftBtn.setOnClickListener(this);
        mExceptionView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The model tab is hidden in model mode, because the model there is chosen from the title
        // popup instead.
        if (fromType == CAR_SERIAL) {
            mSubTabLayout.setBackgroundResource(R.drawable.car_serial_photo_selector_bg);
            mSubTabViews[2].setVisibility(View.VISIBLE);
        } else {
            mSubTabLayout.setBackgroundResource(R.drawable.car_model_photo_selector_bg);
            mSubTabViews[2].setVisibility(View.GONE);
        }

        // The param adapter must exist before initPopupWindow so the popup list can bind to it.
        mParamAdapter = new MyListViewAdapter(getApplicationContext());
        mAdapter = new CarPhotosGridViewAdapter(this, mCarSeriesId, mCarModelId, mCurTitle);
        mAdapter.setReduceFrom(reduceFrom);
        mAdapter.setReduceJson(reduceJson);
        mAdapter.setReduceMap(reduceMap);
        mAdapter.setCarSerialTitle(mCurTitle);
        mGridView.setVisibility(View.GONE);
        mGridView.setPullUpEnable(true);
        mGridView.setPullDownEnable(true);
        mGridView.setPullListener(pullAndRefreshListener);
        mGridView.setAdapter(mAdapter);
        initPopupWindow();

        // Angle type 1 is the default filter for the first request, so the first page is filtered
        // by angle.
        curAngleParam.setId(1);

        // The filter lists are fetched asynchronously alongside the first photo load. Until they
        // arrive the popups show empty lists.
        initParamsData();

        mProgressBar.setVisibility(View.VISIBLE);
        loadData(getSortUrl(), true);

        // The counter gets the current filter URL plus the series or model id, depending on the
        // mode.
        if (fromType == CAR_SERIAL) {
            CountUtils.incCounterAsyn(this, 2243, getSortUrl() + "&uuid=" + mCarSeriesId);
        } else
            CountUtils.incCounterAsyn(this, 2243, getSortUrl() + "&uuid=" + mCarModelId);
    }

    private void initParamsData() {
        // Filter options are always looked up by series id, even in model mode.
        String url = HttpURLs.PHOTOS_PARAMS_SELECT + "serialId=" + mCarSeriesId;
        Logs.d(TAG, "initParamsData url: " + url);
        GsonHttpHandler<AllParams> handler = new GsonHttpHandler<AllParams>(AllParams.class) {
            @Override
            public void onSuccess(AllParams response) {
                // The lists are cleared before being refilled, so a retry from the exception view
                // does not duplicate entries. The id-0 placeholders are added first so they sit at
                // position 0, which onItemClick relies on.
                typeList.clear();
                colorList.clear();
                modelList.clear();
                colorList.add(new PhotoParams(0, "不限"));
                if (fromType == CAR_SERIAL) modelList.add(new PhotoParams(0, "不限"));
                typeList.addAll(response.getTypeList());
                colorList.addAll(response.getColorList());
                modelList.addAll(response.getModelList());

                Logs.d(TAG, "typeList:  " + typeList.size());
                Logs.d(TAG, "colorList: " + colorList.size());
                Logs.d(TAG, "modelList: " + modelList.size());
            }

            @Override
            public void onFailure(Exception t) {

            }
        };
        OkHttpUtils.getGson(url, true, handler);
    }

    /**
     * Builds the filter query without paging. It also writes state: when colour, angle and model
     * ids are all 0, the angle is set to 1. In series mode with angle 1 and colour and model
     * unset, the query is serialGroupId=<series>&modelId=0&colorId=0&typeId=1. Model mode leaves
     * out serialGroupId.
     */
    private String getSortUrl() {
        String url = "";
        // 从所有参数中什么都没选,就默认选择外观
        if (curColorParam.getId() == 0 && curAngleParam.getId() == 0 && curModelParam.getId() == 0) {
            curAngleParam.setId(1);
        }
        if (fromType == CAR_SERIAL) {
            url = HttpURLs.CAR_PHOTOS
                    + "serialGroupId=" + mCarSeriesId
                    + "&modelId=" + curModelParam.getId()
                    + "&colorId=" + curColorParam.getId()
                    + "&typeId=" + curAngleParam.getId();
        } else {
            url = HttpURLs.CAR_PHOTOS
                    + "modelId=" + curModelParam.getId()
                    + "&colorId=" + curColorParam.getId()
                    + "&typeId=" + curAngleParam.getId();
        }
        return url;
    }

    /**
     * 分页加载车图, isRefresh 为 true 时从第一页重新加载
     */
    protected void loadData(String sort, final boolean isRefresh) {
        // A refresh always asks for pageNo=1. Otherwise the page number comes from the list, so
        // the list's own page counter decides which page is appended.
        String url = isRefresh ? (sort + "&pageNo=" + 1 + "&pageSize=" + PAGE_SIZE) : (sort + "&pageNo=" + mGridView.getPageNo() + "&pageSize=" + PAGE_SIZE);
        Logs.i("photo_debug", "loadData url: " + url);
        if (!TextUtils.isEmpty(url)) {
            OkHttpUtils.getGson(url, true, new GsonHttpHandler<CarPhotos>(CarPhotos.class) {
                @Override
                public void onSuccess(CarPhotos response) {
                    Logs.d(TAG, "loadData total " + response.getTotal());
                    mProgressBar.setVisibility(View.GONE);
                    mExceptionView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    // A refresh resets the list's page number to 1 before the page count is
                    // recalculated from the server total and PAGE_SIZE.
                    if (response != null && response.getPhotos() != null) {
                        if (isRefresh) {
                            mGridView.setPageNo(1);
                        }
                        mGridView.onCalculatePageCount(response.getTotal(), PAGE_SIZE);
                        mGridView.onSuccessed();
                        Logs.d(TAG, "loadData PageCount " + mGridView.getPageCount());
                        // Results replace mDatas on refresh and are appended otherwise. The grid
                        // adapter is then given the whole accumulated list, the total and the
                        // current filter URL.
                        if (isRefresh) {
                            mDatas.clear();
                        }
                        mDatas.addAll(response.getPhotos());
                        Logs.d(TAG, "mDatas: " + mDatas.size());
                        mAdapter.resetData(mDatas, response.getTotal(), getSortUrl());
                        mAdapter.notifyDataSetChanged();

                        // An empty result shows the no-data state. After a refresh with data, the
                        // list scrolls back to the top so a new filter's results start from the
                        // first photo.
                        if (mDatas.isEmpty()) {
                            mExceptionView.setNoDataDefaultHit();
                        } else {
                            if (isRefresh) {
                                mGridView.setSelection(0);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception t) {
                    mGridView.onFailured();
                    mProgressBar.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    if (mDatas != null && !mDatas.isEmpty()) {
                        mExceptionView.setVisibility(View.GONE);
                    } else {
                        mExceptionView.setNetworkException();
                    }
                }
            });
        } else {
            mGridView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void initPopupWindow() {
        // The popup is built once and reused for all four filter types. onClick swaps which list
        // it shows.
        if (mPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.price_show_layout, null);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.app_progressbar);
            progressBar.setVisibility(View.GONE);
            ListView listView = (ListView) view.findViewById(R.id.popupwindow_listview);

            if (Env.isNightMode) {
            }

            View backgroundView = view.findViewById(R.id.gray_backgroud);

            try {
                listView.setAdapter(mParamAdapter);
                mParamAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(mPopItemClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Touching the grey area outside the list closes the popup. Returning false lets the
            // touch continue to other handlers.
            backgroundView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.ChannelModeOutAndIn);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // Black backdrop at alpha 125 of 255, roughly half transparent, with outside touches
            // also closing the popup.
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black));
            mPopupWindow.getBackground().setAlpha(125);
            // Every close, whether from a row pick or an outside touch, goes through here to
            // restore the arrow icons.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopAndResetCurParam2Default();
                }
            });
        }
    }

    /**
     * Undoes showPopWindow's highlighting for the current mCurPopType. Types 0 to 2 reset a tab's
     * arrow and background, but only in day mode. Type 3 resets the title arrow in both modes.
     */
    private void dismissPopAndResetCurParam2Default() {
        try {
            if (!Env.isNightMode) {
                // Type 3 refers to the title, so it is kept out of the tab arrays to avoid an
                // out-of-bounds index.
                if(mCurPopType < mSubTabTxtTVs.length){
                    mSubTabTxtTVs[mCurPopType].setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.app_black_arrow_down), null);
                    mSubTabViews[mCurPopType].setBackgroundDrawable(null);
                }
            }
            if(mCurPopType == 3) {
                Drawable drawable = getResources().getDrawable(R.drawable.app_arrow_down_icon);
                drawable.setBounds(0, 0,
                        drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mTitleTV.setCompoundDrawables(null, null, drawable, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopWindow(View layout) {
        // The popup drops below the given anchor: the tab bar for filter tabs, the action bar for
        // the title.
        mPopupWindow.showAsDropDown(layout, 0, 0);

        if (!Env.isNightMode) {
            try {
                if(mCurPopType < mSubTabTxtTVs.length)
                    mSubTabTxtTVs[mCurPopType].setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.app_black_arrow_up), null);
                if(mCurPopType < mSubTabViews.length)
                    mSubTabViews[mCurPopType].setBackgroundResource(R.drawable.car_photo_selector_item_bg);

                if(mCurPopType == 3) {
                    Drawable drawable = getResources().getDrawable(R.drawable.app_arrow_up_icon);
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    mTitleTV.setCompoundDrawables(null, null, drawable, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Logs.d(TAG, "typeList:  " + typeList.size());
        Logs.d(TAG, "colorList: " + colorList.size());
        Logs.d(TAG, "modelList: " + modelList.size());

        switch (view.getId()) {
            case R.id.exception_view:
                // Retry re-fetches both the filter lists and the first photo page.
                mProgressBar.setVisibility(View.VISIBLE);
                initParamsData();
                loadData(getSortUrl(), true);
                break;
            case R.id.carphoto_type_angle:
                // mCurPopType must be set before the adapter is refreshed. getView reads rows from
                // the list matching mCurPopType, not from the adapter's own data, so the two have
                // to agree.
                mCurPopType = 0;
                showPopWindow(mSubTabLayout);
                mParamAdapter.resetData(typeList);
                mParamAdapter.notifyDataSetChanged();
                break;
            case R.id.carphoto_type_color:
                mCurPopType = 1;
                showPopWindow(mSubTabLayout);
                mParamAdapter.resetData(colorList);
                mParamAdapter.notifyDataSetChanged();
                break;
            case R.id.carphoto_type_model:
                mCurPopType = 2;
                showPopWindow(mSubTabLayout);
                mParamAdapter.resetData(modelList);
                mParamAdapter.notifyDataSetChanged();
                break;
            case R.id.titleTV:
                // The title popup reuses modelList, with type 3 telling the shared handlers to
                // update the title rather than a tab.
                mCurPopType = 3;
                showPopWindow(actionBar);
                mParamAdapter.resetData(modelList);
                mParamAdapter.notifyDataSetChanged();
                break;
            case R.id.actionLeftIV:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Position indexes the list that matches mCurPopType, which is the same list the popup was
     * filled from in onClick.
     */
    AdapterView.OnItemClickListener mPopItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mCurPopType) {
                // The angle list has no local placeholder, so the chosen name is always shown on
                // the tab.
                case 0:
                    curAngleParam = typeList.get(position);
                    if(mCurPopType < mSubTabTxtTVs.length)
                        mSubTabTxtTVs[mCurPopType].setText(curAngleParam.getName());
                    break;
                case 1:
                    curColorParam = colorList.get(position);
                    // Position 0 is the local "不限" entry, so the tab goes back to its default name
                    // instead of showing that entry's name.
                    if (position == 0) {
                        if(mCurPopType < mSubTabTxtTVs.length)
                            mSubTabTxtTVs[mCurPopType].setText(mSubTabNames[mCurPopType]);
                    } else {
                        if(mCurPopType < mSubTabTxtTVs.length)
                            mSubTabTxtTVs[mCurPopType].setText(curColorParam.getName());
                    }
                    break;
                // Type 3 has no break and continues into case 2. The model is read again at the
                // same position, the tab label is skipped because 3 is not below the array length,
                // and the counter still fires.
                case 3:
                    curModelParam = modelList.get(position);
                    mTitleTV.setText(curModelParam.getName());
                case 2:
                    curModelParam = modelList.get(position);
                    // In series mode position 0 is the "不限" placeholder. In model mode the list
                    // has no placeholder, but this branch runs only for type 3 there, and the
                    // length check skips it.
                    if (position == 0) {
                        if(mCurPopType < mSubTabTxtTVs.length)
                            mSubTabTxtTVs[mCurPopType].setText(mSubTabNames[mCurPopType]);
                    } else {
                        if(mCurPopType < mSubTabTxtTVs.length)
                            mSubTabTxtTVs[mCurPopType].setText(curModelParam.getName());
                    }
                    CountUtils.incCounterAsyn(CarPhotoActivity.this, 2243, getSortUrl()
                            + "&uuid=" + curModelParam.getId());
                    break;
                default:
                    break;
            }

            // Dismissing triggers dismissPopAndResetCurParam2Default. The list then reloads from
            // page 1 with the new filters.
            mPopupWindow.dismiss();

            mProgressBar.setVisibility(View.VISIBLE);
            loadData(getSortUrl(), true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The page label passed on resume depends on the mode. onPause makes the matching call.
        if (fromType == CAR_SERIAL) {
            Mofang.onResume(this, "车系图集页");
        } else {
            Mofang.onResume(this, "车型图集页");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * @ClassName: MyListViewAdapter.java
     * @Description: 图集筛选参数列表
     */
    private class MyListViewAdapter extends BaseDataAdapter<PhotoParams> {

        public MyListViewAdapter(Context c) {
            super(c);
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup viewGroup) {
            // Rows are recycled through the ViewHolder tag. A new row is inflated only when there
            // is no view to reuse.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.car_photo_listview_item, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.car_photo_listview_item_title);
                convertView.setBackgroundResource(R.drawable.car_listview_item_bg);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PhotoParams item = null;

            // The row matching the current selection's id turns blue. In night mode other rows
            // keep whatever colour the row already had. Types 2 and 3 both use modelList and
            // curModelParam.
            switch (mCurPopType) {
                case 0:
                    item = typeList.get(postion);
                    if (curAngleParam.getId() == item.getId()) {
                        viewHolder.title.setTextColor(getResources().getColor(R.color.blue));
                    } else {
                        if (!Env.isNightMode) {
                            viewHolder.title.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                    break;
                case 1:
                    item = colorList.get(postion);
                    if (curColorParam.getId() == item.getId()) {
                        viewHolder.title.setTextColor(getResources().getColor(R.color.blue));
                    } else {
                        if (!Env.isNightMode) {
                            viewHolder.title.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                    break;
                case 2:
                case 3:
                    item = modelList.get(postion);
                    if (curModelParam.getId() == item.getId()) {
                        viewHolder.title.setTextColor(getResources().getColor(R.color.blue));
                    } else {
                        if (!Env.isNightMode) {
                            viewHolder.title.setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                    break;
            }
            // An unknown mCurPopType leaves item null, and the row keeps its previous text.
            if (item != null) {
                viewHolder.title.setText(item.getName());
            }
            return convertView;
        }

        private final class ViewHolder {
            private TextView title;
        }
    }

    /**
     * One filter option: an id sent in the photo query and a label shown in the popup. The
     * no-argument constructor leaves id 0, which getSortUrl treats as no selection.
     */
    public static class PhotoParams {
        private int id;
        private String name;

        public PhotoParams() {
        }

        public PhotoParams(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "PhotoParams [name=" + name + ", id=" + id + "]";
        }
    }

    /**
     * Gson target for the filter endpoint. The JSON keys types, colors and models map to these
     * lists, which stay null when a key is absent.
     */
    public static class AllParams {
        @SerializedName("types")
        private ArrayList<PhotoParams> typeList = null;
        @SerializedName("colors")
        private ArrayList<PhotoParams> colorList = null;
        @SerializedName("models")
        private ArrayList<PhotoParams> modelList = null;

        public ArrayList<PhotoParams> getTypeList() {
            return typeList;
        }

        public ArrayList<PhotoParams> getColorList() {
            return colorList;
        }

        public ArrayList<PhotoParams> getModelList() {
            return modelList;
        }

    }
}
