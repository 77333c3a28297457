/*
 * Binds each on-sale model row of the pinned-header list. getListView inflates or reuses a row,
 * shows a section title on the first row of each section, shows the prices, and wires three click
 * targets. The data map, section titles and position-to-section lookups come from
 * BasePinnedHeaderAdapter. The dealer and series values given to the constructor travel into the
 * booking, bargain, discount-detail and price-detail screens. setHeaderContent writes a section
 * title into the floating pinned header.
 */
package cn.com.drabevan.android.browser.module.carlib.nearbydealert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.AtSaleCarModelBean;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.discount.PriceDealerDetailActivity;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;

import com.velrelin.android.basic.Mofang;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * T is generic, but every item is cast to AtSaleCarModelBean when bound or clicked, so the map
 * must hold only that type.
 */
public class AtSaleCarSerialsAdapter<T> extends BasePinnedHeaderAdapter<T> {

    private String dealerId; // 经销商id
    private String serialId; // 车系id
    private String imageUrl; // 车系封面地址
    private String dealerName; // 经销商名称
    private String serialName; // 车系名称
    private String dealerNewsId; // 具体的经销商新闻攻略id

    /**
     * Caches a row's child views. It is stored as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {

        private TextView carNameType;
        private TextView present_price;
        private TextView official_price;
        private TextView discountTv;
        /**
         * 预约试驾
         */
        private TextView bookingDriver;
        /**
         * 询低价
         */
        private TextView askLowPrice;
        private TextView header;
        /** 是否有优惠图标*/
        private TextView discountSign;
        private RelativeLayout itemLayout; //整个布局包括头部
    }

    /**
     * The map goes to the base class, which owns the data and section lists used by getItem and
     * the section lookups.
     */
    public AtSaleCarSerialsAdapter(Context context,
                                   LinkedHashMap<String, List<T>> mMap, String dealerId, String serialId,
                                   String imageUrl, String dealerName, String serialName, String dealerNewsId) {
        super(context, mMap);
        this.dealerId = dealerId;// 经销商id
        this.serialId = serialId; // 车系id
        this.imageUrl = imageUrl; // 车系图片封面地址
        this.dealerName = dealerName; // 经销商名称
        this.serialName = serialName; // 车系名称
        this.dealerNewsId = dealerNewsId; // 具体的经销商新闻攻略id
    }

    @Override
    protected View getListView(final int position, View convertView,
                               ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The two button listeners are
        // attached once here, so they cannot capture a position and read it from a tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.atsale_carmodel_layout_item,
                    null);
            holder.header = (TextView) convertView
                    .findViewById(R.id.pinnedheaderlistview_header);
            holder.carNameType = (TextView) convertView
                    .findViewById(R.id.car_name_type);
            holder.present_price = (TextView) convertView
                    .findViewById(R.id.present_price_tv);
            holder.official_price = (TextView) convertView
                    .findViewById(R.id.official_price_tv);
            holder.discountTv = (TextView) convertView
                    .findViewById(R.id.discount_tv);
            holder.bookingDriver = (TextView) convertView
                    .findViewById(R.id.booking_driver);
            holder.askLowPrice = (TextView) convertView
                    .findViewById(R.id.ask_low_price);
            holder.discountSign = (TextView) convertView
                    .findViewById(R.id.car_discount_sign);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.atsale_carmodel_item);

            holder.bookingDriver.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Mofang.onEvent(context, "testdrive_button_click", "在售车系");
                    // The position is read from the ask-low-price view's tag even in this booking
                    // listener; both button listeners share that one tag. A null item makes the
                    // click do nothing beyond the event report.
                    AtSaleCarModelBean request = (AtSaleCarModelBean) getItem((Integer) holder.askLowPrice.getTag());
                    if (request != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dealerId", dealerId);
                        bundle.putString("dealerName", dealerName);// 经销商名称
                        bundle.putString("serialId", serialId);// 车系id
                        bundle.putString("modelId", request.getModelId());
                        bundle.putString("modelName", request.getModelName());
                        bundle.putString("serialGroupName", serialName);
                        // The bundle carries the dealer, series and model identifiers; the series
                        // name goes under the key "serialGroupName".
                        bundle.putString("type", "at_sale"); // 进入预约试驾的类型

                        IntentUtils.startActivity(context,BookingDriverActivity.class, bundle);
                    }
                }
            });

            holder.askLowPrice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Mofang.onEvent(context, "bargain_button_click", "在售车系");
                    AtSaleCarModelBean model = (AtSaleCarModelBean) getItem((Integer) holder.askLowPrice.getTag());
                    if (model != null) {
                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity context for this click to work.
                        JumpUtils.jumpToBargainActivity((Activity) context, dealerId,serialId,model.getModelId(),29,"0");
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no data the row is returned without any content being bound.
        if (datas != null) {
            int section = getSectionForPosition(position);

            final AtSaleCarModelBean bean = (AtSaleCarModelBean) getItem(position);
            // 设置标签
            holder.askLowPrice.setTag(position);

            // 判断现实哪一个section
            if (getPositionForSection(section) == position) { // 选择性显示头部
                // The header appears only on the first row of a section. For example, if section 1
                // starts at position 2, row 2 shows that section's title and row 3 hides its
                // header.
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(sections.get(section)); // 进行头部句子赋值
            } else {
                // Hiding the header is needed because a recycled row may still be showing one from
                // its previous position.
                holder.header.setVisibility(View.GONE);
            }

            holder.carNameType.setText(bean.getShortNameY());

            // 判断bean的中的折扣价格是否大于0，是的话想下面赋值
            boolean isDiscountPriceLargeZreo = false;
            // The discount price is used only when it is non-blank and parses above zero. For
            // example, "12.5" shows "12.5万", while "0" or "  " falls back to getPrice.
            if (bean.getDiscountPrice() != null && !"".equals(bean.getDiscountPrice().trim())) {
                if (Double.valueOf(bean.getDiscountPrice()) > 0) {
                    isDiscountPriceLargeZreo = true;
                }
            }

            if (isDiscountPriceLargeZreo) {
                holder.present_price.setText(bean.getDiscountPrice() + "万");
            } else {
                holder.present_price.setText(bean.getPrice() + "万");
            }

            // Both texts are cleared first so a recycled row without a discount does not keep the
            // previous model's values.
            holder.discountTv.setText("");
            holder.official_price.setText("");
            // 经销商是否有返回discount
            String discount = bean.getDiscount();
            // For example, a discount of "1.2" shows "↓1.2万". The official price line is filled
            // only when gfPrice is non-blank, otherwise it stays empty.
            if (discount != null && !"".equals(discount.trim()) && Double.parseDouble(discount) > 0) {
                holder.discountTv.setText("↓" + discount + "万");
                if (bean.getGfPrice() != null && !"".equals(bean.getGfPrice().trim())) {
                    holder.official_price.setText("官方价：" + bean.getGfPrice() + "万");
                }

                // 若是有优惠的信息，那么就显示优惠的图标
                holder.discountSign.setVisibility(View.VISIBLE);

                // The row click is replaced on every bind and captures the final bean, so it opens
                // the discount detail for the model now shown, together with dealerNewsId.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JumpUtils.jumpDiscountDealerDetailActivity((Activity) context, dealerNewsId, bean.getModelId());
                    }
                });
            } else {
                // 没有优惠时，对应的图标不出现
                holder.discountSign.setVisibility(View.GONE);
                // Without a discount, the row opens the dealer price detail instead, passing the
                // dealer id under the key "id".
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PriceDealerDetailActivity.class);
                        intent.putExtra("id", dealerId);// 经销商表的id
                        intent.putExtra("modelId", bean.getModelId()); // model_id

                        intent.putExtra("serialId",serialId); //车系ID
                        context.startActivity(intent);
                    }
                });
            }
        }

        return convertView;

    }

    @Override
    protected void setHeaderContent(View header, String section) {
        // Looks up the same view id that rows use for their inline header, so the pinned header
        // layout must contain that id.
        TextView textView = (TextView) header
                .findViewById(R.id.pinnedheaderlistview_header);
        // 这个是头部显示的字段
        textView.setText(section);
    }

}
