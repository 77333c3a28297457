/*
 * A ListView with pinned section headers that adds a drag-down refresh header and a tap or
 * scroll-triggered load-more footer. Vertical drags at the top of the list grow the header, and
 * releasing past the header content height starts a refresh; a Scroller stepped in computeScroll
 * animates the header back. Callers end a refresh with stopRefresh and a load with stopLoadMore.
 * The mPullRefreshing and moreLoading flags stop a refresh and a load from starting while the
 * other is running. The last successful refresh time is stored in preferences under timeTag.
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
import cn.com.drabevan.android.browser.widget.pulllistview.PullListViewFooter;
import cn.com.drabevan.android.browser.widget.pulllistview.PullListViewHeader;
import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.browser.utils.PreferencesUtils;

import java.text.SimpleDateFormat;

public class PullToRefreshPinnedHeaderListView extends PinnedHeaderListView implements AbsListView.OnScrollListener {
	private static final String TAG = "PullToRefreshPinnedHeaderListView";
	/**
	 * Minimum milliseconds the refreshing header stays open, counted from refresh(); stopRefresh
	 * delays the collapse until this has passed.
	 */
	private static final int LAST_REFRESH_TIME = 1000;
	/**
	 * Drag damping divisor: a 90 px finger move grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	/**
	 * -1 means no previous raw Y; onTouchEvent reseeds it on the next event.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener onScrollListener;
	private OnPullToReFreshListener onPullToReFreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Measured header content height, zero until the first layout; it is both the pull threshold
	 * for a refresh and the height kept open while refreshing.
	 */
	private int mHeaderViewHeight;
	private PullListViewHeader mHeaderView;
	private PullListViewFooter mFooterView;
	private boolean mEnablePullRefresh;
	private boolean mPullRefreshing;
	private boolean mEnableLoadMore;
	private boolean moreLoading;
	private int totalCount;
	private int visibleItemCount;
	private int firstVisibleItem;
	private Context context;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Preference key for the stored refresh time; lists given the same tag show the same time.
	 */
	private String timeTag = "";

	/** 防止listview本身的滑动与手动下拉刷新冲突 */
	private float xDistance;
	private float yDistance;
	private float xLast;
	private float yLast;
	/**
	 * Set once a move starts resizing the header, so later moves of that gesture are consumed
	 * instead of scrolling the list.
	 */
	private boolean beDrag;

	public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewWithContext(context);
	}

	public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViewWithContext(Context context) {
		this.context = context;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new PullListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.pull_listview_header_content);
		mHeaderTimeView = (TextView) mHeaderView
				.findViewById(R.id.pull_listview_header_time);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The content height is only known after layout, so it is read here rather
						// than in the constructor.
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		addHeaderView(mHeaderView);
		mFooterView = new PullListViewFooter(context);
		mFooterView.setStatus(0);
		mFooterView.setErrorHint("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
		// Tap-to-retry hangs on the footer's first child; without one there is no tap handling.
		View view = mFooterView.getChildAt(0);
		if (view != null) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// status 3: load failed, tap to retry
					if (mFooterView.getStatus() == 3) {
						startLoadMore();
					}
				}
			});
		}
		// Registers this on the base class, while the overridden setOnScrollListener only stores
		// the caller's listener, so both receive scroll events.
		super.setOnScrollListener(this);
		addFooterView(mFooterView);
	}
	
	public String getTimeTag() {
		return timeTag;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	public void setTimeTag(String timeTag) {
		this.timeTag = timeTag;
		String lastRefreshTime = getLastRefreshTime();
		mHeaderTimeView.setText(lastRefreshTime);
	}

	public void setOnPullToReFreshListener(OnPullToReFreshListener onPullToReFreshListener) {
		this.onPullToReFreshListener = onPullToReFreshListener;
	}

	public OnPullToReFreshListener getOnPullToReFreshListener() {
		return onPullToReFreshListener;
	}

	/**
	 * A call while not refreshing does nothing. E.g. stopped 300 ms after refresh(): the collapse
	 * is posted 700 ms later. Clearing mPullRefreshing first lets resetHeaderHeight close the
	 * header fully, and only success updates the stored time.
	 */
	public void stopRefresh(final boolean success) {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			long times = System.currentTimeMillis() - refreshTime;
			if (times >= LAST_REFRESH_TIME) {
				resetHeaderHeight();
				if (success) {
					changeRefreshTime();
				}
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						resetHeaderHeight();
						if (success) {
							changeRefreshTime();
						}
					}
				}, LAST_REFRESH_TIME - times);
			}
		}
	}

	/**
	 * Stores the current time, then reads it back so the label shows the stored value.
	 */
	private void changeRefreshTime() {
		setRefreshTime();
		String lastRefreshTime = getLastRefreshTime();
		mHeaderTimeView.setText(lastRefreshTime);
	}

	public void setEnablePullRefresh(boolean enablePullRefresh) {
		mEnablePullRefresh = enablePullRefresh;
		if (!mEnablePullRefresh) {
			mHeaderViewContent.setVisibility(View.GONE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	public void setEnableLoadMore(boolean enableLoadMore) {
		mEnableLoadMore = enableLoadMore;
		if (mEnableLoadMore) {
			mFooterView.setStatus(0);
			mFooterView.show();
		} else {
			mFooterView.setStatus(4);
			mFooterView.hide();
		}
	}

	/**
	 * Clearing moreLoading lets startLoadMore run again.
	 */
	public void stopLoadMore(boolean hasData) {
		if (hasData) {
			mFooterView.setStatus(0);
		} else {
			mFooterView.setStatus(2);
		}
		moreLoading = false;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Header status flips between 1 and 0 as the visible height crosses the threshold, but only
	 * while pull refresh is enabled and no refresh is running.
	 */
	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
				mHeaderView.setStatus(1);
			} else {
				mHeaderView.setStatus(0);
			}
		}
	}

	public void showHeaderAndRefresh() {
		String lastRefreshTime = getLastRefreshTime();
		mHeaderTimeView.setText(lastRefreshTime);
		refresh();
		// Opens the header from 0 to full height in a 1 ms scroll stepped by computeScroll; before
		// first layout the height is 0 and the header stays closed.
		mScroller.startScroll(0, 0, 0, mHeaderViewHeight, 1);
		invalidate();
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Kept for the idle check: e.g. first 10, visible 5, total 15 means the last item is on
		// screen.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// A load starts only when the list settles with its last item visible and the footer
			// is in status 4, which the default branch sets while scrolling.
			if (mFooterView.getStatus() == 4
					&& mEnableLoadMore && totalCount == firstVisibleItem + visibleItemCount) {
				startLoadMore();
			}
			break;
		default:
			if (mEnableLoadMore && mFooterView.getStatus() == 0) {
				mFooterView.setStatus(4);
			}
			break;
		}
	}

	private void startLoadMore() {
		// Blocks loading during a refresh or while a load is running; moreLoading stays true until
		// stopLoadMore.
		if (!mPullRefreshing && onLoadMoreListener != null && !moreLoading) {
			moreLoading = true;
			mFooterView.setStatus(1);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The listener is called 500 ms after the footer switches to status 1.
					onLoadMoreListener.loadMore();
				}
			}, 500);
		}
	}

	public void setClickLoadMore() {
		if (mFooterView != null) {
			mFooterView.setStatus(3);
		}
	}

	public void refresh() {
		mPullRefreshing = true;
		mHeaderView.setStatus(2);
		mFooterView.setStatus(0);
		if (onPullToReFreshListener != null) {
			refreshTime = System.currentTimeMillis();
			onPullToReFreshListener.onReFresh();
		}
	}

	/**
	 * While the Scroller runs, the header height follows its current Y and another redraw is
	 * requested, until the animation ends.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	private void setRefreshTime() {
		long currentTimeMillis = System.currentTimeMillis();
		PreferencesUtils.setPreferences(context, "PullToRefresh", timeTag, currentTimeMillis);
	}

	private String getLastRefreshTime() {
		// With nothing stored under timeTag, the current time is the default, so the label shows
		// now.
		long lastRefreshTime = PreferencesUtils.getPreference(context, "PullToRefresh", timeTag,
				System.currentTimeMillis());
		String dateStr = dateFormat.format(lastRefreshTime);
		return dateStr;
	}

	/**
	 * Not refreshing: animate to 0. Refreshing and pulled past the threshold: animate back to the
	 * threshold. Refreshing at or below it: nothing. E.g. refreshing, height 180, threshold 120:
	 * scroll by -60 over 400 ms.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (!mPullRefreshing || height > mHeaderViewHeight) {
			int finalHeight = 0;
			if (mPullRefreshing && height > mHeaderViewHeight) {
				finalHeight = mHeaderViewHeight;
			}
			// Stops a running animation so the new one starts from the current height.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
			invalidate();
		}
	}

	private long refreshTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY if the gesture reached here without it being set.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			xDistance = 0;
			yDistance = 0;
			xLast = ev.getX();
			yLast = ev.getY();
			beDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			float curY = ev.getY();
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// Total movement is compared, so a mostly horizontal gesture leaves the header alone.
			if (xDistance > yDistance) {
				break;
			}
			// Raw screen Y, so deltaY is positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top with nothing loading, the header resizes when already open or when pulled
			// down, so an upward move shrinks an open header before the list scrolls.
			if (!moreLoading
					&& !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& mHeaderView != null
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				beDrag = true;
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			if (beDrag) {
				// Consuming the move keeps the list from scrolling while the header resizes.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			yDistance = 0;
			xDistance = 0;
			mLastY = -1;
			beDrag = false;
			// refresh() runs before resetHeaderHeight, so a pull past the threshold settles at
			// header height rather than closing.
			if (getFirstVisiblePosition() == 0 && mHeaderView != null) {
				if (mEnablePullRefresh
						&& mHeaderView.getVisibleHeight() >= mHeaderViewHeight) {
					refresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Called from refresh() when listening; the caller later ends it with stopRefresh.
	 */
	public static interface OnPullToReFreshListener {
		public void onReFresh();
	}

	/**
	 * Called 500 ms after a load starts; the caller ends it with stopLoadMore.
	 */
	public interface OnLoadMoreListener {
		public void loadMore();
	}

}
