/*
 * Inherits FixedListView's measuring unchanged, so it also sizes itself to the full height of all
 * rows.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ScrollView 中全高显示的 ListView（与 FixedListView 相同）
 */
public class ListViewInScrollView extends FixedListView {

    public ListViewInScrollView(Context context) {
        super(context);
    }

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
