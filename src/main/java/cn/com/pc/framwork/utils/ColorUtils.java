/*
 * Builds a color filter that paints every pixel in one solid color taken from the given RGB value,
 * while keeping each pixel's own alpha.
 */
package cn.com.pc.framwork.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {
    /**
     * 设置滤镜
     */
    public static ColorFilter getColorFilter(int color) {
        int r = (color & 0xff0000) / 0xffff;
        int g = (color & 0xff00) / 0xff;
        int b = (color & 0xff);
        // Zero weights drop the source RGB, so the last column's constant offsets alone set each
        // channel.
        float[] mat = new float[]{
                0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, 1, 0,
        };
        ColorFilter colorFilter = new ColorMatrixColorFilter(mat);
        return colorFilter;
    }
}
