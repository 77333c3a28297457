/*
 * Pull-to-refresh container that adds its own spinner child when it is constructed and treats the
 * first other child as its content. Touch handling turns a downward drag, begun while the content
 * cannot scroll up, into an offset that moves the content down and slides the spinner in from
 * above. Releasing at or past the header height starts refreshing and notifies the listener.
 * Otherwise, or after finishRefresh, the offset animates back to 0. While refreshing, touches go
 * to the default handling.
 */
package cn.com.drabevan.android.browser.widget.smartrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.drabevan.android.browser.widget.smartrefresh.api.RefreshLayout;
import cn.com.drabevan.android.browser.widget.smartrefresh.listener.OnRefreshListener;

/**
 * 下拉刷新布局：内容（第一个子 View）滚到顶部后继续下拉，超过头部高度松手即刷新，
 * 刷新中显示转圈，finishRefresh 后收回
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 250;

    private final ProgressBar headerView;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float lastY;
    private int offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels; e.g. density 2 gives 120px, a 60px spinner with a 30px top margin, and a
        // refresh once the offset reaches 120.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new ProgressBar(context);
        int size = headerHeight / 2;
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        lp.topMargin = (headerHeight - size) / 2;
        addView(headerView, lp);
        headerView.setVisibility(GONE);
        // No content child exists yet, so this only hides the spinner and parks it one header
        // height above the top.
        setOffset(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    /**
     * 刷新结束，收回头部
     */
    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            animateOffsetTo(0);
        }
    }

    /** 内容 View：除头部外的第一个子 View */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScrollUp() {
        View content = getContentView();
        return content != null && ViewCompat.canScrollVertically(content, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Bails out when the content can still scroll up, so ordinary list scrolling never starts
        // a pull.
        if (!enableRefresh || refreshing || canContentScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialY > touchSlop) {
                    dragging = true;
                    // lastY moves to the point where the slop was crossed, so the slop distance
                    // itself is not added to the offset.
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableRefresh || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset grows by half the finger movement: at density 2 a 240px pull reaches
                // the 120px threshold. Math.max stops it from going below 0 when the finger moves
                // back up.
                float dy = (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                dragging = true;
                setOffset(Math.max(0, offset + (int) dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A canceled gesture always springs back, even past the threshold.
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    animateOffsetTo(headerHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    animateOffsetTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void animateOffsetTo(int target) {
        // Cancelling first stops an older animation from writing stale values into offset.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** 内容下移 offset，头部跟着露出 */
    private void setOffset(int offset) {
        this.offset = offset;
        headerView.setVisibility(offset > 0 ? VISIBLE : GONE);
        // The spinner stays headerHeight above the offset: -120 and hidden at offset 0, 0 and
        // fully shown at offset 120 (density 2).
        headerView.setTranslationY(offset - headerHeight);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }
}
