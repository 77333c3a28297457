/*
 * Gson-mapped dealer promotion entry with an id and a title, readable only through getters.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 经销商促销
 */
public class PromotionDiscountBean {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
