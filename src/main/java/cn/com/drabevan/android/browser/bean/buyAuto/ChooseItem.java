/*
 * One condition for choosing a car: a name, a value and a list of Options, each of which may hold
 * its own Partitions, giving a three-level name/value tree.
 */
package cn.com.drabevan.android.browser.bean.buyAuto;

import java.util.List;

/**
 * 选车条件
 */
public class ChooseItem {
    private String name;
    private String value;
    private List<Options> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<Options> getOptions() {
        return options;
    }

    public void setOptions(List<Options> options) {
        this.options = options;
    }
}
