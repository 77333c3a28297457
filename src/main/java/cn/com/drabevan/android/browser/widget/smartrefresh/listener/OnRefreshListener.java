/*
 * Called by SmartRefreshLayout once a released pull passes the threshold, with that layout as the
 * argument.
 */
package cn.com.drabevan.android.browser.widget.smartrefresh.listener;

import cn.com.drabevan.android.browser.widget.smartrefresh.api.RefreshLayout;

/**
 * 下拉刷新回调
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
