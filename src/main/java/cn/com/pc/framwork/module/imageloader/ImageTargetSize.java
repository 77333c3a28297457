/*
 * Holds an immutable pair of target dimensions, taken width first and then height by the
 * constructor, and read back through two getters.
 */
package cn.com.pc.framwork.module.imageloader;

public class ImageTargetSize {

    private final int targeHeight;
    private final int targetWidth;

    public ImageTargetSize(int targetWidth, int targeHeight) {
        this.targetWidth = targetWidth;
        this.targeHeight = targeHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targeHeight;
    }

}
