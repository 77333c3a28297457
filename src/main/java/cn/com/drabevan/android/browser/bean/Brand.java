/*
 * Gson-mapped brand list, split into sections that each hold one index and its brands.
 */
package cn.com.drabevan.android.browser.bean;

import java.util.List;

/**
 * 品牌列表(brand.config)
 */
public class Brand {
    private List<BrandList> sections;

    public List<BrandList> getSections() {
        return sections;
    }
}
