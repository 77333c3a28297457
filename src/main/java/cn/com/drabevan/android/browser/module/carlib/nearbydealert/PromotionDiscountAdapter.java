/*
 * Shows each promotion's title as one row of the platform's simple_list_item_1 layout, backed by
 * the list passed in at construction.
 */
package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.drabevan.android.browser.bean.PromotionDiscountBean;

import java.util.List;

/**
 * 经销商促销优惠列表适配器
 */
public class PromotionDiscountAdapter extends BaseAdapter {
    private Context context;
    private List<PromotionDiscountBean> datas;

    public PromotionDiscountAdapter(Context context, List<PromotionDiscountBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; a reused row just gets its title replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(datas.get(position).getTitle());
        return convertView;
    }
}
