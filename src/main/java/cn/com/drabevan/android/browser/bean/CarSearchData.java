/*
 * Gson wrapper holding the list of series search hits under the datas key.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 车系搜索结果
 */
public class CarSearchData {
    private List<CarSearchBean> datas;

    public List<CarSearchBean> getDatas() {
        return datas;
    }
}
