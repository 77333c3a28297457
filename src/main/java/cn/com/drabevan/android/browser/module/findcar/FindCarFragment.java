/*
 * Builds a car filter screen with a price range slider and nine option grids. Picks are turned
 * into a query string and sent to a filter service, which returns how many series match and which
 * option values are still available; the same string is passed to a result screen. getPam reads
 * option definitions from a cached config file and copies them into ChooseItem objects that each
 * ParameterAdapter already holds, so a notifyDataSetChanged is enough to show them. Each selection
 * change writes a value field and calls updatePam, which builds the query with getParameter and,
 * on success, refreshes the allowed lists through getUpdateList. getView redraws each cell from
 * those fields, and while the progress bar is visible it works as an in-flight flag that blocks
 * taps.
 */
package cn.com.drabevan.android.browser.module.findcar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.buyAuto.ChooseItem;
import cn.com.drabevan.android.browser.bean.buyAuto.Options;
import cn.com.drabevan.android.browser.bean.buyAuto.Partitions;
import cn.com.drabevan.android.browser.bean.buyAuto.PriceChooseOption;
import cn.com.drabevan.android.browser.bean.buyAuto.result.Data;
import cn.com.drabevan.android.browser.bean.buyAuto.result.Fact;
import cn.com.drabevan.android.browser.bean.buyAuto.result.SearchResult;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.quicksearch.SearchCarActivity;
import cn.com.drabevan.android.browser.module.locationcity.CityLocationActivity;
import cn.com.drabevan.android.browser.module.locationcity.SelectedConfig;
import cn.com.drabevan.android.browser.okhttpservice.GsonHttpHandler;
import cn.com.drabevan.android.browser.okhttpservice.OkHttpUtils;
import cn.com.drabevan.android.browser.widget.CustomException;
import cn.com.drabevan.android.browser.widget.rangebar.AdvancedRangeSeekBar;
import cn.com.drabevan.android.browser.widget.rangebar.RangeBarOnChangeListener;
import cn.com.drabevan.android.browser.widget.rangebar.RangeBarOnClickListener;
import cn.com.drabevan.android.browser.widget.rangebar.RangeBarOnScrollListener;
import cn.com.drabevan.android.common.config.Env;
import cn.com.drabevan.android.common.config.HttpURLs;
import cn.com.fentara.android.browser.utils.AsyncResonseHandler;
import cn.com.fentara.android.browser.utils.DisplayUtils;
import cn.com.fentara.android.browser.utils.InternalStorageUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.NetworkUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindCarFragment extends BaseFragment {
    private View view;
    private TextView rangeTxt;
    private AdvancedRangeSeekBar rangeSeekBar;
    private GridView jbGridView; // 级别
    private GridView plGridView; // 排量
    private GridView bsxGridView;// 变速箱
    private GridView countryGridView;//国别
    private GridView mkidGridView;//车身类型
    private GridView qdfsGridView;//驱动方式
    private GridView rlGridView;//燃料
    private GridView zwGridView;//座位
    private GridView pzGridView;
    private LinearLayout llFindcarContent;
    private LinearLayout main_parameter_ll;
    private LinearLayout other_parameter_ll;
    private LinearLayout showMoreBtn;
    private LinearLayout showLessBtn;
    private LinearLayout resetBtn;
    private LinearLayout resultBtn;
    private TextView resultTv;
    private TextView curScaleTv;
    private FrameLayout seekTipsFl;
    private ProgressBar progressBar;
    private CustomException customException;
    private ScrollView scrollView;
    private ParameterAdapter jbGridAdapter;
    private ParameterAdapter plGridAdapter;
    private ParameterAdapter bsxGridAdapter;
    private ParameterAdapter countryGridAdapter;
    private ParameterAdapter mkidGridAdapter;
    private ParameterAdapter qdfsGridAdapter;
    private ParameterAdapter rlGridAdapter;
    private ParameterAdapter zwGridAdapter;
    private ParameterAdapter pzGridAdapter;
    private Button cityBtn;
    private Button searchBtn;

    /**
     * Created up front so the adapters can be built in findViewById before any data exists. getPam
     * later fills these same instances in place, and each adapter keeps a reference to its own
     * instance.
     */
    private ChooseItem jbChooseItem = new ChooseItem();
    private ChooseItem plChooseItem = new ChooseItem();
    private ChooseItem bsxChooseItem = new ChooseItem();
    private ChooseItem countryChooseItem = new ChooseItem();
    private ChooseItem mkidChooseItem = new ChooseItem();
    private ChooseItem qdfsChooseItem = new ChooseItem();
    private ChooseItem rlChooseItem = new ChooseItem();
    private ChooseItem zwChooseItem = new ChooseItem();
    private ChooseItem pzChooseItem = new ChooseItem();
    private List<ChooseItem> parameterList;
    /**
     * Maps the display name of a level option to its drawable. getView uses a missing key to
     * decide that an option has no picture.
     */
    private Map<String, Integer> parameterImgMap;
    /**
     * Selected value for each single-choice category, or null when nothing is chosen. getParameter
     * leaves a null or empty value out of the query, and getView checks the cell whose value or
     * partition value equals it.
     */
    private String jbValue; // 级别
    private String plValue; // 排量
    private String bsxValue;//变速箱
    private String countryValue;//国别
    private String mkidValue;//车身类型
    private String qdfsValue;//驱动方式
    private String rlValue;//燃料
    private String zwValue;//座位
    /**
     * Multi-choice selection for the pz grid. Each tap adds or removes one option value, and
     * getParameter joins the entries with commas in insertion order.
     */
    private List<String> pzValue = new ArrayList<>();
    /**
     * Values the server last reported as still available, one list per category. They stay null
     * until the first successful updatePam, and until then getView leaves every option enabled.
     */
    private List<String> jbList;
    private List<String> plList;
    private List<String> bsxList;
    private List<String> countryList;
    private List<String> mkidList;
    private List<String> qdfsList;
    private List<String> rlList;
    private List<String> zwList;
    private List<String> pzList;
    private int[] parameterImgArray = {R.drawable.car_mini, R.drawable.car_samll,
            R.drawable.car_compact, R.drawable.car_middle, R.drawable.car_middle_large,
            R.drawable.car_luxury, R.drawable.car_sports, R.drawable.car_mpv,
            R.drawable.car_suv, R.drawable.car_commercial};
    /**
     * Half the pixel width of the current-value tip image, used to centre the floating tip over
     * the slider position.
     */
    private int curScaleTipsIvWidth;
    private boolean isHaveData;
    private String curCity = "null";
    /**
     * Match count from the most recent successful filter response. It stays null until the first
     * one arrives and is forwarded unchanged to the result screen.
     */
    private String resultTotal;
    private String parameterValue;
    /**
     * zdjValue and zgjValue are the lower and upper price bounds sent as ps and pe. The unlimited
     * case is stored as "0" and null, and null drops pe from the query.
     */
    private String zdjValue;
    private String zgjValue;
    private boolean isFirstIn = true;
    private String lastCityCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the id of the currently selected city from SelectedConfig each time the fragment
        // resumes.
        lastCityCode = SelectedConfig.getCurCity(mActivity).getId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fills the level-name-to-image table and then starts loading the option definitions. The
     * table must exist before any grid is drawn, because getView reads it for every cell.
     */
    public void initData() {
        parameterImgMap = new HashMap<>();
        parameterImgMap.put("微型车", R.drawable.car_mini);
        parameterImgMap.put("小型车", R.drawable.car_samll);
        parameterImgMap.put("紧凑型车", R.drawable.car_compact);
        parameterImgMap.put("中型车", R.drawable.car_middle);
        parameterImgMap.put("中大型车", R.drawable.car_middle_large);
        parameterImgMap.put("大型车", R.drawable.car_luxury);
        parameterImgMap.put("跑车", R.drawable.car_sports);
        parameterImgMap.put("MPV", R.drawable.car_mpv);
        parameterImgMap.put("SUV", R.drawable.car_suv);
        parameterImgMap.put("商用车", R.drawable.car_commercial);
        // The file is read asynchronously, so this returns before the options exist. The grids
        // stay empty until the callback copies the data and notifies the adapters.
        getPam();//获取车的级别类型
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Runs on every layout load, so the option definitions are reloaded from the cached file
        // even when the view tree is reused.
        initData();
        // Inflates only while mView is still null, so a later call keeps the existing view tree
        // and whatever state its widgets hold.
        if (mView == null) {
            mView = inflater.inflate(R.layout.find_car_main, null);

        }

    }

    @Override
    protected void findViewById() {
        scrollView = (ScrollView) mView.findViewById(R.id.scrollView);
        customException = (CustomException) mView.findViewById(R.id.exception_view);
        rangeTxt = (TextView) mView.findViewById(R.id.rangeTxt);
        rangeSeekBar = (AdvancedRangeSeekBar) mView.findViewById(R.id.rangeSeekBar);
        // The last stored range restores both slider handles, so the slider reopens at the range
        // the user left it on.
        int[] priceRange = SelectedConfig.getPriceRange(mActivity);
        rangeSeekBar.setLeftScaleValue(priceRange[0]);
        rangeSeekBar.setRightScaleValue(priceRange[1]);//设置左右游标值
        // The stored bounds are copied into the query fields as decimal strings. The first query
        // therefore sends both ps and pe, even for a range the scroll handlers would treat as
        // unlimited.
        zdjValue = priceRange[0] + "";
        zgjValue = priceRange[1] + "";
        rangeSeekBar.setLeftIndicatorDirection(1);//设置左游标标语方向
        rangeSeekBar.setRightIndicatorDirection(0);//设置右游标标语方向
        rangeSeekBar.setIndicatorPosition(AdvancedRangeSeekBar.POSITON_SCALE_VALUE_BEHIND);//设置左右游标与文本框相对位置
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.seek_indicator_current);
        // Half of the decoded bitmap's width. For example, a 60-pixel image gives 30, which is the
        // offset that centres the tip on the touch point.
        curScaleTipsIvWidth = bmp.getWidth() / 2;
        rangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拖动时禁止外层ScrollView拦截触摸事件，抬起后恢复
                if (event.getAction() == MotionEvent.ACTION_UP)
                    scrollView.requestDisallowInterceptTouchEvent(false);
                else
                    scrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the seek bar still receives it
                // and does its own dragging after the scroll view has been told not to intercept.
                return false;
            }
        });
        //点击价格条的响应
        rangeSeekBar.setRangeBarOnClickListener(new RangeBarOnClickListener() {

            @Override
            public void onClick(int leftValue, int rightValue) {
                // Only the left value picks the label here. For example, left 3 shows "5万以下", left
                // 120 shows "100万以上", and left 10 with right 30 shows "10-30万".
                if (leftValue < 5) {
                    rangeTxt.setText("5万以下");
                } else if (leftValue >= 100) {
                    rangeTxt.setText("100万以上");
                } else {
                    rangeTxt.setText(leftValue + "-" + rightValue
                            + "万");
                }
            }

        });
        //滑动所进行的响应
        rangeSeekBar.setOnScrollListener(new RangeBarOnScrollListener() {
            @Override
            public void onScroll(int leftValue, int rightValue, int currentValue, float currentPrecentX) {
                // Values below 5 on the left or above 100 on the right mean that end is open. For
                // example, 3 and 101 show "不限", 3 and 40 show "40万以下", 20 and 101 show "20万以上",
                // and 20 and 40 show "20-40万".
                if (leftValue < 5 && rightValue > 100) {
                    rangeTxt.setText("不限");
                } else if (leftValue < 5) {
                    rangeTxt.setText(rightValue
                            + "万以下");
                } else if (rightValue > 100) {
                    rangeTxt.setText(leftValue
                            + "万以上");
                } else {
                    rangeTxt.setText(leftValue + "-" + rightValue
                            + "万");
                }
                // The tip stays visible during the drag and is hidden again in onScrollFinished.
                seekTipsFl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Clamps the tip against the right screen edge. With a half width of 30 and a
                // screen width of 1080, x = 1060 gives 30 + 1060 ≥ 1080, so the margin becomes
                // 1080 − 60 = 1020; x = 200 gives a margin of 170.
                if (curScaleTipsIvWidth + currentPrecentX >= Env.screenWidth)
                    lp.leftMargin = Env.screenWidth - curScaleTipsIvWidth * 2;
                else
                    lp.leftMargin = (int) currentPrecentX - curScaleTipsIvWidth;
                // Checked after the right-edge case, so a touch closer to the left than the half
                // width pins the tip at margin 0 instead of a negative margin. For example, x = 20
                // with a half width of 30 gives 0.
                if (currentPrecentX < curScaleTipsIvWidth)
                    lp.leftMargin = 0;
                lp.topMargin = DisplayUtils.dip2px(mActivity, 10);
                // Any value past 100 shows as "100+", which matches the open upper end used in the
                // label logic.
                curScaleTv.setText(currentValue > 100 ? "100+" : currentValue + "");
                seekTipsFl.setLayoutParams(lp);
            }

            @Override
            public void onScrollFinished(int leftValue, int rightValue) {
                // Hiding uses INVISIBLE, which keeps the tip's layout space, so the next scroll
                // only needs to set new margins.
                seekTipsFl.setVisibility(View.INVISIBLE);
                // The fully open range, for example left 2 and right 101, becomes ps=0 with no pe,
                // so the request has no upper price limit.
                if (leftValue < 5 && rightValue > 100) {
                    zdjValue = "0";
                    zgjValue = null;
                } else {
                    zdjValue = leftValue + "";
                    zgjValue = rightValue + "";
                }
                // The query is sent with the new bounds first, and then the raw handle values are
                // saved so findViewById can restore them next time. The raw values are saved, not
                // the mapped "0"/null pair.
                updatePam();
                SelectedConfig.setPriceRange(mActivity, leftValue, rightValue);
            }

            @Override
            public void onScrollEnd(int leftValue, int rightValue) {
            }
        });
        //价格条数值变化的响应
        rangeSeekBar.setRangeBarOnChangeListener(new RangeBarOnChangeListener() {

            @Override
            public void onChange(int leftValue, int rightValue) {
            }

            @Override
            public void onLeftChange(int leftValue, int rightValue) {
            }

            @Override
            public void onRightChange(int leftValue, int rightValue) {
                // Of the change callbacks, only the right-handle one formats the label and
                // re-queries. It uses the same label and bound rules as onScroll and
                // onScrollFinished.
                if (leftValue < 5 && rightValue > 100) {
                    rangeTxt.setText("不限");
                } else if (leftValue < 5) {
                    rangeTxt.setText(rightValue
                            + "万以下");
                } else if (rightValue > 100) {
                    rangeTxt.setText(leftValue
                            + "万以上");
                } else {
                    rangeTxt.setText(leftValue + "-" + rightValue
                            + "万");
                }


                // Same mapping as in onScrollFinished: when both ends are open, the lower bound is
                // "0" and the upper bound is left out.
                if (leftValue < 5 && rightValue > 100) {
                    zdjValue = "0";
                    zgjValue = null;
                } else {
                    zdjValue = leftValue + "";
                    zgjValue = rightValue + "";
                }
                updatePam();
                SelectedConfig.setPriceRange(mActivity, leftValue, rightValue);
            }
        });

        main_parameter_ll = (LinearLayout) mView.findViewById(R.id.main_parameter_ll);
        other_parameter_ll = (LinearLayout) mView.findViewById(R.id.other_parameter_ll);
        showMoreBtn = (LinearLayout) mView.findViewById(R.id.showMoreBtn);
        showLessBtn = (LinearLayout) mView.findViewById(R.id.showLessBtn);
        resetBtn = (LinearLayout) mView.findViewById(R.id.resetBtn);
        resultBtn = (LinearLayout) mView.findViewById(R.id.resultBtn);
        resultTv = (TextView) mView.findViewById(R.id.resultTv);
        seekTipsFl = (FrameLayout) mView.findViewById(R.id.seekTipsFl);
        curScaleTv = (TextView) mView.findViewById(R.id.curScaleTv);
        progressBar = (ProgressBar) mView.findViewById(R.id.app_progressbar);
        searchBtn = (Button) mView.findViewById(R.id.searchBtn);

        // Hidden at start because its visibility is the in-flight flag. If it were left visible,
        // grid taps and the result button would be ignored until the first request finished.
        progressBar.setVisibility(View.GONE);

        jbGridView = (GridView) mView.findViewById(R.id.jbGridView);
        plGridView = (GridView) mView.findViewById(R.id.plGridView);
        bsxGridView = (GridView) mView.findViewById(R.id.bsxGridView);
        countryGridView = (GridView) mView.findViewById(R.id.countryGridView);
        mkidGridView = (GridView) mView.findViewById(R.id.mkidGridView);
        qdfsGridView = (GridView) mView.findViewById(R.id.qdfsGridView);
        rlGridView = (GridView) mView.findViewById(R.id.rlGridView);
        zwGridView = (GridView) mView.findViewById(R.id.zwGridView);
        pzGridView = (GridView) mView.findViewById(R.id.pzGridView);

        // Each adapter gets a category code that selects which value field, allowed list and
        // dialog title it uses. The codes "gb" and "csjg" pair with the server fields "country"
        // and "mkid" through countryList and mkidList.
        jbGridAdapter = new ParameterAdapter("jb", jbChooseItem);
        plGridAdapter = new ParameterAdapter("pl", plChooseItem);
        bsxGridAdapter = new ParameterAdapter("bsx", bsxChooseItem);
        countryGridAdapter = new ParameterAdapter("gb", countryChooseItem);
        mkidGridAdapter = new ParameterAdapter("csjg", mkidChooseItem);
        qdfsGridAdapter = new ParameterAdapter("qdfs", qdfsChooseItem);
        rlGridAdapter = new ParameterAdapter("rl", rlChooseItem);
        zwGridAdapter = new ParameterAdapter("zw", zwChooseItem);
        pzGridAdapter = new ParameterAdapter("pz", pzChooseItem);

        jbGridView.setAdapter(jbGridAdapter);
        plGridView.setAdapter(plGridAdapter);
        bsxGridView.setAdapter(bsxGridAdapter);
        countryGridView.setAdapter(countryGridAdapter);
        mkidGridView.setAdapter(mkidGridAdapter);
        qdfsGridView.setAdapter(qdfsGridAdapter);
        rlGridView.setAdapter(rlGridAdapter);
        zwGridView.setAdapter(zwGridAdapter);
        pzGridView.setAdapter(pzGridAdapter);

    }


    /**
     * One shared listener serves all five buttons and dispatches on view id.
     */
    @Override
    protected void setListener() {
        showMoreBtn.setOnClickListener(onClickListener);
        showLessBtn.setOnClickListener(onClickListener);
        resetBtn.setOnClickListener(onClickListener);
        resultBtn.setOnClickListener(onClickListener);
        searchBtn.setOnClickListener(onClickListener);

    }

    @Override
    protected void init() {

    }

    protected void loadKeywordsData() {//检查本地数据
        InternalStorageUtils.asynReadInternalFile(mActivity, "keywords.config", new AsyncResonseHandler() {
            @Override
            protected void onSuccess(String json) {
                super.onSuccess(json);
                if (json != null && !json.equals("")) {
                    isHaveData = true;
                } else {
                    isHaveData = false;
                }
            }
        });
    }

    /**
     * Routes each button id to its action. Ids not listed here are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.resetBtn:
                    reSetParameter();
                    break;
                case R.id.resultBtn:
                    showSearchResult();
                    break;
                case R.id.showMoreBtn:
                    showMore();
                    break;
                case R.id.showLessBtn:
                    showLess();
                    break;
                case R.id.searchBtn:
                    searchCar();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Row view references gathered in getView. A new holder is built for each call and is not
     * stored on the row.
     */
    class ViewHolder {
        ImageView parameterImgIv;
        TextView parameterNameTv;
        ImageView hasChildIv;
        UnenableLine unenableLine;
    }

    /**
     * Redraws all nine grids. Because getView takes checked, enabled and label state only from the
     * fragment's fields, this is how selection and availability changes reach the screen.
     */
    private void notificationAllAdapter() {
        jbGridAdapter.notifyDataSetChanged();
        plGridAdapter.notifyDataSetChanged();
        bsxGridAdapter.notifyDataSetChanged();
        countryGridAdapter.notifyDataSetChanged();
        mkidGridAdapter.notifyDataSetChanged();
        qdfsGridAdapter.notifyDataSetChanged();
        rlGridAdapter.notifyDataSetChanged();
        zwGridAdapter.notifyDataSetChanged();
        pzGridAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for one option grid. The code string chooses which fragment fields a cell reads and
     * writes, and the shared ChooseItem supplies the options. Cell state is recomputed on every
     * getView call.
     */
    private class ParameterAdapter extends BaseAdapter {
        private String code;
        private ChooseItem chooseItem;
        /**
         * Position of the last option picked by a plain tap, with 100 meaning none. A second tap
         * on the same position clears the choice.
         */
        private int lastPostion = 100;

        public ParameterAdapter(String code, ChooseItem chooseItem) {
            this.code = code;
            this.chooseItem = chooseItem;
        }

        /**
         * Used by the reset action to clear the toggle memory, so the next tap on any option
         * selects it instead of clearing it.
         */
        public void setLastPostion(int lastPostion) {
            this.lastPostion = lastPostion;
        }

        @Override
        public int getCount() {
            if (chooseItem != null && chooseItem.getOptions() != null) {
                return chooseItem.getOptions().size();
            }
            return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call in place of the given convertView. No checked
            // or disabled state carries over from an earlier row, so everything below must set it
            // again.
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.find_car_other_parameter_layout_item_item, null);
            viewHolder.parameterNameTv = (TextView) convertView.findViewById(R.id.parameterNameTv);
            viewHolder.parameterImgIv = (ImageView) convertView.findViewById(R.id.parameterImgIv);
            viewHolder.hasChildIv = (ImageView) convertView.findViewById(R.id.hasChildIv);
            viewHolder.unenableLine = (UnenableLine) convertView.findViewById(R.id.unenableLine);
            //有对应图片的选项显示图片
            boolean flag = true;
            // Sets the image and also tests for a mapping. If the name has no entry, the map
            // returns null, unboxing it to int throws, and flag becomes false so the jb branch
            // below skips the picture.
            try {
                viewHolder.parameterImgIv.setImageResource(parameterImgMap.get(chooseItem.getOptions().get(position).getName()));
            } catch (Exception e) {
                flag = false;
                Log.i("flag", "false");
            }
            viewHolder.parameterNameTv.setText(chooseItem.getOptions().get(position).getName());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Network is checked before any state changes. updatePam would also refuse
                    // offline, which would leave a value set but the cell not refreshed.
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.hit_network_failure));
                        return;
                    }
                    // A visible progress bar means a filter request is still running, so the tap
                    // is dropped without changing any selection.
                    if (progressBar.getVisibility() == View.VISIBLE)
                        return;
                    // Options with partitions open a single-choice dialog for the sub-items
                    // instead of toggling directly.
                    if (chooseItem.getOptions().get(position).getPartitions() != null) {//有子项目
                        // Titles are defined for the eight single-choice codes. Any other code
                        // leaves the title null.
                        String chooseTitle = null;
                        if ("jb".equals(code)) {
                            chooseTitle = "请选择级别(单选)";
                        } else if ("pl".equals(code)) {
                            chooseTitle = "请选择排量(单选)";
                        } else if ("bsx".equals(code)) {
                            chooseTitle = "请选择变速箱(单选)";
                        } else if ("gb".equals(code)) {
                            chooseTitle = "请选择国别(单选)";
                        } else if ("csjg".equals(code)) {
                            chooseTitle = "请选择车身类型(单选)";
                        } else if ("qdfs".equals(code)) {
                            chooseTitle = "请选择驱动方式(单选)";
                        } else if ("rl".equals(code)) {
                            chooseTitle = "请选择燃料(单选)";
                        } else if ("zw".equals(code)) {
                            chooseTitle = "请选择座位(单选)";
                        }
                        // The dialog receives the tapped option and a title, and reports the
                        // chosen partition, or null, through the callback below.
                        CustomDialog cd = new CustomDialog(mActivity, chooseItem.getOptions().get(position), chooseTitle, jbList);
                        cd.setResultCallBack(new CustomDialog.SingleChoiceResult() {
                            @Override
                            public void getResult(Partitions partitions) {
                                if ("jb".equals(code)) {
                                    // A null result clears the category's value, and the following
                                    // updatePam redraw shows the cell unchecked.
                                    if (partitions == null) {
                                        jbValue = null;
                                    } else {
                                        // The tapped cell is checked at once. The redraw after
                                        // updatePam also checks it, because the stored value now
                                        // equals one of its partition values.
                                        CheckableLayout check = (CheckableLayout) jbGridView.getChildAt(position);
                                        check.setChecked(true);
                                        jbValue = partitions.getValue();
                                    }
                                } else if ("pl".equals(code)) {
                                    if (partitions == null) {
                                        plValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) plGridView.getChildAt(position);
                                        check.setChecked(true);
                                        plValue = partitions.getValue();
                                    }
                                } else if ("bsx".equals(code)) {
                                    if (partitions == null) {
                                        bsxValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) bsxGridView.getChildAt(position);
                                        check.setChecked(true);
                                        bsxValue = partitions.getValue();
                                    }
                                } else if ("gb".equals(code)) {
                                    if (partitions == null) {
                                        countryValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) countryGridView.getChildAt(position);
                                        check.setChecked(true);
                                        countryValue = partitions.getValue();
                                    }
                                } else if ("csjg".equals(code)) {
                                    if (partitions == null) {
                                        mkidValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) mkidGridView.getChildAt(position);
                                        check.setChecked(true);
                                        mkidValue = partitions.getValue();
                                    }
                                } else if ("qdfs".equals(code)) {
                                    if (partitions == null) {
                                        qdfsValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) qdfsGridView.getChildAt(position);
                                        check.setChecked(true);
                                        qdfsValue = partitions.getValue();
                                    }
                                } else if ("rl".equals(code)) {
                                    if (partitions == null) {
                                        rlValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) rlGridView.getChildAt(position);
                                        check.setChecked(true);
                                        rlValue = partitions.getValue();
                                    }
                                } else if ("zw".equals(code)) {
                                    if (partitions == null) {
                                        zwValue = null;
                                    } else {
                                        CheckableLayout check = (CheckableLayout) zwGridView.getChildAt(position);
                                        check.setChecked(true);
                                        zwValue = partitions.getValue();
                                    }
                                }
                                // Runs after any dialog result, including a cleared one, so the
                                // count and availability lists follow the choice.
                                updatePam();
                            }
                        });
                        cd.show();

                    } else {
                        //没有子项目的item的点击响应
                        if ("jb".equals(code)) {
                            // Toggle on tap. With lastPostion 100, tapping 2 selects option 2;
                            // tapping 2 again sets the value to null; tapping 3 after 2 selects 3.
                            // The previously checked cell is unchecked by the redraw that
                            // updatePam triggers.
                            if (lastPostion != position) {
                                jbValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                jbValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("pl".equals(code)) {
                            if (lastPostion != position) {
                                plValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                plValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("bsx".equals(code)) {
                            if (lastPostion != position) {
                                bsxValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                bsxValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("gb".equals(code)) {
                            if (lastPostion != position) {
                                countryValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                countryValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("csjg".equals(code)) {
                            if (lastPostion != position) {
                                mkidValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                mkidValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("qdfs".equals(code)) {
                            if (lastPostion != position) {
                                qdfsValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                qdfsValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("rl".equals(code)) {
                            if (lastPostion != position) {
                                rlValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                rlValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("zw".equals(code)) {
                            if (lastPostion != position) {
                                zwValue = chooseItem.getOptions().get(position).getValue();
                                ((CheckableLayout) v).setChecked(true);
                            } else {
                                zwValue = null;
                                ((CheckableLayout) v).setChecked(false);
                            }
                        } else if ("pz".equals(code)) {
                            // The pz grid is multi-choice and toggles on the cell's own checked
                            // state, not on lastPostion, so several options can be in pzValue at
                            // once.
                            if (((CheckableLayout) v).isChecked()) {
                                pzValue.remove(chooseItem.getOptions().get(position).getValue());
                                ((CheckableLayout) v).setChecked(false);
                            } else {
                                pzValue.add(chooseItem.getOptions().get(position).getValue());
                                ((CheckableLayout) v).setChecked(true);
                            }
                        }

                        // Updated for every code, pz included. Tapping the stored position resets
                        // it to the sentinel 100; any other position becomes the new one.
                        if (lastPostion == position) {
                            lastPostion = 100;
                        } else {
                            lastPostion = position;
                        }
                        // Sends the new selection to the server and redraws the grids. The click
                        // has already passed the network check, so this does not return early for
                        // lack of network.
                        updatePam();
                    }
                }
            });

            // Only level options show a picture, and only when the name lookup above succeeded.
            if ("jb".equals(code)) {
                if (flag) {
                    viewHolder.parameterImgIv.setVisibility(View.VISIBLE);
                    viewHolder.parameterImgIv.setImageResource(parameterImgMap.get(chooseItem.getOptions().get(position).getName()));
                }

                // Once availability lists exist, an option whose value is not in the list is shown
                // disabled, struck through and unclickable. An empty list therefore disables every
                // option in the grid.
                if (jbList != null && !jbList.contains(chooseItem.getOptions().get(position).getValue())) {//该级别是否可选
                    convertView.setEnabled(false);
                    // Drops the click listener attached above, so a disabled cell cannot change
                    // the selection.
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                // A direct match between the option value and the stored value checks the cell.
                if (chooseItem.getOptions().get(position).getValue().equals(jbValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                // If the stored value belongs to one of this option's partitions, the cell is
                // checked and shows that partition's name. For example, after a sub-level is
                // picked in the dialog, the cell's label reads the sub-level's name.
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(jbValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("pl".equals(code)) {
                // Same three steps as the level branch, without images: disable when not in the
                // allowed list, check on a direct value match, or check and relabel on a partition
                // match.
                if (plList != null && !plList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(plValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(plValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("bsx".equals(code)) {
                if (bsxList != null && !bsxList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(bsxValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(bsxValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("gb".equals(code)) {
                if (countryList != null && !countryList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(countryValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(countryValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("csjg".equals(code)) {
                if (mkidList != null && !mkidList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(mkidValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(mkidValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("qdfs".equals(code)) {
                if (qdfsList != null && !qdfsList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(qdfsValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(qdfsValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("rl".equals(code)) {
                if (rlList != null && !rlList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(rlValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(rlValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("zw".equals(code)) {
                if (zwList != null && !zwList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                if (chooseItem.getOptions().get(position).getValue().equals(zwValue)) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
                List<Partitions> tmpList = chooseItem.getOptions().get(position).getPartitions();
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        if (tmpList.get(i).getValue().equals(zwValue)) {
                            ((CheckableLayout) convertView).setChecked(true);
                            viewHolder.parameterNameTv.setText(tmpList.get(i).getName());
                            break;
                        }
                    }
                }
            } else if ("pz".equals(code)) {
                // The multi-choice grid uses the same availability rule but has no partition
                // handling.
                if (pzList != null && !pzList.contains(chooseItem.getOptions().get(position).getValue())) {
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    viewHolder.parameterNameTv.setEnabled(false);
                    viewHolder.unenableLine.setVisibility(View.VISIBLE);
                }
                // Checked whenever its value is one of the current pz selections, so the checked
                // states survive each redraw.
                if (pzValue.contains(chooseItem.getOptions().get(position).getValue())) {
                    ((CheckableLayout) convertView).setChecked(true);
                }
            }
            // Applied to every cell; the float overload of setTextSize uses scaled pixels.
            viewHolder.parameterNameTv.setTextSize(15);
            // The arrow marks options that open a sub-item dialog when tapped.
            if (chooseItem.getOptions().get(position).getPartitions() != null) {
                viewHolder.hasChildIv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * 获取更新的列表
     */
    private void getUpdateList(List<Fact> factList) {
        // All nine lists are created together on the first response, so testing one of them is
        // enough.
        if (jbList == null) {
            jbList = new ArrayList<>();
            plList = new ArrayList<>();
            bsxList = new ArrayList<>();
            countryList = new ArrayList<>();
            mkidList = new ArrayList<>();
            qdfsList = new ArrayList<>();
            rlList = new ArrayList<>();
            zwList = new ArrayList<>();
            pzList = new ArrayList<>();
        }
        // Cleared on each response, so values missing from the latest facts become unavailable. A
        // field that appears twice has its items appended.
        jbList.clear();
        plList.clear();
        bsxList.clear();
        countryList.clear();
        mkidList.clear();
        qdfsList.clear();
        rlList.clear();
        zwList.clear();
        pzList.clear();
        // Facts are routed by server field name, and unknown fields are ignored. For example,
        // facts jb → [a, b] and country → [c] leave jbList = [a, b] and countryList = [c], with
        // every other list empty, so the next redraw disables all options in those other grids.
        for (int i = 0; i < factList.size(); i++) {
            if ("jb".equals(factList.get(i).getField())) {
                jbList.addAll(factList.get(i).getItems());
            } else if ("pl".equals(factList.get(i).getField())) {
                plList.addAll(factList.get(i).getItems());
            } else if ("bsx".equals(factList.get(i).getField())) {
                bsxList.addAll(factList.get(i).getItems());
            } else if ("country".equals(factList.get(i).getField())) {
                countryList.addAll(factList.get(i).getItems());
            } else if ("mkid".equals(factList.get(i).getField())) {
                mkidList.addAll(factList.get(i).getItems());
            } else if ("qdfs".equals(factList.get(i).getField())) {
                qdfsList.addAll(factList.get(i).getItems());
            } else if ("rl".equals(factList.get(i).getField())) {
                rlList.addAll(factList.get(i).getItems());
            } else if ("zw".equals(factList.get(i).getField())) {
                zwList.addAll(factList.get(i).getItems());
            } else if ("pz".equals(factList.get(i).getField())) {
                pzList.addAll(factList.get(i).getItems());
            }

        }
    }

    /**
     * 获取参数
     */
    private String getParameter() {
        // Rebuilds the whole parameter string from the current fields on every call, starting with
        // the current city id. Every part begins with "&" so it can follow the base query
        // directly.
        parameterValue = "";
        parameterValue = "&rid=" + SelectedConfig.getCurCity(mActivity).getId();
        // A null or empty value adds no parameter. This is how an open upper bound, stored as
        // null, disappears from the query.
        if (zdjValue != null && !"".equals(zdjValue)) {
            parameterValue += "&ps=" + zdjValue;
        }
        if (zgjValue != null && !"".equals(zgjValue)) {
            parameterValue += "&pe=" + zgjValue;
        }
        if (jbValue != null && !"".equals(jbValue)) {
            parameterValue += "&jb=" + jbValue;
        }
        if (plValue != null && !"".equals(plValue)) {
            parameterValue += "&pl=" + plValue;
        }
        if (bsxValue != null && !"".equals(bsxValue)) {
            parameterValue += "&bsx=" + bsxValue;
        }
        if (countryValue != null && !"".equals(countryValue)) {
            parameterValue += "&country=" + countryValue;
        }
        if (mkidValue != null && !"".equals(mkidValue)) {
            parameterValue += "&mkid=" + mkidValue;
        }
        if (qdfsValue != null && !"".equals(qdfsValue)) {
            parameterValue += "&qdfs=" + qdfsValue;
        }
        if (rlValue != null && !"".equals(rlValue)) {
            parameterValue += "&rl=" + rlValue;
        }
        if (zwValue != null && !"".equals(zwValue)) {
            parameterValue += "&zw=" + zwValue;
        }
        // Multiple pz picks become one comma-separated parameter. For example, [x, y] gives
        // "&pz=x,y", and an empty list adds nothing. A complete example: city 1, price 5–30, level
        // a gives "&rid=1&ps=5&pe=30&jb=a&pz=x,y".
        if (pzValue.size() != 0) {
            for (int i = 0; i < pzValue.size(); i++) {
                if (i == 0) {
                    parameterValue += "&pz=" + pzValue.get(i);
                } else {
                    parameterValue += "," + pzValue.get(i);
                }
            }
        }
        return parameterValue;
    }

    /**
     * 是否有网络
     */
    private boolean isNetWork() {
        // Shows the network-failure toast and returns false when offline, so callers only branch
        // on the result.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.hit_network_failure));
            return false;
        }
        return true;
    }

    /**
     * 更新车列表的信息
     */
    private void updatePam() {
        // Offline, nothing is sent and the progress bar is not shown, so grid taps and the result
        // button stay usable.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.show(mActivity, mActivity.getResources().getString(R.string.hit_network_failure));
            return;
        }
        // Marks a request as in flight. Grid taps and the result button check this visibility and
        // do nothing until a callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Uses the same parameters as the result screen's URL; the only difference is list=false
        // here and list=true there.
        String searchUrl = HttpURLs.URL_FINDCAR_FILTER + "list=false" + getParameter();
        // Redraws at once from the updated fields, so a cleared or new selection shows before the
        // server answers. The availability lists are still the previous ones.
        notificationAllAdapter();
        OkHttpUtils.getGson(searchUrl, true, new GsonHttpHandler<SearchResult>(SearchResult.class) {
            @Override
            public void onSuccess(SearchResult response) {
                // Availability is refreshed first, so the redraw right after it disables the
                // values the server no longer lists.
                getUpdateList(response.getFact());
                notificationAllAdapter();
                progressBar.setVisibility(View.INVISIBLE);
                // The match count comes from the first data entry's group total and is kept for
                // showSearchResult.
                resultTotal = response.getData().get(0).getGroupTotal();
                Log.i("nima", resultTotal);
                resultTv.setText("有" + resultTotal + "款车系符合要求");
            }

            @Override
            public void onFailure(Exception error) {
                // On failure only the progress bar is hidden. The availability lists, the count
                // and the selection keep their previous values.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * 获取选项对象并复制到自己的对象
     */
    private void getPam() {
        // Reads the cached option definitions, parses them, and copies each known category into
        // the ChooseItem its adapter already holds. It then notifies every adapter.
        InternalStorageUtils.asynReadInternalFile(mActivity, "cartypelist.config", new AsyncResonseHandler() {
            @Override
            protected void onSuccess(String json) {
                super.onSuccess(json);
                Log.d("isHaveData", json + "");
                // Offline only changes the count text to zero and makes it enabled. Parsing and
                // filling the grids still go ahead from the cached file.
                boolean flag = isNetWork();//检查网络
                if (!flag) {
                    resultTv.setText("有0款车符合要求");
                    resultTv.setEnabled(true);
                }
                Gson g = new Gson();
                PriceChooseOption data = null;
                try {
                    // A parse failure is caught and leaves data null. The null check below then
                    // returns before any adapter is notified, so the grids stay empty.
                    data = g.fromJson(json, new TypeToken<PriceChooseOption>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing is copied when the file yields no object or no choose list.
                if (data == null || data.getChoose() == null) {
                    return;
                }
                // One try covers the whole loop, so an exception on any entry stops the remaining
                // entries from being copied. The adapters are still notified afterwards.
                try {
                    int length = data.getChoose().size();
                    for (int i = 0; i < length; i++) {
                        ChooseItem choose = data.getChoose().get(i);
                        if (choose == null) {
                            continue;
                        }
                        // Categories are matched by the entry's value string. The server-side
                        // names "country" and "mkid" fill the grids whose adapter codes are "gb"
                        // and "csjg".
                        if ("jb".equals(choose.getValue())) {
                            valueCopy(choose, jbChooseItem);
                        } else if ("pl".equals(choose.getValue())) {
                            valueCopy(data.getChoose().get(i), plChooseItem);
                        } else if ("bsx".equals(choose.getValue())) {
                            valueCopy(choose, bsxChooseItem);
                        }  else if ("country".equals(choose.getValue())) {
                            valueCopy(choose, countryChooseItem);
                        }  else if ("mkid".equals(choose.getValue())) {
                            valueCopy(choose, mkidChooseItem);
                        }  else if ("qdfs".equals(choose.getValue())) {
                            valueCopy(choose, qdfsChooseItem);
                        }  else if ("rl".equals(choose.getValue())) {
                            valueCopy(choose, rlChooseItem);
                        }  else if ("zw".equals(choose.getValue())) {
                            valueCopy(choose, zwChooseItem);
                        }  else if ("pz".equals(choose.getValue())) {
                            valueCopy(choose, pzChooseItem);
                        }  else if ("carf".equals(choose.getValue())) {
                            Logs.i("morwen","carf" + choose.getName());
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whenever parsing produced data, so the grids show the options that were
                // copied before any failure.
                notificationAllAdapter();//更新adapter

            }
        });
    }

    /**
     * 值的复制
     */
    private void valueCopy(ChooseItem from, ChooseItem to) {
        // Copies field by field into the existing object instead of replacing the reference. The
        // adapters keep the target instance, so a replaced field would leave them reading the old
        // empty item. The options list object is passed across as is.
        to.setName(from.getName());
        to.setValue(from.getValue());
        to.setOptions(from.getOptions());
    }

    /**
     * 展开更多选项
     */
    private void showMore() {
        // Records the "more_info" event through Mofang.onEvent, then swaps the expand button for
        // the collapse button and shows the extra option rows.
        Mofang.onEvent(mActivity,"more_info","找车页");
        showMoreBtn.setVisibility(View.GONE);
        other_parameter_ll.setVisibility(View.VISIBLE);
        showLessBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 收起
     */
    private void showLess() {
        // Reverse of showMore. It hides the extra rows, but their selections stay in the value
        // fields and still go into the query.
        showLessBtn.setVisibility(View.GONE);
        other_parameter_ll.setVisibility(View.GONE);
        showMoreBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResult() {
        // While a filter request is running, the result screen is not opened, so it never gets a
        // parameter string that the shown count has not caught up with.
        if (progressBar.getVisibility() == View.VISIBLE)//加载中，不能点击搜索
            return;
        Intent intent = new Intent(mActivity, FindCarResultActivity.class);
        // May be null if no filter response has arrived yet.
        intent.putExtra("resultTotal",resultTotal);
        // The result screen receives the full URL built from the current selection, with
        // list=true.
        intent.putExtra("searchUrl", HttpURLs.URL_FINDCAR_FILTER + "list=true" + getParameter());
        startActivity(intent);
    }

    private void searchCar() {
        // Records the "search" event through Mofang.onEvent, then opens the text search screen. No
        // filter state is passed to it.
        Mofang.onEvent(mActivity,"search","找车页");
        Intent intent = new Intent(mActivity, SearchCarActivity.class);
        startActivity(intent);
    }

    private void selectCity() {
        Intent intent = new Intent(mActivity, CityLocationActivity.class);
        startActivity(intent);
    }

    private void reSetParameter() {
        // 0 and 101 fall in the fully open case (left below 5, right above 100), which matches the
        // "0"/null bounds set below. The range label and the saved price range are not changed
        // here.
        rangeSeekBar.setLeftScaleValue(0);
        rangeSeekBar.setRightScaleValue(101);//设置左右游标值
        // Every grid's toggle memory goes back to the sentinel, so the next tap on any option
        // selects it.
        jbGridAdapter.setLastPostion(100);
        plGridAdapter.setLastPostion(100);
        bsxGridAdapter.setLastPostion(100);
        countryGridAdapter.setLastPostion(100);
        mkidGridAdapter.setLastPostion(100);
        qdfsGridAdapter.setLastPostion(100);
        rlGridAdapter.setLastPostion(100);
        zwGridAdapter.setLastPostion(100);
        pzGridAdapter.setLastPostion(100);
        // Bounds and selections are cleared as fields only. The checked cells disappear through
        // the adapter redraw inside updatePam, because getView rebuilds each cell from these
        // fields.
        zdjValue = "0";
        zgjValue = null;
        jbValue = null;
        plValue = null;
        bsxValue = null;
        countryValue = null;
        mkidValue = null;
        qdfsValue = null;
        rlValue = null;
        zwValue = null;
        // Empties the multi-choice list in place; the field keeps the same list object.
        pzValue.clear();
        // Sends the cleared query and redraws the grids. When offline it returns before the
        // redraw, so cells may stay checked even though the fields are cleared.
        updatePam();
    }

    @Override
    protected String setRequestTag() {
        // Returns the fixed tag string "LoadMore" to the base fragment through this override.
        return "LoadMore";
    }
}
