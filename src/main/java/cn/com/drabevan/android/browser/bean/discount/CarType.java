/*
 * One discounted car model: price, discount price and discount text, an optional gift package,
 * descriptive strings and the dealers that offer it, all read-only. Dealer repeats the price,
 * discount and gift fields for each dealer, so a dealer's values are separate from the model-level
 * ones here.
 */
package cn.com.drabevan.android.browser.bean.discount;

import java.util.List;

/**
 * 优惠车型
 */
public class CarType {
    private String modelId;
    private String name;
    private String price;
    private String discountPrice;
    private String discount;
    private GiftPackage giftPackage2;
    private String modelType;
    private String paiLiang;
    private String rjBzzw;
    private String introduce;
    /**
     * The getter returns this list itself, possibly null.
     */
    private List<Dealer> dealers;

    public String getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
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

    public String getPaiLiang() {
        return paiLiang;
    }

    public String getRjBzzw() {
        return rjBzzw;
    }

    public String getIntroduce() {
        return introduce;
    }

    public List<Dealer> getDealers() {
        return dealers;
    }
}
