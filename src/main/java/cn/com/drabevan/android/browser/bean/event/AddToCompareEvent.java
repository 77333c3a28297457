/*
 * Carries an operation code and a model id. Each constructor assigns opCode, so the -1 initializer
 * is always overwritten. modelId stays an empty string when the one-argument constructor is used.
 */
package cn.com.drabevan.android.browser.bean.event;

public class AddToCompareEvent {

    private int opCode = -1;

    private String modelId = "";

    public AddToCompareEvent(int opCode) {
        this.opCode = opCode;
    }

    public AddToCompareEvent(int opCode, String modelId) {
        this.opCode = opCode;
        this.modelId = modelId;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
