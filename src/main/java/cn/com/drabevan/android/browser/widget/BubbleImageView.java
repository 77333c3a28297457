/*
 * Draws an image clipped to a rounded rectangle with an 8dp corner radius and, while the shadow
 * flag is on, fills the clipped area with half-transparent black over the image.
 */
package cn.com.drabevan.android.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天气泡里的图片：圆角裁剪，发送中时盖一层半透明阴影
 */
public class BubbleImageView extends ImageView {

    private static final int SHADOW_COLOR = Color.parseColor("#80000000");

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;
    private boolean showShadow;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 图片上传中显示阴影
     */
    public void showShadow(boolean show) {
        // Redraws only when the flag actually changes.
        if (showShadow != show) {
            showShadow = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The path is rebuilt on every draw so it always matches the current size.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        // Image and shadow both draw inside the clip, so the shadow keeps the rounded corners;
        // restore removes the clip for anything drawn afterwards.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (showShadow) {
            canvas.drawColor(SHADOW_COLOR);
        }
        canvas.restore();
    }
}
