/*
 * Callback passing both thumb indexes of a range bar on click.
 */
package cn.com.drabevan.android.browser.widget.rangebar;

public interface RangeBarOnClickListener {
    public abstract void onClick(int leftThumbIndex, int rightThumbIndex);
}
