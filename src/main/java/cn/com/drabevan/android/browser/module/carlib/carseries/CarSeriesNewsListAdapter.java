/*
 * Binds News items to list rows, showing an image loaded by URL, the title, the publish date and a
 * tag icon chosen from the channel name. A Holder kept as the row view's tag avoids repeated view
 * lookups on recycled rows.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.News;
import cn.com.drabevan.android.browser.common.UniversalImageLoader;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;

/**
 * 车系资讯适配器
 * 
 */
public class CarSeriesNewsListAdapter extends BaseDataAdapter<News> {

    public CarSeriesNewsListAdapter(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        // May be null; the text and icon are then left as the recycled view last had them.
        News data = getData(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_carseries_news_item_layout, null);
            holder.imgIV = (ImageView) convertView.findViewById(R.id.carseies_news_item_img);
            holder.titleTV = (TextView) convertView.findViewById(R.id.carseies_news_item_title);
            holder.typeIV = (ImageView) convertView.findViewById(R.id.carseies_news_item_type);
            holder.timeTV = (TextView) convertView.findViewById(R.id.carseies_news_item_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Clears the old bitmap on reuse so a previous row's image is not shown while the new
            // one loads.
            holder.imgIV.setImageBitmap(null);
        }
        
        
        // The load runs even for a null item, which passes an empty URL instead of reading from
        // it.
        UniversalImageLoader.load(data == null ? "" : data.getImgUrl(), holder.imgIV);
        
        if (data != null) {
            holder.titleTV.setText(data == null ? "" : data.getTitle());
            holder.timeTV.setText(data.getPubDate());
            
            // "导购" is checked before "评测", so a channel name containing both gets the first icon.
            if (data.getChannelName().contains("导购")) {
                holder.typeIV.setImageResource(R.drawable.carser_news_item_daogou_icon_tag);
            } else if (data.getChannelName().contains("评测")) {
                holder.typeIV.setImageResource(R.drawable.carser_news_item_pingce_icon_tag);
            } else {
                // Any other channel clears the icon so a recycled row does not keep an earlier
                // tag.
                holder.typeIV.setImageDrawable(null);
            }
        }
        
        return convertView;
    }

    class Holder {
        ImageView imgIV = null;
        TextView titleTV = null;
        ImageView typeIV = null;
        TextView timeTV = null;
    }
}
