/*
 * Binds each merchant in the discount shop list to a reused row layout: name, a 4S mark, merchant
 * price and phone number. It uses the usual view-holder pattern, so each row's views are looked up
 * only once.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Merchant;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;

/**
 * 车系优惠下的门店列表适配器
 */
public class CarserDiscountShopListAdapter extends BaseDataAdapter<Merchant> {

    public CarserDiscountShopListAdapter(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflating with a null parent ignores the layout params of the row root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.carser_discount_shop_item, null);
            holder.nameTV = (TextView) convertView.findViewById(R.id.carser_discount_shop_name);
            holder.is4STV = (TextView) convertView.findViewById(R.id.carser_discount_shop_4s);
            holder.priceTV = (TextView) convertView.findViewById(R.id.carser_discount_shop_price);
            holder.phoneTV = (TextView) convertView.findViewById(R.id.carser_discount_shop_phone);
            // The holder is stored on the row so a recycled view skips the findViewById calls in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Merchant merchant = getData(position);
        holder.nameTV.setText(merchant.getName());
        // Only is4S == 1 shows the mark. Any other value hides it, which also clears a mark left
        // on a recycled row.
        holder.is4STV.setVisibility(merchant.getIs4S() == 1 ? View.VISIBLE : View.GONE);
        holder.priceTV.setText(merchant.getMerchantPrice());
        holder.phoneTV.setText(merchant.getPhoneNum());
        return convertView;
    }

    class Holder {
        TextView nameTV;
        TextView is4STV;
        TextView priceTV;
        TextView phoneTV;
    }
}
