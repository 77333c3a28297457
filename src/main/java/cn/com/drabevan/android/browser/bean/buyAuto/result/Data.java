/*
 * One group of search results: a list of DataItems plus groupTotal and total, both strings that a
 * caller must parse to use as counts; only items and total have setters.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.result;

import java.util.List;

/**
 * 选车结果数据
 */
public class Data {
    private String groupTotal;
    private List<DataItems> items;
    private String total;

    public String getGroupTotal() {
        return groupTotal;
    }

    public List<DataItems> getItems() {
        return items;
    }

    public void setItems(List<DataItems> items) {
        this.items = items;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
