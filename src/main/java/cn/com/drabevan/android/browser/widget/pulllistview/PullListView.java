/*
 * A ListView with a pull-down header and a load-more footer that also tracks paging. Dragging at
 * the top stretches the header, and releasing past its height calls startPullDown. After a scroll,
 * coming to rest at the bottom calls startPullUp. The refreshing and loading flags block any
 * further request until the owner answers with onSuccessed or onFailured. The owner should report
 * totals through onCalculatePageCount so the footer knows when the last page is reached.
 */
package cn.com.drabevan.android.browser.widget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.PreferencesUtils;

import java.text.SimpleDateFormat;

/**
 * 下拉刷新、上拉加载更多的 ListView，并记录分页：
 * 下拉刷新时 pageNo 回到 1，上拉时 pageNo 加 1 后回调 onPullUp，
 * 加载成功后 pageNo 到达 pageCount 时底部显示“没有更多”，失败时点击底部重试。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    public interface PullListViewPullListener {
        void onPullUp();

        void onPullDown();
    }

    /**
     * Finger travel is divided by this when stretching the header, so the header grows 1 px per
     * 1.8 px of drag.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 400;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Context context;
    private Scroller scroller;
    private PullListViewHeader headerView;
    private RelativeLayout headerViewContent;
    private TextView headerTimeView;
    /**
     * Height of the header content, read once after the first layout. It is both the pull
     * threshold and the height kept while refreshing.
     */
    private int headerViewHeight;
    private PullListViewFooter footerView;
    private PullListViewPullListener pullListener;

    private boolean pullUpEnable = true;
    private boolean pullDownEnable = true;
    private boolean forcePullUp;
    private boolean refreshing;
    private boolean loading;
    /**
     * True after a pull-down and false after a pull-up; the owner reads it through isClearList to
     * replace rather than append data.
     */
    private boolean clearList = true;

    private int pageNo = 1;
    /**
     * The pageNo saved when a refresh starts, restored if that refresh fails.
     */
    private int lastPageNo = 1;
    /**
     * Total pages; 0 or less means unknown, which counts as having more.
     */
    private int pageCount;
    /**
     * Key under which the last refresh time is stored, so lists with different tags keep separate
     * times.
     */
    private String timeTag = "";

    /**
     * -1 marks that no touch position is recorded yet.
     */
    private float lastY = -1;
    private boolean beDrag;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scroller = new Scroller(context, new DecelerateInterpolator());
        headerView = new PullListViewHeader(context);
        headerViewContent = (RelativeLayout) headerView.findViewById(R.id.pull_listview_header_content);
        headerTimeView = (TextView) headerView.findViewById(R.id.pull_listview_header_time);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerViewHeight = headerViewContent.getHeight();
                // The listener is removed after the first call so later layouts, with the header
                // stretched or collapsed, do not overwrite the measured height.
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        addHeaderView(headerView);

        footerView = new PullListViewFooter(context);
        footerView.setStatus(PullListViewFooter.STATUS_NORMAL);
        // The retry click is set on the footer's first child; if it has none, tapping cannot
        // retry.
        View footerContent = footerView.getChildAt(0);
        if (footerContent != null) {
            footerContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 加载失败，点击重试
                    if (footerView.getStatus() == PullListViewFooter.STATUS_FAILURE) {
                        // startPullUp raises pageNo again, matching the decrement made in
                        // onFailured.
                        startPullUp();
                    }
                }
            });
        }
        addFooterView(footerView);
        setOnScrollListener(this);
    }

    public void setPullListener(PullListViewPullListener pullListener) {
        this.pullListener = pullListener;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
        if (enable) {
            footerView.show();
            updateFooter();
        } else {
            footerView.setStatus(PullListViewFooter.STATUS_NORMAL);
            footerView.hide();
        }
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
        // Only the header content is hidden; onTouchEvent also checks pullDownEnable, so dragging
        // no longer stretches the header.
        headerViewContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 不论页数，滑到底部时都加载更多
     */
    public void setForcePullUp(boolean forcePullUp) {
        this.forcePullUp = forcePullUp;
    }

    public PullListViewFooter getFooterView() {
        return footerView;
    }

    public int getFooterStatus() {
        return footerView.getStatus();
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
        headerTimeView.setText(getLastRefreshTime());
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void onCalculatePageCount(int total, int pageSize) {
        // Ceiling division. For example, total 45 and size 10 give 5 pages, and total 0 gives 0,
        // which hasMore treats as unknown.
        pageCount = pageSize > 0 ? (total + pageSize - 1) / pageSize : 0;
        // While a load-more is in flight the footer stays on loading; onSuccessed updates it
        // afterwards.
        if (!loading) {
            updateFooter();
        }
    }

    /**
     * 上一次请求是否为刷新（需要清空列表数据）
     */
    public boolean isClearList() {
        return clearList;
    }

    /**
     * 代码触发下拉刷新（如首次加载）
     */
    public void onAutoPullDown() {
        headerTimeView.setText(getLastRefreshTime());
        startPullDown();
        // Expands the header to full height over 1 ms through computeScroll, so the refreshing
        // header shows at once.
        scroller.startScroll(0, 0, 0, headerViewHeight, 1);
        invalidate();
    }

    /**
     * 本次刷新/加载成功
     */
    public void onSuccessed() {
        if (refreshing) {
            refreshing = false;
            // The time is recorded only for successful refreshes, under the current timeTag.
            PreferencesUtils.setPreferences(context, "PullToRefresh", timeTag, System.currentTimeMillis());
            headerTimeView.setText(getLastRefreshTime());
            headerView.setStatus(PullListViewHeader.STATUS_NORMAL);
            resetHeaderHeight();
        }
        loading = false;
        // The footer now shows whether pageNo has reached pageCount. For example, page 5 of 5
        // shows the over state.
        updateFooter();
    }

    /**
     * 本次刷新/加载失败：加载更多时页码退回，底部显示“点击重新加载”
     */
    public void onFailured() {
        if (refreshing) {
            refreshing = false;
            pageNo = lastPageNo;
            headerView.setStatus(PullListViewHeader.STATUS_NORMAL);
            resetHeaderHeight();
        }
        if (loading) {
            loading = false;
            // The increment from startPullUp is undone, so a retry requests the same page.
            pageNo--;
            footerView.setStatus(PullListViewFooter.STATUS_FAILURE);
        }
    }

    private boolean hasMore() {
        // forcePullUp or an unknown count allows more. Otherwise paging stops when pageNo reaches
        // pageCount, for example at 3 of 3.
        return forcePullUp || pageCount <= 0 || pageNo < pageCount;
    }

    private void updateFooter() {
        if (!pullUpEnable) {
            footerView.setStatus(PullListViewFooter.STATUS_NORMAL);
        } else if (hasMore()) {
            footerView.setStatus(PullListViewFooter.STATUS_NORMAL);
        } else {
            footerView.setStatus(PullListViewFooter.STATUS_OVER);
        }
    }

    private void startPullDown() {
        refreshing = true;
        clearList = true;
        // Saved so onFailured can restore it.
        lastPageNo = pageNo;
        pageNo = 1;
        headerView.setStatus(PullListViewHeader.STATUS_REFRESHING);
        if (pullListener != null) {
            pullListener.onPullDown();
        }
    }

    private void startPullUp() {
        // Only one request runs at a time, and none starts without a listener to serve it.
        if (refreshing || loading || pullListener == null) {
            return;
        }
        loading = true;
        clearList = false;
        pageNo++;
        footerView.setStatus(PullListViewFooter.STATUS_LOADING);
        pullListener.onPullUp();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No trigger while disabled, busy or on the last page.
        if (!pullUpEnable || loading || refreshing || !hasMore()) {
            return;
        }
        // Two steps: any scroll arms the footer as ready, and the next idle state with the last
        // item visible starts the load. For example, 20 items counting header and footer, with
        // first visible 15 and 5 visible, count as at the bottom.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (footerView.getStatus() == PullListViewFooter.STATUS_READY
                    && totalItemCount == firstVisibleItem + visibleItemCount) {
                startPullUp();
            }
        } else if (footerView.getStatus() == PullListViewFooter.STATUS_NORMAL) {
            footerView.setStatus(PullListViewFooter.STATUS_READY);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the header height animation started by resetHeaderHeight or onAutoPullDown, one
        // frame at a time.
        if (scroller.computeScrollOffset()) {
            headerView.setVisibleHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private String getLastRefreshTime() {
        long lastRefreshTime = PreferencesUtils.getPreference(context, "PullToRefresh", timeTag,
                System.currentTimeMillis());
        return dateFormat.format(lastRefreshTime);
    }

    private void updateHeaderHeight(float delta) {
        // delta is negative when the finger moves back up, which shrinks the header.
        headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
        // While refreshing, the header keeps its refreshing status whatever its height.
        if (!refreshing) {
            if (headerView.getVisibleHeight() > headerViewHeight) {
                headerView.setStatus(PullListViewHeader.STATUS_READY);
            } else {
                headerView.setStatus(PullListViewHeader.STATUS_NORMAL);
            }
        }
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        int finalHeight = 0;
        // When not refreshing, the header collapses to 0. When refreshing, it shrinks only to
        // headerViewHeight and only if taller. For example, a threshold of 100 and height 160
        // animate down to 100 over 400 ms.
        if (refreshing && height > headerViewHeight) {
            finalHeight = headerViewHeight;
        }
        if (!refreshing || height > headerViewHeight) {
            // A running animation is stopped so the new one starts from the current height.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no position is recorded yet, the first event seen becomes the reference.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header stretches only at the top of the list, when idle, and when pulling
                // down or already open, so pushing up can close it again.
                if (pullDownEnable && !refreshing && !loading && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    beDrag = true;
                    // The move is consumed so the list does not scroll at the same time.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    return true;
                }
                break;
            default:
                // Up, cancel and every other action end the drag and clear the reference position.
                lastY = -1;
                if (beDrag) {
                    beDrag = false;
                    // Releasing beyond the header's height starts a refresh. The reset then
                    // settles the header at its full height or collapses it.
                    if (!refreshing && headerView.getVisibleHeight() > headerViewHeight) {
                        startPullDown();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
