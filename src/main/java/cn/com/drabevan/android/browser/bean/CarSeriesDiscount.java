package cn.com.drabevan.android.browser.bean;

/**
 * 车系优惠
 */
public class CarSeriesDiscount {
}
