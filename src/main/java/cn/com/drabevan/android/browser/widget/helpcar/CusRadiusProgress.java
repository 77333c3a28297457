/*
 * Draws a pill-shaped horizontal bar: a grey rounded track across the whole view, and an orange
 * rounded fill whose width is currentCount's share of maxCount. Each setter stores its value and
 * requests a redraw, and onDraw recomputes both shapes from the current size.
 */
package cn.com.drabevan.android.browser.widget.helpcar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角横向进度条（车型得票百分比）
 */
public class CusRadiusProgress extends View {

    private static final int BG_COLOR = Color.parseColor("#e5e5e5");
    private static final int PROGRESS_COLOR = Color.parseColor("#ff6600");

    private float maxCount = 100f;
    private float currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CusRadiusProgress(Context context) {
        super(context);
    }

    public CusRadiusProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        // The value is clamped to 0..maxCount using the maxCount set at that moment, so set the
        // maximum first. For example, with max 100, 130 becomes 100 and -5 becomes 0.
        this.currentCount = Math.max(0, Math.min(currentCount, maxCount));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(BG_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (maxCount > 0 && currentCount > 0) {
            // The same rect is reused with only its right edge shortened. For example, width 300,
            // current 40 and max 100 give a fill 120 px wide.
            rect.right = getWidth() * currentCount / maxCount;
            paint.setColor(PROGRESS_COLOR);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
