/*
 * A GridView that reports the full height of all its rows, so it can sit inside a scrolling list
 * without scrolling on its own.
 */
package cn.com.drabevan.android.browser.widget.helpcar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 投票列表项中的车系图片网格：按全部内容的高度测量，自身不滚动
 */
public class GridViewCarseries extends GridView {

    public GridViewCarseries(Context context) {
        super(context);
    }

    public GridViewCarseries(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the grid measure to its whole content height. The
        // shift keeps the size inside the bits a MeasureSpec can hold.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
