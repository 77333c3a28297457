/*
 * Toggles a child, found by id under a view, between visible and invisible; hidden, it still keeps
 * its layout space.
 */
package cn.com.drabevan.android.browser.widget;

import android.view.View;

/**
 * 包含(ViewStub)控件的行为
 */
public class ViewStubControl {

    public static void setProgressBarShow(View v, int resID) {
        v.findViewById(resID).setVisibility(View.VISIBLE);
    }

    public static void setProgressBarHidden(View v, int resID) {
        v.findViewById(resID).setVisibility(View.INVISIBLE);
    }

}
