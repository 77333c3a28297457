/*
 * Shows the photo gallery of a car series, or of one model, as one tab per view angle, with colour
 * and model filters in sliding side layers. Intent extras are read into static fields that the
 * page fragments read. init then fetches the angle, colour and model lists; only after that
 * succeeds do the tabs, filter adapters and page-change listener exist. Every change of angle,
 * colour or model updates the matching cur*Param, rebuilds the request URL in getSortUrl and makes
 * the fragment of the current tab load it again.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.pageindicator.TabPageIndicator;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.drabevan.android.common.utils.SerializableMap;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.annotations.SerializedName;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 车系/车型图集页（1.5版）：按外观角度分标签页（CarPhotoFragment），颜色和车型在右侧滑层中筛选
 */
public class CarPhotoActivity15 extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra keys. FROM_TYPE defaults to CAR_SERIAL (series gallery); any other value opens
     * the single-model gallery and hides the model filter.
     */
    public static final String FROM_TYPE = "fromType";
    public static final String CARPHOTO_TITLE = "carTitle";
    public static final String CARMODEL_ID = "carModelId";
    public static final String CARSERIES_ID = "carSeriesId";
    public static final String REDUCEFROM = "reducefrom";
    public static final String CARMODELPRICEJSON = "carmodelpricejson";
    public static final String REDUCEMAP = "reducemap";

    public static final int CAR_SERIAL = 0;

    // 供 CarPhotoFragment 读取
    public static String mCarSeriesId = "";
    /**
     * These statics are overwritten each time an instance reads its intent. getStringExtra gives
     * null for an absent extra, so the initial "" does not survive an intent without these keys.
     */
    public static String mCarModelId = "";
    public static String mCurTitle = "";
    public static int reduceFrom;
    public static String reduceJson;
    public static SerializableMap reduceMap;

    public SlidingLayer color_sliding;
    public SlidingLayer model_sliding;
    public CarPhotoFragment curFragent;
    /**
     * Current angle, colour and model filters. For colour and model, id 0 is the "不限" entry put
     * first in their lists, meaning no filter.
     */
    public PhotoParams curAngleParam = new PhotoParams();
    public PhotoParams curColorParam = new PhotoParams();
    public PhotoParams curModelParam = new PhotoParams();

    private int fromType = CAR_SERIAL;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private TextView mColorBtn;
    private TextView mModelBtn;
    private ListView mColorListView;
    private ListView mModelListView;
    private CarphotoTabAdapter mTabAdapter;
    private ModelAndColorAdapter<PhotoParams> mColorAdapter;
    private ModelAndColorAdapter<PhotoParams> mModelAdapter;
    /**
     * Filled only in the success callback of initParamsData. colorList and modelList always start
     * with the id 0 entry, so list position 0 means "no filter".
     */
    private ArrayList<PhotoParams> typeList = new ArrayList<PhotoParams>();
    private ArrayList<PhotoParams> colorList = new ArrayList<PhotoParams>();
    private ArrayList<PhotoParams> modelList = new ArrayList<PhotoParams>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.carphoto15_activity);
    }

    @Override
    protected void findViewById() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra(FROM_TYPE, CAR_SERIAL);
        mCarSeriesId = intent.getStringExtra(CARSERIES_ID);
        mCarModelId = intent.getStringExtra(CARMODEL_ID);
        mCurTitle = intent.getStringExtra(CARPHOTO_TITLE);
        reduceFrom = intent.getIntExtra(REDUCEFROM, 0);
        reduceJson = intent.getStringExtra(CARMODELPRICEJSON);
        reduceMap = (SerializableMap) intent.getSerializableExtra(REDUCEMAP);
        try {
            // A null or empty model id gives 0. "123" gives 123, and a non-numeric value such as
            // "abc" throws and falls back to 0. In the model gallery this preselects the model.
            curModelParam.setId(TextUtils.isEmpty(mCarModelId) ? 0 : Integer.valueOf(mCarModelId));
        } catch (NumberFormatException e) {
            curModelParam.setId(0);
        }

        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText(R.string.return_text);
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        actionBar.getTitleTV().setText(mCurTitle);

        mIndicator = (TabPageIndicator) findViewById(R.id.carphoto15_indicator);
        mViewPager = (ViewPager) findViewById(R.id.carphoto15_viewpager);
        mColorBtn = (TextView) findViewById(R.id.carphoto15_color_btn);
        mModelBtn = (TextView) findViewById(R.id.carphoto15_model_btn);
        color_sliding = (SlidingLayer) findViewById(R.id.carphoto15_color_sliding);
        model_sliding = (SlidingLayer) findViewById(R.id.carphoto15_model_sliding);
        color_sliding.setStickTo(-1);
        model_sliding.setStickTo(-1);
        mColorListView = (ListView) findViewById(R.id.carphoto15_color_listview);
        mModelListView = (ListView) findViewById(R.id.carphoto15_model_listview);
        // 车型图集只看这一款车型
        mModelBtn.setVisibility(fromType == CAR_SERIAL ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(this);
        mColorBtn.setOnClickListener(this);
        mModelBtn.setOnClickListener(this);
        mColorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into colorList, so position 0
                // is the "不限" entry and puts the plain label back on the button.
                curColorParam = colorList.get(position);
                // The adapter marks the selected row by id, so notifyDataSetChanged is needed to
                // redraw the highlight.
                mColorAdapter.setCurrentColor(curColorParam.getId());
                mColorAdapter.notifyDataSetChanged();
                mColorBtn.setText(position == 0 ? "颜色" : curColorParam.getName());
                color_sliding.closeLayer(true);
                // The layer is closed before reloading, so the new photos show up with the filter
                // out of the way.
                reloadCurrentPage();
            }
        });
        mModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the colour list, with modelList and the model button.
                curModelParam = modelList.get(position);
                mModelAdapter.setCurrentColor(curModelParam.getId());
                mModelAdapter.notifyDataSetChanged();
                mModelBtn.setText(position == 0 ? "车型" : curModelParam.getName());
                model_sliding.closeLayer(true);
                reloadCurrentPage();
            }
        });
    }

    @Override
    protected void init() {
        initParamsData();
    }

    /**
     * 取外观角度、颜色、车型三类筛选参数，角度作为标签页
     */
    private void initParamsData() {
        // Filter choices are always fetched by series id, also in the model gallery.
        String url = HttpURLs.PHOTOS_PARAMS_SELECT + "serialId=" + mCarSeriesId;
        OkHttpUtils.getGson(url, true, new GsonHttpHandler<AllParams>(AllParams.class) {
            @Override
            public void onSuccess(AllParams response) {
                // Clearing first keeps a repeated success from appending duplicate entries.
                typeList.clear();
                colorList.clear();
                modelList.clear();
                // The "不限" rows are put first, so they land at position 0 before any server
                // entries.
                colorList.add(new PhotoParams(0, "不限"));
                modelList.add(new PhotoParams(0, "不限"));
                if (response.getTypeList() != null) typeList.addAll(response.getTypeList());
                if (response.getColorList() != null) colorList.addAll(response.getColorList());
                if (response.getModelList() != null) modelList.addAll(response.getModelList());
                // With no angle types from the server, a single tab with id 1 is made. The pager
                // then always has a page, and typeList.get(0) below cannot fail.
                if (typeList.isEmpty()) {
                    typeList.add(new PhotoParams(1, "外观"));
                }
                curAngleParam = typeList.get(0);

                mColorAdapter = new ModelAndColorAdapter<PhotoParams>(CarPhotoActivity15.this, toMap("颜色", colorList));
                mColorAdapter.setModelOrcolor(1);
                // Passing the current id keeps a model preset from the intent highlighted when the
                // list first appears.
                mColorAdapter.setCurrentColor(curColorParam.getId());
                mColorListView.setAdapter(mColorAdapter);
                mModelAdapter = new ModelAndColorAdapter<PhotoParams>(CarPhotoActivity15.this, toMap("车型", modelList));
                mModelAdapter.setModelOrcolor(0);
                mModelAdapter.setCurrentColor(curModelParam.getId());
                mModelListView.setAdapter(mModelAdapter);

                // Tabs are built from typeList. curFragent starts as the first page, which matches
                // curAngleParam = typeList.get(0).
                mTabAdapter = new CarphotoTabAdapter(getSupportFragmentManager(), typeList);
                mViewPager.setAdapter(mTabAdapter);
                curFragent = mTabAdapter.getFirstFragment();
                mIndicator.setViewPager(mViewPager);
                // The listener goes on the indicator, which takes over page changes from the
                // pager. Each newly selected tab sets the angle filter from typeList at the same
                // index and reloads.
                mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        curAngleParam = typeList.get(position);
                        reloadCurrentPage();
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showLoadFailure(CarPhotoActivity15.this);
            }
        });
    }

    /**
     * Wraps the list in a one-section map keyed by the section title, which is the form
     * ModelAndColorAdapter takes.
     */
    private LinkedHashMap<String, List<PhotoParams>> toMap(String section, List<PhotoParams> list) {
        LinkedHashMap<String, List<PhotoParams>> map = new LinkedHashMap<String, List<PhotoParams>>();
        map.put(section, list);
        return map;
    }

    /**
     * 当前标签页按新的筛选条件重新加载（条件没变时 CarPhotoFragment 不会重复请求）
     */
    private void reloadCurrentPage() {
        // Before the params have loaded there are no tabs, so filter changes are ignored.
        if (mTabAdapter == null) {
            return;
        }
        // The fragment of the visible tab is looked up again each time, because the user may have
        // swiped since the last reload. It can be null if the pager has not created it yet.
        curFragent = mTabAdapter.getFragment(mViewPager.getCurrentItem());
        if (curFragent != null) {
            curFragent.loadData(getSortUrl(), true);
        }
    }

    public String getSortUrl() {
        // 什么都没选时默认看外观
        if (curColorParam.getId() == 0 && curAngleParam.getId() == 0 && curModelParam.getId() == 0) {
            // This changes the id on the shared curAngleParam object, which is also an element of
            // typeList, so typeId stays 1 for later requests.
            curAngleParam.setId(1);
        }
        if (fromType == CAR_SERIAL) {
            // Example: series "12", model 0, colour 5, angle 3 gives CAR_PHOTOS +
            // "serialGroupId=12&modelId=0&colorId=5&typeId=3". The model gallery below leaves out
            // serialGroupId and relies on modelId.
            return HttpURLs.CAR_PHOTOS
                    + "serialGroupId=" + mCarSeriesId
                    + "&modelId=" + curModelParam.getId()
                    + "&colorId=" + curColorParam.getId()
                    + "&typeId=" + curAngleParam.getId();
        }
        return HttpURLs.CAR_PHOTOS
                + "modelId=" + curModelParam.getId()
                + "&colorId=" + curColorParam.getId()
                + "&typeId=" + curAngleParam.getId();
    }

    @Override
    public void onClick(View v) {
        // Each filter button first closes the other layer, so at most one layer is open. It then
        // toggles its own layer and opens it only once its adapter exists.
        int id = v.getId();
        if (id == R.id.actionLeftIV) {
            finish();
        } else if (id == R.id.carphoto15_color_btn) {
            if (model_sliding.isOpened()) {
                model_sliding.closeLayer(true);
            }
            if (color_sliding.isOpened()) {
                color_sliding.closeLayer(true);
            } else if (mColorAdapter != null) {
                color_sliding.openLayer(true);
            }
        } else if (id == R.id.carphoto15_model_btn) {
            if (color_sliding.isOpened()) {
                color_sliding.closeLayer(true);
            }
            if (model_sliding.isOpened()) {
                model_sliding.closeLayer(true);
            } else if (mModelAdapter != null) {
                model_sliding.openLayer(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open layer first, checking colour before model. It leaves the page only
        // when neither layer is open.
        if (color_sliding.isOpened()) {
            color_sliding.closeLayer(true);
        } else if (model_sliding.isOpened()) {
            model_sliding.closeLayer(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page label passed on resume differs between the series and the model gallery.
        Mofang.onResume(this, fromType == CAR_SERIAL ? "车系图集页" : "车型图集页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    /**
     * Id and name pair filled by Gson from the filter response. Id 0 is used locally for the "不限"
     * entry, and name can only be set through the constructor.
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

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Gson reads the JSON arrays "types", "colors" and "models". A key absent from the response
     * leaves its list null, which onSuccess checks before adding.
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
