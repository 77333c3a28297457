/*
 * Callback passing both thumb indexes of a range bar while scrolling, with distance and fraction,
 * and at its end.
 */
package cn.com.drabevan.android.browser.widget.rangebar;

public interface RangeBarOnScrollListener {
    public abstract void onScroll(int leftThumbIndex, int rightThumbIndex, int distance, float fraction);

    public abstract void onScrollEnd(int leftThumbIndex, int rightThumbIndex);

    public abstract void onScrollFinished(int leftThumbIndex, int rightThumbIndex);
}
