/*
 * An ImageView that draws its content clipped to the largest circle centred in the view.
 */
package cn.com.drabevan.android.browser.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成控件内切圆显示
 */
public class CircularImage extends ImageView {
    /**
     * Reused on every draw so that onDraw allocates nothing; it is reset before each use.
     */
    private final Path clipPath = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With a zero width or height there is no circle to clip to, so the image draws unclipped.
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The radius is half the shorter side: for a 200x120 view the circle is centred at (100,
        // 60) with radius 60, so both sides of the wide image are cut away.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving first and restoring to that count afterwards keeps the clip from affecting later
        // drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
