/*
 * Backs a tabbed pager with a fixed list of fragments and titles built by the caller. It reports
 * the position each time the pager asks for a page, passing along an optional bean set beforehand.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.fentara.android.browser.utils.FragmentEventUtil;

import java.util.ArrayList;

/**
 * 车系页/车型页/我的收藏的标签页适配器
 */
public class CarSeriesPageAdapter extends FragmentPagerAdapter {
    private Activity activity;
    private ArrayList<Fragment> fragments;
    private String[] titles;
    /**
     * Optional; it is passed unchanged to FragmentEventUtil.onGetItem, so it should be set before
     * the pager first requests pages.
     */
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;

    public CarSeriesPageAdapter(Activity activity, FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.activity = activity;
        this.fragments = fragments;
        this.titles = titles;
    }

    public void setMofangCountServiceBean(FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean) {
        this.mofangCountServiceBean = mofangCountServiceBean;
    }

    @Override
    public Fragment getItem(int position) {
        // 默认页第一次加载时记一次页面访问
        FragmentEventUtil.onGetItem(activity, mofangCountServiceBean, position);
        // The caller's list is kept by reference and returns the same fragment instance for a
        // position. An index past its size throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of throwing.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing array or a position beyond the titles gives an empty title, so fragments and
        // titles may differ in length.
        return titles == null || position >= titles.length ? "" : titles[position];
    }
}
