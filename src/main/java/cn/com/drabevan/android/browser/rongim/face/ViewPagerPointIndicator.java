/*
 * Draws a row of equal dots, one per page, with the dot at the current position in a darker grey
 * than the rest. setCount changes both the size and the drawing, so it asks for a new layout as
 * well as a redraw, while setCurrentFocus only redraws. Dot radius and gap are fixed in dp and
 * turned into pixels once, at construction.
 */
package cn.com.drabevan.android.browser.rongim.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情翻页下方的圆点指示器
 */
public class ViewPagerPointIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private int mCount;
    private int mCurrent;

    public ViewPagerPointIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerPointIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentFocus(int position) {
        mCurrent = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is every dot's diameter plus one gap between each pair, plus padding;
        // e.g. 5 dots at density 2 (radius 6px, gap 16px) give 60 + 64 = 124px, and zero dots give
        // just the padding.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        float totalWidth = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
        // The first centre is half the spare width in from the left plus one radius, so the row
        // stays centred when the view is wider than measured; padding is not applied here.
        float x = (getWidth() - totalWidth) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // A current position outside 0..count-1 leaves every dot light.
            mPaint.setColor(i == mCurrent ? Color.parseColor("#888888") : Color.parseColor("#d8d8d8"));
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
