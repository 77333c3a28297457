/*
 * Hosts a tabbed sales ranking: one HotSaleListFragment for each title in the hot_sale_car_series
 * array, paged by a ViewPager under a TabPageIndicator, plus a sliding year and month picker
 * opened from the top-right button. fragmentMap, filled by the pager adapter, lets the activity
 * reach the current tab's fragment. A tab change, any resume after the first, or a month pick each
 * call setKind, loadData(true, false) and listNotifydataChanged on that fragment. The picker state
 * lives in the year and month fields: fixedYear and fixedMonth bound the latest selectable month,
 * currentYear moves with the arrows, and beforeYear and beforeMonth hold the last chosen month,
 * which is also written onto the top-right button.
 */
package cn.com.drabevan.android.browser.module.carlib.hotsalelist;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.carlib.quicksearch.CustomSearchHistoryLayout;
import cn.com.drabevan.android.browser.widget.pageindicator.TabPageIndicator;
import cn.com.drabevan.android.browser.widget.sectionlist.SlidingLayer;
import cn.com.fentara.android.browser.utils.BitmapUtil;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import com.velrelin.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

public class HotSaleActivity extends FragmentActivity implements
        View.OnClickListener {

    protected String TAG = HotSaleActivity.class.getSimpleName();
    private String[] indicatorTitle = null;
    private TabPageIndicator mIndicator = null;
    private ViewPager mPager = null;
    private HotSaleViewPageAdapter mPageAdapter = null;

    /**
     * Index of the tab shown, used as the key into fragmentMap; it starts at 0, so the pager opens
     * on the first tab.
     */
    private int currentPostion;// 当前位置

    private TextView titleTV = null;
    private ImageView mActionLeftIV = null;
    public TextView topRightBtn = null;

    public SlidingLayer yearMonthSlidingLayout = null;

    public ImageView leftIvBtn = null;
    public TextView yearTv = null;
    public ImageView rightIvBtn = null;
    public CustomSearchHistoryLayout monthCustomLayout = null;

    /**
     * Maps a page position to the fragment the adapter created for it; it is cleared and set to
     * null in onDestroy.
     */
    private Map<Integer, HotSaleListFragment> fragmentMap;
    public LayoutInflater mInflater;

    public ImageView markIv;

    private HotSaleViewPagerScrollListner hotSaleViewPagerScrollListner = null;// 监听器

    /**
     * Stays true until the first top-right click, which then starts the picker at fixedYear.
     */
    public boolean isFristGoHotSale = false;// 是否首次进去销量排行榜

    /**
     * When true, the month grid highlights beforeMonth only in fixedYear; a month tap sets it
     * false, after which the highlight needs currentYear to equal beforeYear.
     */
    public boolean isClickTopRightAndDifferMonth = false;

    /**
     * Set by a month tap so the next top-right open rebuilds the grid even when the year and month
     * are unchanged.
     */
    private boolean isFlagClick;//是否选中当前月份

    /**
     * Makes onResume skip the fragment reload on its first call after onCreate.
     */
    public boolean flagFrist = true;

    public int fixedYear;//固定的年的数字
    public int fixedMonth;//固定的月的数字
    public int currentYear;//可变年数字
    public int currentMonth;//可变月的数字

    public int beforeYear;//记录前一个点击标题的年份
    public int beforeMonth;//记录前一个点击标题的月份

    /**
     * These two values are passed to initMonthData and decide when the month grid is rebuilt.
     */
    public final int CLICK_TOP_RIGHTBTN = 0;//点击右上角是0
    public final int CLICK_SLIDING_LEFT_RIGHT = 1;//点击左右箭头是1

    public int intervalYear = 1;//可往前选择的年数

    /**
     * Together with intervalYear and variableYear this bounds the arrows: with the defaults the
     * picker can move one year back from fixedYear and return.
     */
    public int distanceFixedYearNum = 1;//还可向前切换的年数

    public int variableYear = 0;//当前年份相对固定年份的偏移，0表示固定年份

    /**
     * Used to re-enable the top-right button one second after it is clicked.
     */
    public Handler mHandler = new Handler();

    /**
     * 创建函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadViewLayout();
        findViewById();
        setListener();
        init();
    }

    /**
     * 加载布局文件
     */
    private void loadViewLayout() {
        setContentView(R.layout.activity_hotsale_layout);
    }

    /**
     * 查找控件
     */
    private void findViewById() {
        titleTV = (TextView) findViewById(R.id.titleTV);
        mActionLeftIV = (ImageView) findViewById(R.id.actionLeftIV);
        topRightBtn = (TextView) findViewById(R.id.actionRightIV);
        mIndicator = (TabPageIndicator) findViewById(R.id.hotsale_indicator);
        mPager = (ViewPager) findViewById(R.id.hotsale_viewpager);
        yearMonthSlidingLayout = (SlidingLayer) findViewById(R.id.year_month_sliding);
        final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) yearMonthSlidingLayout.getLayoutParams();
        rlp.setMargins(DisplayUtils.convertDIP2PX(HotSaleActivity.this, 60), 0, 0, 0);//设置margin属性
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        yearMonthSlidingLayout.setLayoutParams(rlp);
        leftIvBtn = (ImageView) findViewById(R.id.rl_left_iv);
        yearTv = (TextView) findViewById(R.id.rl_year_tv);
        rightIvBtn = (ImageView) findViewById(R.id.rl_right_iv);
        monthCustomLayout = (CustomSearchHistoryLayout) findViewById(R.id.month_layout);
        markIv = (ImageView) findViewById(R.id.atsale_mark);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        mActionLeftIV.setOnClickListener(this);
        topRightBtn.setOnClickListener(this);
        leftIvBtn.setOnClickListener(this);
        rightIvBtn.setOnClickListener(this);
        markIv.setOnClickListener(this);
        // The mask image is shown while the layer opens or is open and hidden while it closes;
        // tapping the mask also closes the layer.
        yearMonthSlidingLayout.setOnInteractListener(new SlidingLayer.OnInteractListener() {

            @Override
            public void onOpened() {// 完全打开时
                markIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOpen() {// 开始打开
                markIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClosed() {// 完全关闭时
                markIv.setVisibility(View.GONE);
            }

            @Override
            public void onClose() {// 开始关闭
                markIv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        mInflater = LayoutInflater.from(HotSaleActivity.this);
        isFristGoHotSale = true;
        titleTV.setText(R.string.hot_sale_list_text);
        mActionLeftIV.setVisibility(View.VISIBLE);
        indicatorTitle = getResources().getStringArray(
                R.array.hot_sale_car_series);
        fragmentMap = new HashMap<Integer, HotSaleListFragment>();
        mPageAdapter = new HotSaleViewPageAdapter(getSupportFragmentManager(),
                indicatorTitle);
        mPager.setAdapter(mPageAdapter); // 一定要放在TabPageIndicator之前
        mPager.setCurrentItem(currentPostion); // 必须设
        mPager.setOffscreenPageLimit(1); // 预加载的数目
        mIndicator.setViewPager(mPager); // 设置ViewPager
        hotSaleViewPagerScrollListner = new HotSaleViewPagerScrollListner();
        mIndicator.setOnPageChangeListener(hotSaleViewPagerScrollListner);// 监听
    }

    /**
     * 点击右上角或左右箭头后调用，刷新年份、箭头状态和月份
     */
    private void initMonthData(int type) {
        yearTv.setText(currentYear + "年");

        // In fixedYear the right arrow is disabled because no later year is offered, and the left
        // arrow is enabled.
        if (currentYear == fixedYear) {
            Bitmap bitmapRight = BitmapUtil.getBitmapById(HotSaleActivity.this,
                    R.drawable.sale_sliding_right_no_click);
            rightIvBtn.setImageBitmap(bitmapRight);
            rightIvBtn.setEnabled(false);

            Bitmap bitmapLeft = BitmapUtil.getBitmapById(HotSaleActivity.this,
                    R.drawable.sale_sliding_left_click);
            leftIvBtn.setImageBitmap(bitmapLeft);
            leftIvBtn.setEnabled(true);
        }
        if (currentYear < fixedYear) {
            Bitmap bitmapRight = BitmapUtil.getBitmapById(HotSaleActivity.this,
                    R.drawable.sale_sliding_right_click);
            rightIvBtn.setImageBitmap(bitmapRight);
            rightIvBtn.setEnabled(true);

            Bitmap bitmapLeft = null;
            // Left stays enabled only while the gap is below intervalYear, e.g. with intervalYear
            // 1 a year of fixedYear - 1 gives 1 < 1, false, so it is disabled there.
            if ((fixedYear - currentYear) < intervalYear) {
                bitmapLeft = BitmapUtil.getBitmapById(HotSaleActivity.this,
                        R.drawable.sale_sliding_left_click);
                leftIvBtn.setEnabled(true);
            } else {
                bitmapLeft = BitmapUtil.getBitmapById(HotSaleActivity.this,
                        R.drawable.sale_sliding_left_no_click);
                leftIvBtn.setEnabled(false);
            }
            leftIvBtn.setImageBitmap(bitmapLeft);
        }

        // 点击左右箭头加载的数据
        if (type == CLICK_SLIDING_LEFT_RIGHT) {
            loadClickYearMotchOrDifferMotchData();
        }
        // 右上角点击后加载的数据
        if (type == CLICK_TOP_RIGHTBTN) {
            Log.v("hjz", "月=" + currentMonth + "   年=" + currentYear);
            if ((currentMonth != beforeMonth || currentYear != beforeYear) || isFlagClick) {
                isFlagClick = false;
                loadClickYearMotchOrDifferMotchData();
            }
        }
    }

    /**
     * 点击左右箭头向左时调用的方法
     */
    private void clickTowardsLeft(final int type) {
        // From the defaults, distance 1 and offset 0 become 0 and 1, so currentYear is fixedYear -
        // 1; a second left press does nothing while the distance is 0.
        if (distanceFixedYearNum > 0) {
            distanceFixedYearNum--;
            variableYear++;
            currentYear = fixedYear - variableYear;
            Log.v("hjz", currentYear + "年");
            initMonthData(type);
        }
    }

    /**
     * 点击左右箭头向右时调用的方法
     */
    private void clickTowardsRight(final int type) {
        // Undoes one left step: it runs only while the distance is below intervalYear and brings
        // currentYear back toward fixedYear.
        if (distanceFixedYearNum < intervalYear) {
            distanceFixedYearNum++;
            variableYear--;
            currentYear = fixedYear - variableYear;
            Log.v("hjz", currentYear + "年");
            initMonthData(type);
        }
    }

    /**
     * 点击左右箭头和月份后加载的数据
     */
    private void loadClickYearMotchOrDifferMotchData() {
        // The grid is cleared and rebuilt on every call.
        monthCustomLayout.removeAllViews();
        // num is an exclusive bound: 13 lists months 1 to 12 for a past year, and fixedMonth + 1
        // stops at fixedMonth in fixedYear, e.g. fixedMonth 5 gives months 1 to 5.
        int num = 1;// 用于循环创建的时候就是月份数
        if (currentYear != fixedYear) {
            num = 13;
        } else {
            num = fixedMonth + 1;
        }

        for (int i = 1; i < num; i++) {
            TextView monthTv = (TextView) mInflater.inflate(
                    R.layout.sale_moth_item, monthCustomLayout, false);
            monthTv.setText(i + "月");

            // 日期选中
            if (i == beforeMonth && isClickTopRightAndDifferMonth && currentYear == fixedYear) {
                currentMonth = i;
                monthTv.setBackgroundResource(R.drawable.hot_sale_month_bg_choose);
                monthTv.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (i == beforeMonth && !isClickTopRightAndDifferMonth && currentYear == beforeYear) {
                currentMonth = i;
                monthTv.setBackgroundResource(R.drawable.hot_sale_month_bg_choose);
                monthTv.setTextColor(Color.parseColor("#FFFFFF"));
            }

            monthCustomLayout.addView(monthTv);
            // A final copy of the loop index, so each click listener keeps its own month number.
            final int temp = i;
            monthTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 记录值
                    isFlagClick = true;
                    currentMonth = temp;
                    beforeMonth = temp;
                    beforeYear = currentYear;
                    isClickTopRightAndDifferMonth = false;
                    // 关闭状态
                    yearMonthSlidingLayout.closeLayer(true);
                    markIv.setVisibility(View.GONE);
                    // 加载数据
                    HotSaleListFragment fragment = fragmentMap.get(currentPostion);
                    fragment.setKind(currentPostion);
                    fragment.loadData(true, false);
                    fragment.listNotifydataChanged();
                    topRightBtn.setText(beforeYear + "年" + beforeMonth + "月");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first reloads the visible tab; the null check covers a tab whose
        // fragment the adapter has not created yet.
        if (!flagFrist) {
            HotSaleListFragment fragment = fragmentMap.get(currentPostion);
            if (fragment != null) {
                fragment.setKind(currentPostion);
                fragment.loadData(true, false);
                fragment.listNotifydataChanged();
            }
        }
        flagFrist = false;
        Mofang.onResume(this, "销量排行榜");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When state is restored, for example after the process was recreated, the activity closes
        // instead of rebuilding its tabs and picker.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentMap.clear();
        fragmentMap = null;
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.atsale_mark:
                markIv.setVisibility(View.GONE);
                yearMonthSlidingLayout.closeLayer(true);
                break;
            case R.id.rl_left_iv:
                clickTowardsLeft(CLICK_SLIDING_LEFT_RIGHT);
                break;
            case R.id.rl_right_iv:
                clickTowardsRight(CLICK_SLIDING_LEFT_RIGHT);
                break;
            case R.id.actionLeftIV:
                finish();
                break;
            case R.id.actionRightIV:
                final View view = v;
                // The button is disabled for one second so repeated taps do not reopen the layer;
                // the runnable re-enables it.
                view.setEnabled(false);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        mHandler.removeCallbacks(this);
                    }
                };
                if (isFristGoHotSale) {// 首次点击
                    isFristGoHotSale = false;
                    currentYear = fixedYear;
                }
                mHandler.postDelayed(runnable, 1000);
                markIv.setVisibility(View.VISIBLE);
                yearMonthSlidingLayout.openLayer(true);

                // This opens the picker on the current year, and the month grid is rebuilt only if
                // the selection changed since last time.
                initMonthData(CLICK_TOP_RIGHTBTN);

                break;
        }
    }

    /**
     * ViewPager适配器
     */
    class HotSaleViewPageAdapter extends FragmentStatePagerAdapter {

        private String[] title = null;

        public HotSaleViewPageAdapter(FragmentManager fm, String[] title) {
            super(fm);
            this.title = title;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Each call creates a new fragment and records it in fragmentMap under its position,
            // replacing any earlier entry.
            HotSaleListFragment fragment = new HotSaleListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("kindId", position + 1);// 位置从0开始，因此要加1
            fragment.setArguments(bundle);
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return title == null ? 0 : title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title == null ? "" : title[position];
        }

        // 这个方法用来告诉ViewPager数据源改变了
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged and call getItem again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    /**
     * ViewPager 切换监听器
     */
    class HotSaleViewPagerScrollListner implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int postion) {
            // The chosen tab becomes currentPostion, and the fragment for it is reloaded only if
            // the adapter has already created it.
            currentPostion = postion;
            mPager.setCurrentItem(currentPostion);

            HotSaleListFragment fragment = fragmentMap.get(currentPostion);
            if (fragment != null) {
                fragment.setKind(currentPostion);
                fragment.loadData(true, false);
                fragment.listNotifydataChanged();
            }
            Log.v("hjz", "currentPostion=" + currentPostion);
        }

    }

}
