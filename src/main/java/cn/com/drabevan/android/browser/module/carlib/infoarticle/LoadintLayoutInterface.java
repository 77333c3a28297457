/*
 * Contract for a pull-to-load header or footer layout: callers set the texts shown while pulling,
 * before release and while refreshing, the last-updated time, the spinner drawable and the label
 * typeface.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface LoadintLayoutInterface {

    //设置“上拉加载”/“松手加载”等Label
    public void setPullLabel(CharSequence pullLabel);

    //设置刷新中的Label
    public void setRefreshingLabel(CharSequence refreshingLabel);

    //设置刷新前松开的Label
    public void setReleaseLabel(CharSequence releaseLabel);

    //设置headerView中刷新的时间
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

    //设置刷新中的转菊花
    public void setLoadingDrawable(Drawable loadingDrawable);

    public void setTextTypeface(Typeface textTypeface);

}
