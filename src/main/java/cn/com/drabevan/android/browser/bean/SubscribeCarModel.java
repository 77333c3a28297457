/*
 * Mutable record of a car model the user saved or added for comparison. It carries brand, series
 * and model ids with their names, price strings and display text. Two independent flags hold list
 * state: addVs and selected. All fields change only through setters, with no checks.
 */
package cn.com.drabevan.android.browser.bean;

/**
 * 收藏/对比的车型
 */
public class SubscribeCarModel {
    /**
     * The three ids are longs, while CarModelItem uses int ids. Copying from CarModelItem
     * therefore widens each id without loss, for example an int 4021 becomes the long 4021.
     */
    private long carModelId;
    private long carSeriesId;
    private long brandId;
    private String brandName;
    private String carModelName;
    private String carSeriesName;
    private String config;
    private String kind;
    private String logo;
    /**
     * The four price fields are strings kept as received. Sorting or comparing them needs parsing
     * first, because string order would place "9.8" after "12.5".
     */
    private String maxPrice;
    private String minPrice;
    private String price;
    private String priceRange;
    /**
     * section is a plain string stored with the model. No grouping is computed from it here.
     */
    private String section;
    private String status;
    private String title;
    private String vendorPrice;
    /**
     * addVs and selected both start false. They are independent, so either can be true while the
     * other is false.
     */
    private boolean addVs;
    private boolean selected;

    public long getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(long carModelId) {
        this.carModelId = carModelId;
    }

    public long getCarSeriesId() {
        return carSeriesId;
    }

    public void setCarSeriesId(long carSeriesId) {
        this.carSeriesId = carSeriesId;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public void setCarModelName(String carModelName) {
        this.carModelName = carModelName;
    }

    public String getCarSeriesName() {
        return carSeriesName;
    }

    public void setCarSeriesName(String carSeriesName) {
        this.carSeriesName = carSeriesName;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVendorPrice() {
        return vendorPrice;
    }

    public void setVendorPrice(String vendorPrice) {
        this.vendorPrice = vendorPrice;
    }

    public boolean isAddVs() {
        return addVs;
    }

    public void setAddVs(boolean addVs) {
        this.addVs = addVs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
