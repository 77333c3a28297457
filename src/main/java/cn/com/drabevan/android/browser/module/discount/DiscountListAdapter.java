/*
 * Binds discount rows, which the base pinned-header adapter groups into named sections, into a
 * list item layout. It routes taps on a row to dialing, a low-price query, dealer details or a
 * caller-supplied listener. getListView reuses each row through a ViewHolder cached in the view
 * tag, then fills the header, dealer, price, discount label and phone label from a
 * DiscountBean15.CarSection. Two integers set before the list is drawn steer the rest: ooType
 * picks the header text, the labels and which listener method a count tap calls, and fromType
 * picks the analytics label and source code sent with a low-price query.
 */
package cn.com.drabevan.android.browser.module.discount;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.DiscountBean15;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapterMyCarlib;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.browser.widget.FixedViewPager;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.DialogUtils;
import cn.com.fentara.android.browser.utils.TextUtils;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * T is generic only for the base class; getListView casts every item to DiscountBean15.CarSection,
 * so the section map must hold that type.
 */
public class DiscountListAdapter<T> extends BasePinnedHeaderAdapterMyCarlib<T> {

    /**
     * 聚焦在的位置
     */
    private int selectedPosition = -1;
    private String seriesName;
    //当前车系id
    private String sgId;
    /**
     * Selects the list flavour listed at getOoType. Only 1 trims header text, only 2 hides
     * headers, and only 0, 1 and 2 reach the switch branches; any other value shows headers
     * untrimmed and skips those branches.
     */
    private int ooType;
    /**
     * Source of the list: 0, 1 and 1000 each map to a labelled analytics event and a query source
     * code. 1 and 1000 also make the count row open a model instead of a see-more list, and any
     * other value makes the discount button only count the tap.
     */
    private int fromType;
    public List<String> alphabets;

    public DiscountListAdapter(Context context, LinkedHashMap<String, List<T>> mMap, ListView listView, FancyIndexer
            mFancyIndexer, String[] constChar, int top, int bottom) {
        super(context, mMap);
        initDisplyImageOptions();
    }

    public DiscountListAdapter(Context context, LinkedHashMap<String, List<T>> mMap, ListView listView, FancyIndexer
            mFancyIndexer, String[] constChar, int type, int top, int bottom) {
        super(context, mMap);

        initDisplyImageOptions();
    }

    public DiscountListAdapter(Context context, LinkedHashMap<String, List<T>> mMap, ListView listView, FancyIndexer
            mFancyIndexer, String[] constChar, FixedViewPager mViewPager, int top, int bottom) {
        super(context, mMap);

        initDisplyImageOptions();
    }

    /**
     * Receives count-row taps; it must be set before any count row can be tapped, because that
     * handler calls it directly.
     */
    private OnSomeOneClickListener  listener;
    public void setListener(OnSomeOneClickListener listener){
        this.listener = listener;
    }

    /**
     * jump2Model gets the row's model id as text plus its model name; onSeeMore gets the serial
     * group id, a model id that is null for ooType 0, and the title to show.
     */
    public interface OnSomeOneClickListener{
    	public void jump2Model(String modelId, String modelName);
        public void onSeeMore(String sgId, String modelId, String tvTitle);
    }

    /* 现有字段 : 0:热门特卖型号和优惠型号列表   1: 车型优惠专属列表   2: 车系优惠专属列表*/
    public int getOoType() {
        return ooType;
    }

    public void setOoType(int ooType) {
        this.ooType = ooType;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getSgId() {
        return sgId;
    }

    public void setSgId(String sgId) {
        this.sgId = sgId;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * Position whose section keeps its header background; when drawn, the headers of every other
     * section are painted white.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private void initDisplyImageOptions() {

    }

    /**
     * Replaces the base class's datas list, which getListView checks before binding any item.
     */
    public void setDiscountList(ArrayList<T> discountBeans) {
        this.datas = discountBeans;
    }

    /**
     * A new row is inflated once, and its child views are cached in a ViewHolder stored as the
     * view tag, so recycled rows skip the lookups. Each visibility below is therefore set both
     * ways, since a recycled row otherwise keeps what its previous item left.
     */
    @Override
    protected View getListView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.discount_list_item15, null);
            holder.header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
            holder.tv_item_one_content = (TextView) convertView.findViewById(R.id.tv_item_one_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
            holder.tv_modeltype = (TextView) convertView.findViewById(R.id.tv_modeltype);
            holder.re_count = (RelativeLayout) convertView.findViewById(R.id.re_count);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.pinnedheaderDivider = convertView.findViewById(R.id.pinnedheader_divider);
            holder.downPriceIV = (ImageView) convertView.findViewById(R.id.downPriceIV);
            holder.re_discount = (RelativeLayout) convertView.findViewById(R.id.re_discount);
            holder.re_phone = (RelativeLayout) convertView.findViewById(R.id.re_phone);
            holder.ll_item_layout = (LinearLayout) convertView.findViewById(R.id.ll_item_layout);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no data, the row is returned with whatever the layout or its last item left in it.
        if (datas == null) {
            return convertView;
        }

        // Index of the section this row falls in; the row is that section's first exactly when
        // getPositionForSection maps the index back to this position.
        int section = getSectionForPosition(position);

        final DiscountBean15.CarSection item = (DiscountBean15.CarSection) getItem(position);

        if (item != null) {
            if (item.isVisible()) {
                holder.re_count.setVisibility(View.VISIBLE);
            } else {
                holder.re_count.setVisibility(View.GONE);
            }

            // Only a section's first row shows the inline header and divider; for example, with
            // sections of 3 and 2 rows, positions 0 and 3 show them, while 1, 2 and 4 hide them.
            if (getPositionForSection(section) == position) {
                holder.header.setVisibility(View.VISIBLE);
                holder.pinnedheaderDivider.setVisibility(View.VISIBLE);
                if (sections.get(section) != null && !sections.get(section).equals("")) {
                    String mSections = "";
                    if (ooType == 1) {
                        mSections = returnResult(sections.get(section));
                    } else {
                        mSections = sections.get(section);
                    }
                    holder.header.setText(mSections);
                }
                final int sPosition = getSectionForPosition(selectedPosition);
                // A null or empty section name hides the header text, while the divider made
                // visible just above stays shown.
                if (sections != null && sections.get(section) != null && !sections.get(section).equals("")) {
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                }
                // Series lists hide both header and divider, overriding the checks above.
                if (ooType == 2) {
                    holder.header.setVisibility(View.GONE);
                    holder.pinnedheaderDivider.setVisibility(View.GONE);
                }
                if (section != sPosition) {
                    holder.header.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else {
                holder.header.setVisibility(View.GONE);
                holder.pinnedheaderDivider.setVisibility(View.GONE);
            }

            // Dealer and price fields are filled only for rows with a model name; rows without one
            // keep their recycled texts.
            if (item.getModelName() != null) {
                holder.tv_item_one_content.setText(item.getDealerName());
                holder.tv_name.setText("" + item.getAddress());

                // A current price of 0 counts as unset, so the discount price is shown instead;
                // either way the 万 unit is appended.
                if (item.getCurrentPrice() == 0) {
                    holder.tv_price.setText(item.getDiscountPrice() + "万");
                } else {
                    holder.tv_price.setText(item.getCurrentPrice() + "万");
                }

                holder.tv_down.setText(item.getDiscount() + "万");
                holder.tv_modeltype.setText("" + item.getModelType());

                // Flavour 0 shows the model name minus its first word above the dealer name, while
                // 1 and 2 prefix the dealer with [4S店] when aq is 1 and [综合店] otherwise. Flavours
                // 0 and 1 also word the count row for the series or the model, coloured through
                // TextUtils.
                switch (ooType) {
                    case 0:

                        TextUtils.changeTextColor(context, "查看该车系更多优惠 （共" + item.getTotal() + "个）", holder.tv_count, true);
                        if (item.getModelName() != null && !item.getModelName().equals("")) {
                            String mSections = "";
                            mSections = returnResult(item.getModelName());
                            holder.tv_item_one_content.setText(mSections);
                        }

                        holder.tv_name.setText("" + item.getDealerName());
                        break;
                    case 1:
                        if (item.getAq() == 1) {
                            holder.tv_item_one_content.setText("[4S店]" + item.getDealerName());
                        } else {
                            holder.tv_item_one_content.setText("[综合店]" + item.getDealerName());
                        }

                        TextUtils.changeTextColor(context, "查看该车型更多优惠 （共" + item.getTotal() + "个）", holder.tv_count, true);
                        break;

                    case 2:
                        if (item.getAq() == 1) {
                            holder.tv_item_one_content.setText("[4S店]" + item.getDealerName());
                        } else {
                            holder.tv_item_one_content.setText("[综合店]" + item.getDealerName());
                        }
                        break;
                }
            }

            // Label priority: a positive discount gives 现金直降; otherwise a non-blank gift price
            // gives 送<price>元礼包; otherwise a non-blank model type; otherwise empty. It overwrites
            // the model type written earlier in this row.
            String disString = "";
            if (item.getDiscount() > 0) {
                disString = "现金直降";
            } else if (item.getGiftPackage() != null && !item.getGiftPackage().getGiftPrice().trim().equals("")) {
                disString = "送" + item.getGiftPackage().getGiftPrice() + "元礼包";
            } else if (item.getModelType() != null && !item.getModelType().trim().equals("")) {
                disString = item.getModelType();
            }
            holder.tv_modeltype.setText(disString);

            // The discount arrow and amount show only for a positive discount and are hidden
            // otherwise, so a recycled row never keeps an old amount.
            if (item.getDiscount() > 0) {
                holder.downPriceIV.setVisibility(View.VISIBLE);
                holder.tv_down.setVisibility(View.VISIBLE);
                holder.tv_down.setText(item.getDiscount() + "万");
            } else {
                holder.downPriceIV.setVisibility(View.GONE);
                holder.tv_down.setVisibility(View.GONE);
            }

            // Phone label: a null or empty number gives 暂无电话, is400 equal to 1 gives 400电话, and
            // anything else gives 电话咨询.
            if (item.getPhone() == null || "".equals(item.getPhone())) {
                holder.tv_phone.setText("暂无电话");
            } else {
                if (item.getIs400() == 1) {
                    holder.tv_phone.setText("400电话");
                } else {
                    holder.tv_phone.setText("电话咨询");
                }

            }

            // Tapping the phone area counts event 130 and opens the dial dialog, but only when the
            // row has a non-empty number.
            holder.re_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getPhone() != null && !item.getPhone().isEmpty()) {
                        CountUtils.incCounterAsyn(context, 130);
                        DialogUtils.showTelDialog(context, item.getDealerName(), item.getPhone());
                    }
                }
            });

            // The discount button counts event 132, then rebuilds price and label for the query
            // page with the same current-price fallback. Here the label for a positive discount
            // reads 购车直降<discount>万, unlike the row's 现金直降.
            holder.re_discount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CountUtils.incCounterAsyn(context, 132);

                    String currentPrice = "";
                    if (item.getCurrentPrice() == 0) {
                        Log.d("xsd", "0.0" + "------------------------------");
                        currentPrice = "" + item.getDiscountPrice();
                    } else {
                        currentPrice = "" + item.getCurrentPrice();
                    }

                    String disString = "";
                    if (item.getDiscount() > 0) {
                        disString = "购车直降" + item.getDiscount() + "万";
                    } else if (item.getGiftPackage() != null && !item.getGiftPackage().getGiftPrice().trim().equals("")) {
                        disString = "送" + item.getGiftPackage().getGiftPrice() + "元礼包";
                    } else if (item.getModelType() != null && !item.getModelType().trim().equals("")) {
                        disString = item.getModelType();
                    }

                    switch (ooType) {
                        case 0://热门特卖型号和优惠型号列表
                            // Stores the row's serial group id in the shared sgId field. It is
                            // then what getSgId returns and what later discount taps send, until
                            // setSgId or another flavour-0 tap changes it.
                            sgId = item.getSerialGroupId();
                            break;
                        case 1://车型
                            if (item.getModelId() > 0) {
                            }
                            break;
                        case 2://车系
                            break;
                    }

                    // fromType picks the event label and the source code: 0 sends 5, 1 sends 2 and
                    // 1000 sends 4. The dealer, model and news ids are sent as text.
                    if (fromType == 0) {
                        Mofang.onEvent(context, "discount_button_click", "优惠模块列表");
                        JumpUtils.jump2QueryLowPriceActivity((Activity) context, "" + item.getDealerId(), sgId,
                                "" + item.getModelId(), item.getModelName(), "", 5, "", currentPrice, disString, "" + item.getNewsId());
                    } else if (fromType == 1) {
                        Mofang.onEvent(context, "discount_button_click", "车系优惠列表");
                        JumpUtils.jump2QueryLowPriceActivity((Activity) context, "" + item.getDealerId(), sgId,
                                "" + item.getModelId(), item.getModelName(), "", 2, "", currentPrice, disString, "" + item.getNewsId());
                    } else if (fromType == 1000) {
                        Mofang.onEvent(context, "discount_button_click", "车型优惠列表");
                        JumpUtils.jump2QueryLowPriceActivity((Activity) context, "" + item.getDealerId(), sgId,
                                "" + item.getModelId(), item.getModelName(), "", 4, "", currentPrice, disString, "" + item.getNewsId());
                    }
                }
            });

            // Tapping the rest of the row opens dealer details keyed by news id and model id.
            holder.ll_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtils.jumpDiscountDealerDetailActivity((Activity) context, "" + item.getNewsId(), "" + item.getModelId());
                }
            });
        }

        // Sources 1 and 1000 open the model through jump2Model. Otherwise, ooType 0 asks for more
        // of the series with a null model id, ooType 1 asks for more of the model only when its id
        // is positive, and ooType 2 does nothing.
        holder.re_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mCarName = "";
                if (fromType == 1 || fromType == 1000) {
                    listener.jump2Model(""+item.getModelId(),item.getModelName());
                }else{
                    switch (ooType) {
                        case 0://热门特卖型号和优惠型号列表
                            mCarName = item.getSerialGroupName();
                            listener.onSeeMore(item.getSerialGroupId(), null, mCarName);
                            break;
                        case 1://车型
                            if (item.getModelId() > 0) {
                                mCarName = item.getModelName();
                                listener.onSeeMore(item.getSerialGroupId(), item.getModelId() + "", mCarName);
                            }
                            break;
                        case 2://车系
                            break;
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Fills the floating pinned header with the same rule as the inline header, trimming the first
     * word for ooType 1, so both read alike. Null or empty text leaves the header's previous text.
     */
    @Override
    protected void setHeaderContent(View headerView, String headerStr) {
        TextView header = (TextView) headerView.findViewById(R.id.pinnedheaderlistview_header);
        if (headerStr != null && !headerStr.equals("")) {
            String mSections = "";
            if (ooType == 1) {
                mSections = returnResult(headerStr);
            } else {
                mSections = headerStr;
            }
            header.setText(mSections);
        }
    }

    /**
     * Drops the first space-separated word and keeps the rest verbatim: "ab cd ef" gives "cd ef",
     * and " ab" splits into an empty word and "ab", giving "ab". A single word, "ab " (split drops
     * the trailing empty part, leaving one word), null and empty all come back unchanged.
     */
    private String returnResult(String mSections) {
        if (mSections != null && !mSections.equals("")) {
            String[] s = mSections.split(" ");
            if (s.length > 1) {
                return mSections.substring(s[0].length() + 1);
            }
        }
        return mSections;
    }

    /**
     * Child views of one row, looked up once at inflation and reused for as long as the row is
     * recycled.
     */
    class ViewHolder {

        private View spacingView;
        private TextView messageNums;
        private TextView header;
        private TextView tv_price;
        private TextView tv_item_one_content;
        private TextView tv_down;
        private TextView tv_modeltype;
        private TextView tv_name;
        private TextView tv_count;
        private View pinnedheaderDivider;
        private RelativeLayout re_count;
        private RelativeLayout re_discount;
        private RelativeLayout re_phone;
        private ImageView downPriceIV;
        private LinearLayout ll_item_layout;
        private TextView tv_phone;
    }
}
