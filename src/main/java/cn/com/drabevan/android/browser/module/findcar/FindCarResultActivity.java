/*
 * Result page for a find-car search. It reads the search URL and result count from the intent and
 * titles the bar with the count. It builds three FindCarResultFragment pages that share the URL
 * and count and differ only in sort type, binding them to a tab indicator. Mofang hooks wrap
 * onResume and onPause with the page name.
 */
package cn.com.drabevan.android.browser.module.findcar;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.carlib.carseries.CarSeriesPageAdapter;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.pageindicator.TabPageIndicator;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * 选车结果页：按热门、价格从高到低、价格从低到高三种排序分页显示。
 * extras: "searchUrl"（选车条件的结果地址）、"resultTotal"（符合条件的车系数）
 */
public class FindCarResultActivity extends BaseFragmentActivity {
    /**
     * Tab titles by index; their order must match the order in which the fragments are added in
     * init.
     */
    private static final String[] TITLES = {"热门", "价格最高", "价格最低"};

    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.find_car_result_activity);
    }

    @Override
    protected void findViewById() {
        // Setup of actionBar, which comes from the base activity: white style, a visible left "返回"
        // button that finishes the activity, and no right button.
        actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
        actionBar.getActionLeftIV().setText("返回");
        actionBar.getActionLeftIV().setVisibility(View.VISIBLE);
        actionBar.getActionRightIV().setVisibility(View.GONE);
        mIndicator = (TabPageIndicator) findViewById(R.id.find_car_result_indicator);
        mViewPager = (ViewPager) findViewById(R.id.find_car_result_viewpager);
    }

    @Override
    protected void setListener() {
        actionBar.getActionLeftIV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        String searchUrl = getIntent().getStringExtra("searchUrl");
        String resultTotal = getIntent().getStringExtra("resultTotal");
        actionBar.getTitleTV().setText("共" + resultTotal + "款车系");
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // All three pages get the same search URL and total; only the type constant differs.
        fragments.add(FindCarResultFragment.getInstance(searchUrl, FindCarResultFragment.TYPE_HOT, resultTotal));
        fragments.add(FindCarResultFragment.getInstance(searchUrl, FindCarResultFragment.TYPE_EXPENSIVE, resultTotal));
        fragments.add(FindCarResultFragment.getInstance(searchUrl, FindCarResultFragment.TYPE_CHEAP, resultTotal));
        // With three pages, a limit of 2 keeps every page alive while any one is shown, so
        // switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new CarSeriesPageAdapter(this, getSupportFragmentManager(), fragments, TITLES));
        // The adapter is set first, and then the indicator is bound to the pager.
        mIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Mofang.onPause below so the page's visible time is recorded under this name.
        Mofang.onResume(this, "选车结果页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
