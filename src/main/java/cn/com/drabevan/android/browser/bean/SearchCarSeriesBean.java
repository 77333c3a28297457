/*
 * Mutable record of one car series search history entry, filled through setters, with an update
 * time stored alongside. Its fields match those of CarSearchBean, so an entry can be built by
 * copying a search hit field by field.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 车系搜索历史
 */
public class SearchCarSeriesBean {
    private String id;
    /**
     * serialId is a long, like CarSearchBean.getSerialId, so it copies over without conversion.
     */
    private long serialId;
    private String kind;
    /**
     * The price fields stay strings as received. Comparing them, for example "12.5" against "9.8",
     * needs numeric parsing first, because string order would put "9.8" last.
     */
    private String maxPrice;
    private String minPrice;
    private String name;
    private String photo;
    private String price;
    private String priceRange;
    private String title;
    /**
     * Time of the latest update, set through setUpdateTime. It defaults to 0 when never set.
     */
    private long updateTime;

    public void setId(String id) {
        this.id = id;
    }

    public long getSerialId() {
        return serialId;
    }

    public void setSerialId(long serialId) {
        this.serialId = serialId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
