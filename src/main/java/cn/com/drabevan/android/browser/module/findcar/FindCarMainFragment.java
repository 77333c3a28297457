/*
 * Find-car tab with two pages in a pager: position 0 is CarLibFragmentNew and position 1 is
 * FindCarFragment. Two title views switch pages on click. A page-change listener keeps their
 * selected state and the static isCarlibTab flag in step with the current page. init builds the
 * adapter only once and re-syncs flag and titles with whatever page the pager already shows.
 */
package cn.com.drabevan.android.browser.module.findcar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseFragment;
import cn.com.drabevan.android.browser.module.carlib.CarLibFragmentNew;
import cn.com.drabevan.android.browser.widget.FixedViewPager;

/**
 * 找车tab：品牌找车（车型库）和条件选车两页
 */
public class FindCarMainFragment extends BaseFragment implements View.OnClickListener {

    /** 当前是否在品牌找车（车型库）页 */
    public static boolean isCarlibTab = true;
    /**
     * Static, so it holds the pager found by the latest findViewById call and can be reached
     * without this fragment instance.
     */
    public static FixedViewPager mViewPager;

    private TextView tvBrand;
    private TextView tvCondition;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // The inflated view is kept and reused, so when this method runs again the existing view
        // and its pager state survive.
        if (mView == null) {
            mView = inflater.inflate(R.layout.find_car_main_fragment, null);
        }
    }

    @Override
    protected void findViewById() {
        mViewPager = (FixedViewPager) findViewById(R.id.find_car_viewpager);
        tvBrand = (TextView) findViewById(R.id.tv_find_car_brand);
        tvCondition = (TextView) findViewById(R.id.tv_find_car_condition);
    }

    @Override
    protected void setListener() {
        tvBrand.setOnClickListener(this);
        tvCondition.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for both swipes and the setCurrentItem calls in onClick, so the flag and
                // the titles change in one place.
                isCarlibTab = position == 0;
                selectTitle(position);
            }
        });
    }

    @Override
    protected void init() {
        // An adapter is created only when the pager has none, which keeps the existing child
        // fragments when init runs again on the reused view.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // FragmentPagerAdapter calls getItem only for pages its manager does not hold
                    // yet, so each page fragment is normally created once.
                    return position == 0 ? new CarLibFragmentNew() : new FindCarFragment();
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
        }
        // Restores the flag and the titles from the pager itself, e.g. back on page 1 the
        // condition title is selected and isCarlibTab becomes false.
        isCarlibTab = mViewPager.getCurrentItem() == 0;
        selectTitle(mViewPager.getCurrentItem());
    }

    private void selectTitle(int position) {
        tvBrand.setSelected(position == 0);
        tvCondition.setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        // Clicks only move the pager; the page-change listener then updates the titles and the
        // flag.
        switch (v.getId()) {
            case R.id.tv_find_car_brand:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_find_car_condition:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected String setRequestTag() {
        return getClass().getSimpleName();
    }
}
