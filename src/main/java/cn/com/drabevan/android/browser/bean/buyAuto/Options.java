/*
 * Middle level of the condition tree: a name/value pair with its sub-choices in partitions, all
 * read-only.
 */
package cn.com.drabevan.android.browser.bean.buyAuto;

import java.util.List;

/**
 * 选车条件选项
 */
public class Options {
    private String name;
    private String value;
    private List<Partitions> partitions;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<Partitions> getPartitions() {
        return partitions;
    }
}
