/*
 * Callback passing both thumb indexes of a range bar on left, right or general changes.
 */
package cn.com.drabevan.android.browser.widget.rangebar;

public interface RangeBarOnChangeListener {
    public abstract void onLeftChange(int leftThumbIndex, int rightThumbIndex);

    public abstract void onRightChange(int leftThumbIndex, int rightThumbIndex);

    public abstract void onChange(int leftThumbIndex, int rightThumbIndex);
}
