/*
 * Measures a string's pixel width with a new Paint whose text size is 10sp at the system display's
 * scaled density plus 0.5, e.g. scaledDensity 2 gives size 20.5.
 */
package cn.com.drabevan.android.browser.widget.rangebar;

import android.content.res.Resources;
import android.graphics.Paint;

/**
 * 标尺刻度值的文字宽度计算
 */
public class StringUtils {

    /** 与 AdvancedRangeSeekBar 的刻度值字号一致：10sp */
    private static final float SCALE_VALUE_SP = 10f;

    public static float computeTextWidth(String text) {
        Paint paint = new Paint();
        paint.setTextSize(SCALE_VALUE_SP * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
        return paint.measureText(text);
    }
}
