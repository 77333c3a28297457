/*
 * Gson-mapped model detail. Two of its fields take their values from JSON keys with different
 * names.
 */
package cn.com.drabevan.android.browser.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 车型详细数据
 */
public class ModelBean {
    private String kind;
    private String manufacturer;
    private String minPrice;
    /**
     * photo is filled from the url key, so a JSON photo key is ignored.
     */
    @SerializedName("url")
    private String photo;
    private String price;
    /**
     * serialName is filled from the serialGroup key, while serialId keeps its own key name.
     */
    @SerializedName("serialGroup")
    private String serialName;
    private String serialId;
    private String shortName;
    private String modelName;

    public String getKind() {
        return kind;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }

    public String getSerialName() {
        return serialName;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getModelName() {
        return modelName;
    }
}
