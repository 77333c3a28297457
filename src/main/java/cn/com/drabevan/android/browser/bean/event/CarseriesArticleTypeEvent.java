/*
 * An event object carrying one int type, set at construction; there is no range check, so any int
 * passes.
 */
package cn.com.drabevan.android.browser.bean.event;

/**
 * 车系文章类型切换事件 (0:全部 1:导购 2:评测)
 */
public class CarseriesArticleTypeEvent {

    private int type;

    public CarseriesArticleTypeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
