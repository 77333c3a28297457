/*
 * Passes both constructors straight to BaseViewPager and adds no behaviour of its own, so it acts
 * exactly as the base pager does.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.pc.framwork.android.widget.BaseViewPager;

/**
 * 看大图的 ViewPager：BaseViewPager 吞掉 PhotoView 多点缩放时 ViewPager 抛出的 IllegalArgumentException
 */
public class HackyViewPager extends BaseViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
