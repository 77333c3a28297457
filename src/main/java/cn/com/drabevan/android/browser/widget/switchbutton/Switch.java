/*
 * Subclass of the platform Switch that only supplies two constructors, so it toggles and reports
 * checked changes exactly like the base widget.
 */
package cn.com.drabevan.android.browser.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关按钮（点击切换，选中状态变化通过 CompoundButton.OnCheckedChangeListener 回调）
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
