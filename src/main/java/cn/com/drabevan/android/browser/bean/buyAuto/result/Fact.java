/*
 * Names one condition field and the list of values available for it, both read-only.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.result;

import java.util.List;

/**
 * 选车条件可选项
 */
public class Fact {
    private String field;
    private List<String> items;

    public String getField() {
        return field;
    }

    public List<String> getItems() {
        return items;
    }
}
