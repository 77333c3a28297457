/*
 * Wraps LinearLayoutManager so that an IndexOutOfBoundsException during a layout pass is printed
 * and swallowed instead of ending the app.
 */
package cn.com.drabevan.android.browser.rongim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 聊天列表的 LayoutManager：吞掉数据刷新时 RecyclerView 偶发的 IndexOutOfBoundsException
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When the exception is caught, the rest of that layout pass is skipped.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
