/*
 * Draws a 1dp rectangular outline in the divider colour around a LinearLayout's bounds, beneath
 * its children, which are drawn after onDraw.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.drabevan.android.browser.R;

/**
 * 带彩色边框的入口块
 */
public class ColoredBorderedLayout extends LinearLayout {

    private final Paint borderPaint = new Paint();

    public ColoredBorderedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(context.getResources().getColor(R.color.divider_gray));
        borderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // A LinearLayout skips onDraw by default, so without this the border would not appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // view; at density 2 the 2px stroke runs from 1 to width-1.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
