/*
 * Int codes 0 to 7 naming the car-selection scenarios, plus string keys for a source type, a mode
 * and a title.
 */
package cn.com.drabevan.android.browser.module.carlib;

/**
 * 更新车型类型
 */
public class CarSelctet {
    public static final int CAR_MODEL = 0; // 车系选改款
    public static final int SUBSCIBE_CAR_MODEL = 1; //评测订阅选车型
    public static final int SUBSCIBE_CAR_SERIAL = 2; // 评测订阅选车系
    public static final int ADD_CAR_MODEL = 3; //我的车型——选车型
    public static final int BRAND_SECLECT = 4;//品牌选车系
    public static final int DISCOUNT_CAR_MODEL = 5; //优惠车型选择
    public static final int ACTIVITY_INITIATE = 6; //发微博.车系上导入活动
    public static final int ONLY_CARSERIES = 7; // 浏览频道，车系选择跳转

    /**
     * These three keys are plain strings, kept separate from the int codes above.
     */
    public static final String FROM_TYPE = "fromType";

    public static final String MODE = "mode";
    public static final String Title = "title";

}
