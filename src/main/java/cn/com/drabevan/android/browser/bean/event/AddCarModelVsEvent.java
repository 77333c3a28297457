/*
 * Carries one model id, which starts as an empty string until setModelId changes it.
 */
package cn.com.drabevan.android.browser.bean.event;

/**
 * <p>
 * 车型对比添加车型事件
 */
public class AddCarModelVsEvent {

    String modelId = "";

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
