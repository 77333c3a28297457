/*
 * Builds discount rows, each with a price pop-up toggled by a CheckedTextView and a collapsible
 * nested list of shops. getView stores a Holder as the row view's tag so recycled rows skip the
 * lookups. Every bind resets all toggles to collapsed and then attaches click listeners that
 * capture that row's views. Each Holder owns its own CarserDiscountShopListAdapter, refilled on
 * each bind with five empty Merchant entries.
 */
package cn.com.drabevan.android.browser.module.carlib.carseries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarSeriesDiscount;
import cn.com.drabevan.android.browser.bean.Merchant;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;
import cn.com.drabevan.android.browser.widget.FixedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系优惠列表适配器
 * 
 */
public class CarSeriesDiscountListAdapter extends
        BaseDataAdapter<CarSeriesDiscount> {

    public CarSeriesDiscountListAdapter(Context mCtx) {
        super(mCtx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_carseries_discount_item_layout, null);
            holder.popToggleCV = (CheckedTextView) convertView
                    .findViewById(R.id.carser_discount_ave_price_toggle);
            holder.popDragIV = (ImageView) convertView
                    .findViewById(R.id.carser_discount_pop_drag_view);
            holder.popLayout = (RelativeLayout) convertView
                    .findViewById(R.id.carser_discount_pop_view);
            holder.shopsLV = (FixedListView) convertView
                    .findViewById(R.id.carser_discount_shops_lv);
            holder.shopOpenToggleRL = (RelativeLayout) convertView
                    .findViewById(R.id.carser_discount_open_shop_layout);
            holder.shopCloseToggleRL = (RelativeLayout) convertView
                    .findViewById(R.id.carser_discount_close_shop_layout);
            // One shop adapter per row view, kept with the view so recycling reuses it.
            holder.adapter = new CarserDiscountShopListAdapter(mContext);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A recycled view may still be expanded from another position, so every bind starts
        // collapsed; as a result, an open pop-up or shop list does not survive scrolling.
        holder.popToggleCV.setChecked(false);
        holder.popDragIV.setVisibility(View.GONE);
        holder.popLayout.setVisibility(View.GONE);
        holder.shopOpenToggleRL.setVisibility(View.VISIBLE);
        holder.shopCloseToggleRL.setVisibility(View.GONE);
        holder.shopsLV.setVisibility(View.GONE);

        // Final locals let the anonymous listeners reach this row's views; listeners are
        // reattached on every bind.
        final ImageView poToggle = holder.popDragIV;
        final RelativeLayout polayout = holder.popLayout;
        //价格弹出层的开关
        holder.popToggleCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView view = (CheckedTextView) v;
                // toggle runs before the check, so the first tap turns checked to true and shows
                // the arrow and pop-up, and a second tap hides both.
                view.toggle();
                if (view.isChecked()) {
                    poToggle.setVisibility(View.VISIBLE);
                    polayout.setVisibility(View.VISIBLE);
                } else {
                    poToggle.setVisibility(View.GONE);
                    polayout.setVisibility(View.GONE);
                }
            }
        });
        
        //门店开关
        List<Merchant> list = new ArrayList<Merchant>();
        // Five placeholder merchants are rebuilt on every bind.
        for (int i = 0; i < 5; i++) {
            list.add(new Merchant());
        }
        
        holder.adapter.resetData(list);
        holder.adapter.notifyDataSetChanged();
        // The adapter is set on the nested list after it has been refilled.
        holder.shopsLV.setAdapter(holder.adapter);
        final RelativeLayout openRl = holder.shopOpenToggleRL;
        final RelativeLayout closeRl = holder.shopCloseToggleRL;
        final ListView shopLv = holder.shopsLV;
        
        //打开操作
        holder.shopOpenToggleRL.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Open and close swap places: opening hides the open row and shows the close row
                // and the list, and closing does the reverse, so exactly one of the two toggles is
                // visible.
                openRl.setVisibility(View.GONE);
                closeRl.setVisibility(View.VISIBLE);
                shopLv.setVisibility(View.VISIBLE);
            }
        });
        
        //关闭操作
        holder.shopCloseToggleRL.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openRl.setVisibility(View.VISIBLE);
                closeRl.setVisibility(View.GONE);
                shopLv.setVisibility(View.GONE);
            }
        });

        return convertView;
    }

    /**
     * One instance per inflated row view, attached through setTag.
     */
    class Holder {
        CheckedTextView popToggleCV;
        ImageView popDragIV;
        RelativeLayout popLayout;
        FixedListView shopsLV;
        RelativeLayout shopOpenToggleRL;
        RelativeLayout shopCloseToggleRL;
        CarserDiscountShopListAdapter adapter;
    }
}
