/*
 * Adds only constructors to BaseViewPager; the setViewPagerSlidEnabled that callers use on it is
 * inherited.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.pc.framwork.android.widget.BaseViewPager;

/**
 * 可临时禁止滑动的 ViewPager（如手指在字母索引条上时）
 */
public class FixedViewPager extends BaseViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
