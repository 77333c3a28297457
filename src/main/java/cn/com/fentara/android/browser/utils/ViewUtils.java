/*
 * Declares a static helper that takes a View and returns nothing.
 */
package cn.com.fentara.android.browser.utils;

import android.view.View;

public class ViewUtils {
    public static void changeViewHeight(View view) {
    }
}
