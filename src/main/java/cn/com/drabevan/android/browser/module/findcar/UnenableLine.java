/*
 * Draws one grey diagonal line across its whole area as the mark for an unavailable find-car
 * option.
 */
package cn.com.drabevan.android.browser.module.findcar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 不可选的找车选项上画的一条斜线
 */
public class UnenableLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnenableLine(Context context) {
        this(context, null);
    }

    public UnenableLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#cccccc"));
        // A stroke width equal to density gives a line one dp thick, e.g. 3px at density 3.0.
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs from bottom-left to top-right of the current size, so it stretches with the view.
        canvas.drawLine(0, getHeight(), getWidth(), 0, paint);
    }
}
