/*
 * Stacks a 60dp header, the subclass's content view in a wrapper of weight 1, and a 60dp footer.
 * Negative padding pushes the header and footer out of view, and pulling reveals them by scrolling
 * this layout: negative scrollY shows the header, positive shows the footer. onInterceptTouchEvent
 * takes over the gesture once checkStartDrag finds vertical movement past the touch slop while the
 * subclass reports its content at the matching edge. onTouchEvent then moves the scroll in
 * pullEvent and, on release, either starts a refresh or animates back. The refreshing flag blocks
 * new drags until the owner calls onRefreshComplete.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上下拉刷新容器（文章分页 WebView 用）：内容顶部继续下拉、底部继续上拉，
 * 超过头/尾高度松手回调 OnRefreshListener，onRefreshComplete 后收回。
 * 头/尾标记为“没有更多”（setDownTextView(.., true)）时只提示，不回调。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Allowed pull directions. currentMode reuses the two single values to record which edge the
     * current drag started from.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL
    }

    public enum AnimationStyle {
        ROTATE
    }

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** PullWebView 接受但不使用 */
    public interface OnPullEventListener<V extends View> {
    }

    /**
     * Scroll moves half as far as the finger. For example, a 150px pull scrolls 75px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of every settle or return animation.
     */
    private static final int SCROLL_DURATION = 200;

    protected T mRefreshableView;
    protected LoadingLayout mHeaderLayout;
    protected LoadingLayout mFooterLayout;

    private Mode mode = Mode.BOTH;
    /** 本次拖动的方向：PULL_FROM_START 或 PULL_FROM_END */
    private Mode currentMode;
    private OnRefreshListener<T> onRefreshListener;
    private final int touchSlop;
    /**
     * 60dp in pixels, for example 180px at density 3. It is the height of the header and footer,
     * the release threshold and the resting offset while refreshing.
     */
    private final int loadingHeight;
    /**
     * Set by checkStartDrag and cleared on up or cancel. While it is true, the interceptor takes
     * every event from the content view.
     */
    private boolean beingDragged;
    private boolean refreshing;
    /**
     * Start point of the gesture. pullEvent measures the scroll from it, so the slop distance
     * travelled before the drag began is included in the offset.
     */
    private float initialY;
    private float lastX;
    private float lastY;
    private ValueAnimator animator;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.BOTH);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.BOTH);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode);
    }

    /**
     * createRefreshableView runs inside this superclass constructor, so subclass field
     * initialisers have not run yet when it is called.
     */
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        this.mode = mode;
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LoadingLayout(context, true);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        mRefreshableView = createRefreshableView(context, attrs);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 makes the content fill what the header and footer leave.
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        mFooterLayout = new LoadingLayout(context, false);
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // 头、尾放在可见区域之外，拖动时通过 scrollTo 露出
        setPadding(0, -loadingHeight, 0, -loadingHeight);
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Subclass state is written into the same Bundle as the saved superclass state, so these hooks
     * must not use the key "ptr_super".
     */
    protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void onPtrSaveInstanceState(Bundle saveState) {
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 刷新结束，收回头/尾
     */
    public final void onRefreshComplete() {
        // It does nothing unless a refresh is in progress. Both layouts are reset so their release
        // hints clear before the scroll returns to 0.
        if (refreshing) {
            refreshing = false;
            mHeaderLayout.reset();
            mFooterLayout.reset();
            smoothScrollTo(0);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up or cancel ends any drag and stops intercepting, so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        // Once a drag has started, every later event is taken so the content view stops scrolling
        // along with it.
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Both start points are recorded so checkStartDrag measures the whole movement
                // from the touch-down point.
                initialY = lastY = event.getY();
                lastX = event.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event);
                break;
        }
        return beingDragged;
    }

    /** 竖直滑动超过 touchSlop 且内容已到顶/底时开始拖动 */
    private void checkStartDrag(MotionEvent event) {
        // No new drag can start while a refresh is running, so the header or footer stays put
        // until onRefreshComplete.
        if (refreshing) {
            return;
        }
        float y = event.getY();
        // lastY stays at the touch-down value until a drag starts, so dy is the total vertical
        // travel so far, compared with the slop.
        float dy = y - lastY;
        float dx = event.getX() - lastX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            // A downward finger movement at the top of the content pulls the header. An upward one
            // at the bottom pulls the footer. If neither edge is ready, nothing happens.
            if (mode.permitsPullFromStart() && dy >= 1f && isReadyForPullStart()) {
                lastY = y;
                beingDragged = true;
                currentMode = Mode.PULL_FROM_START;
            } else if (mode.permitsPullFromEnd() && dy <= -1f && isReadyForPullEnd()) {
                lastY = y;
                beingDragged = true;
                currentMode = Mode.PULL_FROM_END;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                lastX = event.getX();
                // Claiming the down event when an edge is ready keeps the MOVE events coming even
                // though no child handled the touch.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(event);
                }
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
                    // A refresh starts only on a real UP, with the header or footer fully
                    // revealed, and when that layout is not marked as having no more. Otherwise it
                    // springs back.
                    if (Math.abs(getScrollY()) >= loadingHeight && !layout.isNoMore()
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(layout);
                    } else {
                        layout.reset();
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int newScroll;
        if (currentMode == Mode.PULL_FROM_START) {
            // Example for a header pull: initialY 100 and lastY 300 give min(-200, 0)/2 = -100.
            // Moving back past the start point clamps to 0 and does not reveal the footer.
            newScroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        } else {
            newScroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        }
        // The offset is limited to twice the loading height in either direction. For example, with
        // a 180px loading height it stays within ±360px.
        newScroll = Math.max(-loadingHeight * 2, Math.min(newScroll, loadingHeight * 2));
        scrollTo(0, newScroll);
        LoadingLayout layout = currentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        // The hint switches to "release" once the layout is fully shown. setReleaseReady redraws
        // only on a change.
        layout.setReleaseReady(Math.abs(newScroll) >= loadingHeight);
    }

    private void startRefresh(LoadingLayout layout) {
        refreshing = true;
        layout.refreshing();
        boolean fromStart = currentMode == Mode.PULL_FROM_START;
        // It settles at exactly one loading height, so the header or footer stays fully visible
        // while loading.
        smoothScrollTo(fromStart ? -loadingHeight : loadingHeight);
        // The listener is called right after the settle animation starts. The owner must call
        // onRefreshComplete later, or later drags stay blocked.
        if (onRefreshListener != null) {
            if (fromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // Any running animation is cancelled first, so two animators never fight over scrollY.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        onPtrSaveInstanceState(bundle);
        bundle.putParcelable("ptr_super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle is passed to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("ptr_super"));
            onPtrRestoreInstanceState(bundle);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 头部/尾部的提示：显示上一页/下一页标题，或“没有更多”
     */
    protected static class LoadingLayout extends FrameLayout {

        /**
         * updateText checks these in order: noMore first, then downText, then releaseReady. Once a
         * title is set, the "release" hint is no longer shown.
         */
        private final boolean header;
        private final TextView textView;
        private String downText;
        private boolean noMore;
        private boolean releaseReady;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(0xff888888);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // reset also writes the initial text, so the layout is never blank.
            reset();
        }

        /**
         * @param text   提示文字（上一页/下一页的标题），null 时用默认文字
         * @param noMore 已是第一页/最后一页
         */
        public void setDownTextView(String text, boolean noMore) {
            // Both values are replaced together. Passing null text with noMore false goes back to
            // the default pull or release prompts.
            this.downText = text;
            this.noMore = noMore;
            updateText();
        }

        boolean isNoMore() {
            return noMore;
        }

        void setReleaseReady(boolean ready) {
            if (releaseReady != ready) {
                releaseReady = ready;
                updateText();
            }
        }

        void refreshing() {
            // The loading text stays until the next updateText, which reset calls from
            // onRefreshComplete.
            textView.setText("正在加载...");
        }

        void reset() {
            releaseReady = false;
            updateText();
        }

        private void updateText() {
            if (noMore) {
                textView.setText(header ? "已经是第一页" : "已经是最后一页");
            } else if (downText != null) {
                textView.setText(downText);
            } else if (releaseReady) {
                textView.setText(header ? "释放加载上一页" : "释放加载下一页");
            } else {
                textView.setText(header ? "下拉加载上一页" : "上拉加载下一页");
            }
        }
    }
}
