/*
 * Gson-mapped car series search hit. Prices are strings, and it carries a numeric serialId
 * alongside the string id.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 车系搜索结果条目
 */
public class CarSearchBean {
    private String id;
    private String kind;
    private String maxPrice;
    private String minPrice;
    private String name;
    private String photo;
    private String price;
    private String priceRange;
    private String title;
    private long serialId;
    /**
     * Starts true. Gson builds the object through the implicit no-arg constructor, so parsed hits
     * are also checked unless the JSON carries a check key.
     */
    private boolean check = true;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getTitle() {
        return title;
    }

    public long getSerialId() {
        return serialId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
