/*
 * One page of discounted models plus total as an int, which is not taken from the size of models.
 */
package cn.com.drabevan.android.browser.bean.discount;

import java.util.List;

/**
 * 优惠车型列表
 */
public class DiscountList {
    private List<CarType> models;
    private int total;

    public List<CarType> getModels() {
        return models;
    }

    public int getTotal() {
        return total;
    }
}
