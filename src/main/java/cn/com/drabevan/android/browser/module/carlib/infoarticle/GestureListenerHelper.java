/*
 * Turns fling gestures into one of four direction callbacks. The distance and speed limits are
 * scaled from the activity's ViewConfiguration, and a fling that is too short, too slow or too
 * diagonal produces no callback.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 把滑动手势转换成上下左右四个方向的回调
 */
public class GestureListenerHelper {

    /**
     * Callback for the direction of a completed fling. Exactly one method is called per accepted
     * fling.
     */
    public interface GestureOrientationListener {
        void onUp();

        void onDown();

        void onLeft();

        void onRight();
    }

    public static GestureDetector.OnGestureListener getGestureListener(Activity activity,
                                                                       final GestureOrientationListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        // Minimum travel is four times the touch slop. For example, a slop of 8px needs at least
        // 32px of movement.
        final int minDistance = configuration.getScaledTouchSlop() * 4;
        final int minVelocity = configuration.getScaledMinimumFlingVelocity();
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // GestureDetector can deliver a null start event, and a missing listener has
                // nowhere to report. Both cases leave the fling unhandled.
                if (e1 == null || e2 == null || listener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger displacement decides the axis. An exact tie falls to the vertical
                // branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // 横向滑动：距离够长、横向速度够快，且明显比纵向大
                    if (Math.abs(dx) < minDistance || Math.abs(velocityX) < minVelocity
                            || Math.abs(dx) < Math.abs(dy) * 2) {
                        return false;
                    }
                    // Negative dx means the finger moved toward the left edge.
                    if (dx < 0) {
                        listener.onLeft();
                    } else {
                        listener.onRight();
                    }
                } else {
                    if (Math.abs(dy) < minDistance || Math.abs(velocityY) < minVelocity) {
                        return false;
                    }
                    // Screen y grows downward, so negative dy is an upward fling.
                    if (dy < 0) {
                        listener.onUp();
                    } else {
                        listener.onDown();
                    }
                }
                // Returning true consumes the fling only when a callback was made.
                return true;
            }
        };
    }
}
