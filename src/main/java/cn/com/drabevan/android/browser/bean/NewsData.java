/*
 * Gson-mapped page of series articles. total is the overall count and is 0 when the key is
 * missing.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 车系文章列表
 */
public class NewsData {
    private List<News> newsList;
    private int total;

    public List<News> getNewsList() {
        return newsList;
    }

    public int getTotal() {
        return total;
    }
}
