/*
 * A plain LinearLayout subclass with only the constructor used when inflating from XML layouts.
 */
package cn.com.drabevan.android.browser.widget.helpcar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 输入框组（HelpCarSendActivity 只声明了该类型的字段）
 */
public class EditTextViewGroup extends LinearLayout {

    public EditTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
