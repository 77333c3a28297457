/*
 * Draws one extra header view over the list rows and repositions it on every scroll and after
 * every layout. Each constructor installs an internal scroll listener that first forwards to any
 * caller-supplied listener and then calls configureHeaderView with the first visible position.
 * configureHeaderView asks the adapter for a state at that position, lets the adapter bind the
 * header and an alpha, and moves the header vertically. dispatchDraw then paints the header on top
 * of the rows.
 */
package cn.com.drabevan.android.browser.widget.sectionlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题固定在顶部，被下一个分组标题推上去。
 * 标题 View 由 setPinnedHeaderView 设置，内容和状态由实现 PinnedHeaderAdapter 的 adapter 提供。
 */
public class PinnedHeaderListView extends ListView {

    /**
     * getPinnedHeaderState should return one of the three constants; any other value hides the
     * header just as PINNED_HEADER_GONE does.
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * @param position 列表中的位置（含 header view）
         */
        int getPinnedHeaderState(int position);

        /**
         * Called before each repositioning to bind the header to the section at position; alpha
         * runs from 0 to 255 and drops as the header is pushed further off the top.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter adapter;
    private View headerView;
    private boolean headerViewVisible;
    private int headerViewWidth;
    private int headerViewHeight;
    /**
     * Listener set by outside code; the internal onScrollListener stays installed on the base
     * class and calls this one before updating the header.
     */
    private OnScrollListener delegateOnScrollListener;

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            configureHeaderView(firstVisibleItem);
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
        // Each constructor must install the internal listener; without it the header would only
        // update on layout, not while scrolling.
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(onScrollListener);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(onScrollListener);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // Stays hidden until the next configureHeaderView; requestLayout runs onMeasure and
        // onLayout, which size the new view and configure it.
        headerViewVisible = false;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only the internal listener reaches the base class; any other value, null included, just
        // replaces the delegate, so scrolling keeps driving the header.
        if (listener == onScrollListener) {
            super.setOnScrollListener(listener);
        } else {
            delegateOnScrollListener = listener;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter without the interface leaves this null, and configureHeaderView then keeps
        // the header hidden.
        this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // 标题按内容高度测量（match_parent 的高度对固定标题没有意义）
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT);
            // A positive fixed height is used exactly; wrap_content or match_parent is measured
            // unbounded, so the header takes its content height.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(childWidthSpec, childHeightSpec);
            headerViewWidth = headerView.getMeasuredWidth();
            headerViewHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Placed at the list's top-left corner, ignoring padding; later steps change only its
            // vertical offset.
            headerView.layout(0, 0, headerViewWidth, headerViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按第一个可见位置更新固定标题的内容和位置
     */
    public void configureHeaderView(int position) {
        // The child count check guards getChildAt(0) in the pushed-up case; an empty list hides
        // the header.
        if (headerView == null || adapter == null || getChildCount() == 0) {
            headerViewVisible = false;
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(headerView, position, MAX_ALPHA);
                // Lays the header out again only when an earlier pushed-up state left it shifted.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerViewWidth, headerViewHeight);
                }
                headerViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                int bottom = getChildAt(0).getBottom();
                int headerHeight = headerView.getHeight();
                int y;
                int alpha;
                // While the first row's bottom is above the header's height, the header slides up
                // with it and fades. For example, height 40 and bottom 10 give y = -30 and alpha
                // 255*10/40 = 63 by integer division. A bottom of 40 or more keeps the header at
                // 0, fully opaque.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                adapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
                }
                headerViewVisible = true;
                break;
            default:
                headerViewVisible = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them; the canvas is shifted to the
        // header's layout position because draw paints at the origin.
        super.dispatchDraw(canvas);
        if (headerViewVisible && headerView != null) {
            canvas.save();
            canvas.translate(headerView.getLeft(), headerView.getTop());
            headerView.draw(canvas);
            canvas.restore();
        }
    }
}
