/*
 * Leaf of the condition tree: a read-only name and value pair.
 */
package cn.com.drabevan.android.browser.bean.buyAuto;

/**
 * 选车条件子选项
 */
public class Partitions {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
