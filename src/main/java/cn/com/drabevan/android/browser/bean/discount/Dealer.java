/*
 * One dealer's offer for a model: contact strings, its own price, discount and gift package, and
 * two boolean flags, all read-only.
 */
package cn.com.drabevan.android.browser.bean.discount;

/**
 * 优惠经销商
 */
public class Dealer {
    private String dealerId;
    private String newsId;
    private String name;
    private String phone;
    private String address;
    private String namelistRange;
    /**
     * Price, discount price and discount are all strings, so nothing here derives one from the
     * others.
     */
    private String price;
    private String discountPrice;
    private String discount;
    private GiftPackage giftPackage2;
    private String modelType;
    /**
     * Primitive booleans, so a value never set reads as false.
     */
    private boolean is4s;
    private boolean is400;

    public String getDealerId() {
        return dealerId;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getNamelistRange() {
        return namelistRange;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public GiftPackage getGiftPackage2() {
        return giftPackage2;
    }

    public String getModelType() {
        return modelType;
    }

    public boolean is4s() {
        return is4s;
    }

    public boolean is400() {
        return is400;
    }
}
