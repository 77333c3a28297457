/*
 * Passes every size change of this root layout to one optional listener, so a page can react when
 * its height shrinks or grows, such as when the soft keyboard opens or closes.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 页面根布局，尺寸变化时回调（用于判断软键盘弹出/收起）
 */
public class ResizeLayout extends LinearLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first so the view's own size bookkeeping is done before the listener
        // sees the new and old sizes. With no listener set, the change is simply ignored.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }
}
