/*
 * Binds HotSaleData items into ranked list rows. Each row reuses views through a ViewHolder. It
 * shows a medal background for the first three positions and a plain number below them, plus a
 * group-buying tag, a price, the monthly sales and an image loaded by URL. A private helper also
 * checks whether a name appears in any entry of the global Env.activityData list.
 */
package cn.com.drabevan.android.browser.module.carlib.hotsalelist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.HotSaleData;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;
import cn.com.drabevan.android.common.config.Env;

public class HotSaleListAdapter extends BaseDataAdapter<HotSaleData> {

    private static final String TAG = HotSaleListAdapter.class.getSimpleName();

    public HotSaleListAdapter(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row, so the layout is inflated and its child views are
        // cached in a holder stored as the tag. A recycled row reads that holder back instead of
        // searching the layout again.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hot_sale_list_item, null);
            holder.rankTV = (TextView) convertView.findViewById(R.id.rankTV);
            holder.carPicIV = (ImageView) convertView.findViewById(R.id.imageview_logo);
            holder.carNameTV = (TextView) convertView.findViewById(R.id.carNameTV);
            holder.priceTV = (TextView) convertView.findViewById(R.id.discountPriceTV);
            holder.team_buying_tagTV = (TextView) convertView.findViewById(R.id.tag_group_buying);
            holder.salesTV = (TextView) convertView.findViewById(R.id.salesTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HotSaleData bean = getData(position);
        if(bean != null){
            // Recycled rows may still carry a medal or a number from an earlier position, so both
            // are cleared first. Without this, a row that showed gold at position 0 and is reused
            // at position 5 would keep the gold background.
            holder.rankTV.setBackgroundResource(0);
            holder.rankTV.setText("");
            if (position == 0) {
                holder.rankTV.setBackgroundResource(R.drawable.gold_icon);
            } else if (position == 1) {
                holder.rankTV.setBackgroundResource(R.drawable.silver_icon);
            } else if (position == 2) {
                holder.rankTV.setBackgroundResource(R.drawable.copper_icon);
            } else {
                // The expression is evaluated left to right, so the integer addition happens
                // before the string join; position 3 shows "4".
                holder.rankTV.setText(position + 1 + "");
                holder.rankTV.setTextColor(Color.parseColor("#333333"));
            }

            // Only a tuan value of exactly 1 shows the tag. INVISIBLE rather than GONE keeps the
            // tag's space, so the row layout does not shift between items.
            if(bean.getTuan()==1){
                holder.team_buying_tagTV.setVisibility(View.VISIBLE);
            }else{
                holder.team_buying_tagTV.setVisibility(View.INVISIBLE);
            }

            holder.carNameTV.setText(bean.getSerialGroupName());

            // A price of "0" or "" shows the no-quote text. Any other value gets the unit suffix
            // appended, so "12.5" becomes "12.5万起".
            if ("0".equals(bean.getPrice()) || "".equals(bean.getPrice())) {
                holder.priceTV.setText("暂无报价");
            } else {
                holder.priceTV.setText(bean.getPrice() + "万起");
            }

            holder.salesTV.setText("月销量：" + bean.getTotal() + "辆");

            String imgUrl = bean.getPhoto_350x260();
            if (imgUrl != null) {
                UniversalImageLoader.load(imgUrl, holder.carPicIV);
            }

        }
        return convertView;
    }



    /**
     * Returns true when name equals one of the names in the list of any entry in Env.activityData.
     * A null or empty list returns false straight away.
     */
    private boolean isExist(String name) {

        long beforTime = System.nanoTime();

        boolean isExist = false;

        if (Env.activityData == null || Env.activityData.isEmpty()) {
            return isExist;
        }

        for (int i = 0; i < Env.activityData.size(); i++) {
            String names = Env.activityData.get(i).getSerialGroupNames();
            if (names == null || names.length() == 0) {
                continue;
            }
            // Each entry holds its names as one string joined by "、", so "A、B" is checked as "A"
            // and "B".
            String[] namess = names.split("、");
            if (namess.length == 0) {
                continue;
            }
            for (String ss : namess) {
                if (ss != null && ss.equals(name)) {
                    isExist = true;
                    break;
                }
            }

        }
        return isExist;
    }

    /**
     * Holds the row's child views, found once per inflated row and reused on every later bind.
     */
    class ViewHolder {
        TextView rankTV;
        ImageView carPicIV;
        TextView carNameTV;
        TextView priceTV;
        TextView team_buying_tagTV;
        TextView salesTV;
    }
}
