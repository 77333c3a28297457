/*
 * Gson-mapped popular brand with id, name and logo address, read-only after parsing. id is 0 when
 * missing.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 热门品牌
 */
public class HotBrand {
    private int id;
    private String name;
    private String logo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
