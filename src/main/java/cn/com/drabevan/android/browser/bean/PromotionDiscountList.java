/*
 * Gson wrapper for the dealer promotion list. getDatas returns null when the datas key is absent.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 经销商促销列表
 */
public class PromotionDiscountList {
    private List<PromotionDiscountBean> datas;

    public List<PromotionDiscountBean> getDatas() {
        return datas;
    }
}
