/*
 * Slides its content in and out horizontally by scrolling itself: scrollX 0 is open, and closed is
 * one full width off to the side. openLayer and closeLayer both go through setLayerState, which
 * fires onOpen or onClose at once and onOpened or onClosed when the move ends, either immediately
 * or after a 300 ms animation. Only one animator is held at a time, and a new change cancels the
 * running one. onSizeChanged re-snaps the position because the closed offset depends on the width.
 */
package cn.com.drabevan.android.browser.widget.sectionlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 从屏幕右侧（或左侧）滑入/滑出、盖在列表上的面板。关闭时内容滚出自身范围之外。
 */
public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;

    private static final int DURATION = 300;

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private int stickTo = STICK_TO_RIGHT;
    private boolean opened;
    private OnInteractListener onInteractListener;
    private ValueAnimator animator;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
        scrollTo(targetScrollX(opened), 0);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.onInteractListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnim) {
        setLayerState(true, smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        setLayerState(false, smoothAnim);
    }

    /** 关闭时内容滚到的位置：贴右边时向右移出，贴左边时向左移出 */
    private int targetScrollX(boolean open) {
        if (open) {
            return 0;
        }
        // Any value other than STICK_TO_LEFT gives a negative scroll; e.g. width 400, closed and
        // stuck right, gives scrollX -400, which moves the content right and out of view.
        return stickTo == STICK_TO_LEFT ? getWidth() : -getWidth();
    }

    private void setLayerState(final boolean open, boolean smoothAnim) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Skips only when both the flag and the position already match, so a state left halfway by
        // a canceled animation is still finished, and its callbacks fire again.
        if (open == opened && getScrollX() == targetScrollX(open)) {
            return;
        }
        opened = open;
        if (onInteractListener != null) {
            if (open) {
                onInteractListener.onOpen();
            } else {
                onInteractListener.onClose();
            }
        }
        int target = targetScrollX(open);
        // Before layout the width is 0 and there is nothing to animate, so it jumps and reports
        // completion at once.
        if (!smoothAnim || getWidth() == 0) {
            scrollTo(target, 0);
            completeState();
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Set when setLayerState cancels this animator, which still gets onAnimationEnd; the
            // flag stops the canceled run from clearing the new animator or reporting completion.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    animator = null;
                    completeState();
                }
            }
        });
        animator.start();
    }

    private void completeState() {
        if (onInteractListener != null) {
            if (opened) {
                onInteractListener.onOpened();
            } else {
                onInteractListener.onClosed();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped while animating, since the animator's values were computed for the old width.
        if (animator == null) {
            scrollTo(targetScrollX(opened), 0);
        }
    }
}
