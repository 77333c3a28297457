/*
 * One section of the brand list: an index key, such as a letter, and the brands filed under it.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 同一字母下的品牌
 */
public class BrandList {
    private String index;
    private List<BrandItem> brands;

    public String getIndex() {
        return index;
    }

    public List<BrandItem> getBrands() {
        return brands;
    }
}
