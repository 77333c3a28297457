/*
 * One model inside a result series: id, name, two separate price strings and isPromote, which is a
 * string rather than a boolean, so any flag test must compare text.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.result;

/**
 * 选车结果车型
 */
public class DataItemsModel {
    private String id;
    private String name;
    private String modelPrice;
    private String price;
    private String isPromote;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModelPrice() {
        return modelPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getIsPromote() {
        return isPromote;
    }
}
