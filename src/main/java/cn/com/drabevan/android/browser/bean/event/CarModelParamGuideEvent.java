/*
 * Carries one int index, set by the only constructor and changeable through setIndex; the 0
 * initializer is always overwritten.
 */
package cn.com.drabevan.android.browser.bean.event;

/**
 * 车型参数向导事件
 */
public class CarModelParamGuideEvent {

    private int index = 0;

    public CarModelParamGuideEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
