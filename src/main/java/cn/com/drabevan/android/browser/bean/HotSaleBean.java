/*
 * Gson-mapped sales ranking: the ranked series list plus total, year and month as ints. Each int
 * is 0 when its key is missing.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 销量榜
 */
public class HotSaleBean {
    private List<HotSaleData> serials;
    private int total;
    private int year;
    private int month;

    public List<HotSaleData> getSerials() {
        return serials;
    }

    public int getTotal() {
        return total;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
