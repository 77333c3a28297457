/*
 * Extends PinnedHeaderListView with a pull-down refresh header and a load-more footer. Touch moves
 * at the top of the list grow the header by damped finger travel. On release it refreshes if the
 * header passed its measured content height, and a Scroller, stepped in computeScroll, animates
 * the header back to that height or to 0. The list is its own scroll listener and forwards each
 * callback to any outside listener: scrolling arms the footer, and going idle at the end asks
 * OnLoadMoreListener for data. Callers end each cycle with stopRefresh or stopLoadMore, and the
 * last successful refresh time is kept in preferences under timeTag.
 */
package cn.com.drabevan.android.browser.widget.pulltorefreshpinnedheaderlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.widget.PinnedHeaderListView;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListViewFooter;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListViewHeader;
import cn.com.fentara.android.browser.utils.PreferencesUtils;

import java.text.SimpleDateFormat;

public class CommentsPullToRefreshPinnedHeaderListView extends PinnedHeaderListView implements
        AbsListView.OnScrollListener {
	
	
	private static final String TAG = "PullToRefreshPinnedHeaderListView";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final int LAST_REFRESH_TIME = 1000;//刷新状态最短的显示时间（毫秒）

    /**
     * Duration in milliseconds of the header height animation started by resetHeaderHeight.
     */
    private static final int SCROLL_DURATION = 400;

    /**
     * Drag damping: the header grows by finger travel divided by 1.8, so a 90 px pull adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private Scroller mScroller;
    private AbsListView.OnScrollListener onScrollListener;
    private OnPullToReFreshListener onPullToReFreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private PullListViewHeader mHeaderView;
    private RelativeLayout mHeaderViewContent;
    private TextView mHeaderTimeView;

    /**
     * Threshold for READY and for refresh on release, captured from the header content height; it
     * stays 0 until a layout pass has run.
     */
    private int mHeaderViewHeight;

    private PullListViewFooter mFooterView;

    private boolean mEnablePullRefresh;
    /**
     * True from refresh() until stopRefresh(); while set it blocks dragging, load-more and a
     * second refresh on release.
     */
    private boolean mPullRefreshing = false;

    private boolean mEnableLoadMore;

    /**
     * Set once a move starts resizing the header and kept until ACTION_UP, so later moves are
     * consumed even if they no longer resize it.
     */
    private boolean beDrag;
    /**
     * Cached by onScroll for the end-of-list check made when scrolling goes idle.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalCount;

    /**
     * -1 means there is no reference point yet; onTouchEvent takes the current raw Y when it sees
     * it.
     */
    private float mLastY = -1;
    /**
     * Start of the current refresh, used by stopRefresh to enforce the minimum display time.
     */
    private long refreshTime = 0;
    /**
     * True from startLoadMore until stopLoadMore; while set it blocks another load and header
     * dragging.
     */
    private boolean moreLoading;
    private Context context = null;
    /**
     * Preferences key for this list's last refresh time; lists with different tags keep separate
     * times.
     */
    private String timeTag = "";

    public CommentsPullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewWithContext(context);
    }

    public CommentsPullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initViewWithContext(Context context) {
    	
        this.context = context;
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mHeaderView = new PullListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.pull_listview_header_content);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.pull_listview_header_time);
        // Records the header content height after layout, for use as the pull threshold.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeaderViewHeight = mHeaderViewContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        addHeaderView(mHeaderView);

        mFooterView = new PullListViewFooter(context);
        // The footer's own constructor leaves it LOADING; NORMAL hides the row until scrolling
        // arms it.
        mFooterView.setStatus(PullListViewFooter.STATUS_NORMAL);
        // Shown when setClickLoadMore puts the footer into STATUS_FAILURE.
        mFooterView.setErrorHint("点击加载更多");
        // Child 0 is the footer's inflated layout; a tap retries loading only in the failure state
        // and is ignored otherwise.
        View view = mFooterView.getChildAt(0);
        if(view != null){
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mFooterView.getStatus() == PullListViewFooter.STATUS_FAILURE) {
                        startLoadMore();
                    }
                }
            });
        }

        // Registered on the superclass because the overridden setOnScrollListener only stores an
        // outside listener, which onScroll and onScrollStateChanged forward to.
        super.setOnScrollListener(this);
        addFooterView(mFooterView);

    }
    /**
     * Always returns the fixed TAG string, whatever value was given to setTag.
     */
    @Override
    public String getTag() {
    	return TAG;
    }
    public String getTimeTag() {
		return timeTag;
	}

	/**
	 * Switches the preferences key and immediately shows the time stored under it.
	 */
	public void setTimeTag(String timeTag) {
		this.timeTag = timeTag;
		String last = getLastRefreshTime();
		mHeaderTimeView.setText(last);
	}

	public void setOnPullToReFreshListener(OnPullToReFreshListener onPullToReFreshListener) {
        this.onPullToReFreshListener = onPullToReFreshListener;
    }

    public OnPullToReFreshListener getOnPullToReFreshListener() {
        return onPullToReFreshListener;
    }

    /**
     * Does nothing unless a refresh is running. If the refresh ran for less than
     * LAST_REFRESH_TIME, the collapse is delayed by the remainder: a refresh that finished after
     * 300 ms collapses 700 ms later. When refresh ran without a listener, refreshTime keeps its
     * previous value (0 at first), so the elapsed time is large and the header collapses at once.
     * The stored time changes only when success is true.
     */
    public void stopRefresh(final boolean success) {
        if (mPullRefreshing == true) {
            mPullRefreshing = false;
            long times = System.currentTimeMillis() - refreshTime;
            if(times >= LAST_REFRESH_TIME){ //当刷新正常的时候
                resetHeaderHeight();
                if(success){
                    changeRefreshTime();
                }
            }else{ //当刷新速度太快时
                // delay stop refresh for a while
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetHeaderHeight();
                        if(success){
                            changeRefreshTime();
                        }
                    }
                }, LAST_REFRESH_TIME - times);
            }
        }
    }
    /**
     * Writes the current time under timeTag, then reads it back to show the new time.
     */
    private void changeRefreshTime(){
        setRefreshTime();
        String last = getLastRefreshTime();
        mHeaderTimeView.setText(last);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enablePullRefresh
     */
    public void setEnablePullRefresh(boolean enablePullRefresh) {
    	// The flag also gates the refresh started on release and the arrow updates in
    	// updateHeaderHeight.
    	mEnablePullRefresh = enablePullRefresh;
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.GONE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param mEnableLoadMore
     */
    public void setEnableLoadMore(boolean mEnableLoadMore) {
        // Disabling sets the footer to READY and collapses it; onScrollStateChanged checks the
        // flag, so a READY footer does not start a load while loading is disabled.
        this.mEnableLoadMore = mEnableLoadMore;
        if (this.mEnableLoadMore) {
        	mFooterView.setStatus(PullListViewFooter.STATUS_NORMAL);
            mFooterView.show();
        } else {
        	mFooterView.setStatus(PullListViewFooter.STATUS_READY);
            mFooterView.hide();
        }
    }

    /**
     * Call this after loadMore finishes; otherwise moreLoading stays true and both dragging and
     * further loads stay blocked. hasData false switches the footer to OVER, which scrolling does
     * not re-arm.
     */
    public void stopLoadMore(boolean hasData) {
        if (hasData) {
            mFooterView.setStatus(PullListViewFooter.STATUS_NORMAL);
        } else {
            mFooterView.setStatus(PullListViewFooter.STATUS_OVER);
        }
        moreLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private void updateHeaderHeight(float delta) {
    	// Adds the damped delta to the measured height, so dragging up shrinks the header, with
    	// setVisibleHeight clamping it at 0.
    	mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) { //未处于刷新状态，更新箭头
            // Past the captured content height the arrow flips to READY; at or below it, the arrow
            // stays NORMAL.
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
            	mHeaderView.setStatus(PullListViewHeader.STATUS_READY);
            } else {
            	mHeaderView.setStatus(PullListViewHeader.STATUS_NORMAL);
            }
        }
    }

    /**
     * Starts a refresh, then expands the header from 0 to its content height over 1 ms through
     * computeScroll; if that height has not been captured yet, the header stays collapsed.
     */
    public void showHeaderAndRefresh() {
        String last = getLastRefreshTime();
        mHeaderTimeView.setText(last);
        refresh();

        mScroller.startScroll(0, 0, 0, mHeaderViewHeight, 1);
        invalidate();
    }


    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
    public AbsListView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // totalItemCount includes the header and footer rows, so a total of 20 with first 15 and 5
        // visible means the footer row is on screen.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }

        // Any non-idle state arms a NORMAL footer to READY; going idle while READY with the last
        // row visible starts the load.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                if (mFooterView.getStatus() == PullListViewFooter.STATUS_READY && mEnableLoadMore) {
                    if (totalCount == firstVisibleItem + visibleItemCount) {
                        startLoadMore();
                    }
                }
                break;
            default:
                if (mEnableLoadMore && mFooterView.getStatus() == PullListViewFooter.STATUS_NORMAL) {
                	mFooterView.setStatus(PullListViewFooter.STATUS_READY);
                }
                break;
        }
    }

    private void startLoadMore(){
        // A running refresh, a missing listener or a load already in flight each skip the request.
        if (!mPullRefreshing && onLoadMoreListener != null && !moreLoading) {
        	moreLoading = true;
            mFooterView.setStatus(PullListViewFooter.STATUS_LOADING);
            // The listener is called 500 ms later through this thread's looper, and the LOADING
            // footer stays visible in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreListener.loadMore();
                }
            }, 500);

        }
    }
    
    /**
     * FAILURE shows the hint set in init, so more data loads only when the user taps the footer.
     */
    public void setClickLoadMore(){
    	if (mFooterView != null) {
            mFooterView.setStatus(PullListViewFooter.STATUS_FAILURE);
    	}
    }

    /**
     * refreshTime is stamped only when a listener is set. The footer goes back to NORMAL so a
     * later scroll can arm loading again.
     */
    public void refresh() {
        mPullRefreshing = true;
        mHeaderView.setStatus(PullListViewHeader.STATUS_REFRESHING);
        mFooterView.setStatus(PullListViewFooter.STATUS_NORMAL);
        if (onPullToReFreshListener != null) {
            refreshTime = System.currentTimeMillis();
            onPullToReFreshListener.onReFresh();
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame sets the header height to the scroller's current
        // value and requests another pass.
        if (mScroller.computeScrollOffset()) {
        	mHeaderView.setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
    private void setRefreshTime() {
        long currentTime = System.currentTimeMillis();
        PreferencesUtils.setPreferences(context, "PullToRefresh", timeTag, currentTime);

    }
    private String getLastRefreshTime() {
        long lastRefreshTime = PreferencesUtils
                .getPreference(context, "PullToRefresh", timeTag, System.currentTimeMillis());
        String time = dateFormat.format(lastRefreshTime );
        return time;
    }
    /**
     * Not refreshing: animate to 0. Refreshing and taller than the threshold: animate back down to
     * it, so 300 px with a threshold of 200 scrolls by -100 over 400 ms. Refreshing at or below
     * the threshold: the height is left as it is.
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (!mPullRefreshing || height > mHeaderViewHeight) { //when finish reFresh , header view show, move the list up
            int finalHeight = 0; // default: scroll back to dismiss header.
            if(mPullRefreshing && height > mHeaderViewHeight){
                finalHeight = mHeaderViewHeight;
            }
            // Any running animation is stopped so the new one starts from the current height.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
            invalidate();
        }
    }

    private float xDistance;
    private float yDistance;
    private float yLast;
    private float xLast;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Takes a reference point if ACTION_DOWN did not set one.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = 0f;
                yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Running totals of horizontal and vertical travel since ACTION_DOWN decide
                // whether the gesture counts as a sideways swipe.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // 横向滑动为主时不处理下拉
                if (xDistance > yDistance) {
                    break;
                }

                // Change since the previous handled move; a positive value means the finger moved
                // down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Drags resize the header only at the top of the list, with no load or refresh
                // running, and only while the header is already open or the finger is pulling
                // down.
                if (!moreLoading && !mPullRefreshing && getFirstVisiblePosition() == 0 && mHeaderView != null
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    beDrag = true;
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }

                // Consuming the event keeps the list from scrolling while the header is being
                // resized.
                if (beDrag) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                yDistance = 0;
                xDistance = 0f;
                mLastY = -1;
                beDrag = false;

                // Releasing at or past the threshold starts a refresh; resetHeaderHeight then
                // animates the header to the threshold or to 0.
                if (getFirstVisiblePosition() == 0 && mHeaderView != null) {
                    if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() >= mHeaderViewHeight) {
                        refresh();
                    }
                    resetHeaderHeight();
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Called once per startLoadMore, 500 ms after the footer switches to LOADING; respond with
     * stopLoadMore.
     */
    public interface OnLoadMoreListener {

        public void loadMore();
    }

    /**
     * Called by refresh(); respond with stopRefresh so the header collapses.
     */
    public interface OnPullToReFreshListener {

        public void onReFresh();
    }
}
