/*
 * A dealer's quote for a car, filled by Gson. The @SerializedName keys rename several JSON fields
 * to different Java names. Every field starts as an empty string or zero, so a key missing from
 * the JSON leaves that default in place rather than null.
 */
package cn.com.drabevan.android.browser.bean;

import com.google.gson.annotations.SerializedName;

public class Merchant {
    /**
     * The JSON key "dealerId" fills id.
     */
    @SerializedName("dealerId")
    private String id = "";
    @SerializedName("name")
    private String name = "";
    /**
     * The JSON key "price" fills officialPrice, and discountPrice keeps its own key.
     */
    @SerializedName("price")
    private String officialPrice = "";
    @SerializedName("discountPrice")
    private String discountPrice = "";
    /**
     * The JSON key "discount" fills reducePrice, not discountPrice. Keep the two apart when
     * mapping new keys.
     */
    @SerializedName("discount")
    private String reducePrice = "";
    /**
     * The JSON key "dealerPrice" fills merchantPrice.
     */
    @SerializedName("dealerPrice")
    private String merchantPrice = "";
    /**
     * Neither flag is annotated, so Gson reads them from keys spelled exactly "is4S" and "is400".
     */
    private int is4S = 0;
    private int is400 = 0;
    /**
     * The JSON key "phone" fills phoneNum.
     */
    @SerializedName("phone")
    private String phoneNum = "";
    /**
     * The JSON key "namelistRange" fills saleRange as an int.
     */
    @SerializedName("namelistRange")
    private int saleRange = 0;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfficialPrice() {
        return officialPrice;
    }

    public void setOfficialPrice(String officialPrice) {
        this.officialPrice = officialPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getReducePrice() {
        return reducePrice;
    }

    public void setReducePrice(String reducePrice) {
        this.reducePrice = reducePrice;
    }

    public String getMerchantPrice() {
        return merchantPrice;
    }

    public void setMerchantPrice(String merchantPrice) {
        this.merchantPrice = merchantPrice;
    }

    public int getIs4S() {
        return is4S;
    }

    public void setIs4S(int is4s) {
        is4S = is4s;
    }

    public int getIs400() {
        return is400;
    }

    public void setIs400(int is400) {
        this.is400 = is400;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getSaleRange() {
        return saleRange;
    }

    public void setSaleRange(int saleRange) {
        this.saleRange = saleRange;
    }
}
