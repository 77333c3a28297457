/*
 * Turns a pinned-header list into one that also delivers horizontal swipes to a listener. It takes
 * every touch event from its children and decides the direction while the finger is still within
 * 15dp of where it went down. Horizontal moves go only to the listener; vertical moves, and all
 * moves when no listener is set, scroll the list as usual. Down and up events go to both the
 * listener and the list.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.browser.utils.DisplayUtils;

public class ItemHorizonScrollListView extends PinnedHeaderListView {

    /**
     * Stores the squared threshold so it can be compared with the squared move without a square
     * root; 30 pixels becomes 900.
     */
    private float distance;
    private HorizontalScrollListener horizontalScrollListener;
    private float lastX, lastY;

    private static final int HORIZON_MODE = 1;
    private static final int VERTICLE_MODE = 2;
    private static int CURRENT_MODE = HORIZON_MODE;

    public interface HorizontalScrollListener {
        void onTouchEvent(MotionEvent ev);
    }

    public ItemHorizonScrollListView(Context context) {
        super(context);
    }

    public ItemHorizonScrollListView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
        distance = DisplayUtils.convertDIP2PX(context, 15f);
        distance = distance * distance;
    }


    /**
     * Because of this, views inside the rows receive no touch events at all.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /**
         * ListView 始终拦截触摸事件,统一交给自身的 onTouchEvent 处理
         * */
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Records the start point that the direction test measures from.
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                if (horizontalScrollListener != null) {
                    horizontalScrollListener.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (horizontalScrollListener != null) {
                    horizontalScrollListener.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                float moveX = Math.abs(curX - lastX);
                float moveY = Math.abs(curY - lastY);
                // Direction is only decided inside the radius: a move of (6, 3) gives 45, below
                // 900, so the gesture is horizontal. Beyond the radius the last decision stays.
                float curDistance = moveX * moveX + moveY * moveY;
                if (curDistance < distance) {
                    if (moveX > moveY) {
                        CURRENT_MODE = HORIZON_MODE;
                    } else {
                        CURRENT_MODE = VERTICLE_MODE;
                    }
                }
                if (horizontalScrollListener != null) {
                    // Horizontal moves are consumed here and never reach the list's own scrolling.
                    if (CURRENT_MODE == HORIZON_MODE) {
                        horizontalScrollListener.onTouchEvent(ev);
                        return true;
                    }
                }
                break;
        }
        // Down and up events, and moves not taken above, fall through to the list so taps and
        // vertical scrolling still work.
        return super.onTouchEvent(ev);
    }

    /**
     * 设置水平方向的事件监听器
     *
     * @param horizontalScrollListener 监听器
     */
    public void setHorizontalScrollListener(HorizontalScrollListener horizontalScrollListener) {
        this.horizontalScrollListener = horizontalScrollListener;
    }

}
