package cn.com.drabevan.android.browser.widget.smartrefresh.api;

/**
 * 可下拉刷新的布局（刷新回调的参数类型）
 */
public interface RefreshLayout {
}
