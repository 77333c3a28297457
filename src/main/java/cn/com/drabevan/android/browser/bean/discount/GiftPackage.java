/*
 * Holds only a gift price, as a read-only string.
 */
package cn.com.drabevan.android.browser.bean.discount;

/**
 * 礼包
 */
public class GiftPackage {
    private String giftPrice;

    public String getGiftPrice() {
        return giftPrice;
    }
}
