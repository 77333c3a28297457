/*
 * Returns a view's on-screen x and y as a two-element array via getLocationOnScreen, or null when
 * the view is null.
 */
package cn.com.drabevan.android.browser.module.utils;

import android.view.View;

public class ViewUtils {

    public static int[] getViewInScreen(View view) {
        int[] result = null;
        if (view != null) {
            result = new int[2];
            view.getLocationOnScreen(result);
        }
        return result;
    }

}
