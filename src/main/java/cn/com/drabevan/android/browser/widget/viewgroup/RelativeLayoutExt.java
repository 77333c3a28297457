/*
 * RelativeLayout subclass whose two constructors pass straight to the base class, leaving layout,
 * measuring and drawing unchanged.
 */
package cn.com.drabevan.android.browser.widget.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 搜索页的根布局
 */
public class RelativeLayoutExt extends RelativeLayout {

    public RelativeLayoutExt(Context context) {
        super(context);
    }

    public RelativeLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
