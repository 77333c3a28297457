/*
 * Keeps a copy of the current section's header row drawn over the top of the list. Every scroll
 * callback runs updatePinnedView, which finds the nearest pinned row at or above the first visible
 * row, builds and lays out a view for it through the adapter, and works out how far to shift it up
 * when the next pinned row comes close. dispatchDraw then paints that view over the rows, using
 * pinnedView and translateY. The internal scroll listener stays installed, and any listener set by
 * a caller is called from it first.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 把当前分组的标题行（adapter 中 isItemViewTypePinned 的类型）固定在列表顶部，
 * 下一个分组标题到达时把它推上去
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedSectionListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener delegateOnScrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    private int translateY;

    /**
     * Field initialisers run after ListView's constructor returns, so this listener exists before
     * the constructor bodies install it.
     */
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
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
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

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Any other listener is kept as the delegate instead of replacing the internal one, which
        // would stop the pinning.
        if (listener == onScrollListener) {
            super.setOnScrollListener(listener);
        } else {
            delegateOnScrollListener = listener;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Clears the pinned state so a row from the old adapter is neither drawn nor passed back
        // as convertView to the new one.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // Positions still count header rows, but whether a type is pinned is decided by the
        // wrapped adapter when addHeaderView or addFooterView has wrapped it.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(int position) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        ListAdapter adapter = getAdapter();
        if (pinnedAdapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // Negative types, which ListView uses for header and footer rows, are never pinned.
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        if (visibleItemCount == 0 || getPinnedAdapter() == null) {
            destroyPinnedView();
            return;
        }
        // When the section row itself sits flush at the top, the real row is already showing, so
        // no copy is drawn; getChildAt(0) exists because visibleItemCount > 0 here.
        if (isPinned(firstVisibleItem) && getChildAt(0).getTop() == getPaddingTop()) {
            // 分组标题本身正好在顶部，不需要再画固定标题
            destroyPinnedView();
            return;
        }
        int sectionPosition = -1;
        // Walks back from the first visible row, so the cost grows with the distance to the start
        // of the section.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(i)) {
                sectionPosition = i;
                break;
            }
        }
        if (sectionPosition == -1) {
            destroyPinnedView();
            return;
        }
        // A new view is built only when the section changes; otherwise the view already measured
        // is reused.
        if (pinnedView == null || pinnedPosition != sectionPosition) {
            createPinnedView(sectionPosition);
        }
        translateY = 0;
        int pinnedHeight = pinnedView.getHeight();
        // Example: a pinned height of 40px with the next pinned row 25px below the top padding
        // gives translateY = -15, so the copy slides 15px up as if pushed; at 40px or more it
        // stays at 0.
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
            if (isPinned(i)) {
                View next = getChildAt(i - firstVisibleItem);
                int top = next.getTop() - getPaddingTop();
                if (top < pinnedHeight) {
                    translateY = top - pinnedHeight;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        View recycled = pinnedView;
        pinnedView = null;
        // The old pinned view is passed as convertView so the adapter can rebind it instead of
        // inflating a new one.
        View view = getAdapter().getView(position, recycled, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            // Without a fixed positive height, the row is measured at its natural height.
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // Laid out at 0,0 because dispatchDraw shifts the canvas by the padding and the offset.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    /**
     * Invalidates only when something was showing, so repeated calls cost nothing.
     */
    private void destroyPinnedView() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the copy covers the real ones, with the clip keeping it inside
        // its own bounds.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
