/*
 * Top of a search response: the available condition values in fact and the result groups in data.
 */
package cn.com.drabevan.android.browser.bean.buyAuto.result;

import java.util.List;

/**
 * 选车结果
 */
public class SearchResult {
    private List<Fact> fact;
    private List<Data> data;

    public List<Fact> getFact() {
        return fact;
    }

    public List<Data> getData() {
        return data;
    }
}
