/*
 * An event object carrying one string id, set at construction and read-only afterwards.
 */
package cn.com.drabevan.android.browser.bean.event;

/**
 * 车型对比删除车型事件
 */
public class CarModelContrastDelEvent {

    private String id;

    public CarModelContrastDelEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
