/*
 * Adds clearData, which passes null to handlerData so that the items, titles and section starts
 * all become empty lists.
 */
package cn.com.drabevan.android.browser.module.base;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 需要清空数据的分组适配器（优惠列表）
 */
public abstract class BasePinnedHeaderAdapterMyCarlib<T> extends BasePinnedHeaderAdapter<T> {

    public BasePinnedHeaderAdapterMyCarlib(Context context, LinkedHashMap<String, List<T>> map) {
        super(context, map);
    }

    public void clearData() {
        handlerData(null);
    }
}
