/*
 * Static helpers for the article terminal page: opening it through JumpUtils and reading sizes
 * from a view, the display metrics and the system status-bar dimension.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.com.drabevan.android.browser.module.utils.JumpUtils;

/**
 * 资讯终端页的工具方法：跳转与尺寸测量
 */
public class TerminalHelper {

    /**
     * 打开资讯终端页
     */
    public static void toInfoArticleActivity(Activity activity, Terminal terminal, int type) {
        JumpUtils.jump2InfoArticleActivity(activity, terminal, type);
    }

    /**
     * 测量控件的宽（width为true）或高
     */
    public static int getViewWidthOrHeight(View view, boolean width) {
        if (view == null) {
            return 0;
        }
        // An UNSPECIFIED spec with size 0 lets the view take its natural size, so the result does
        // not depend on any parent constraint.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return width ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, and the method then
        // reports 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
