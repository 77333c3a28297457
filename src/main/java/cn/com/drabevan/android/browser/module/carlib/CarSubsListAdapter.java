/*
 * Binds the rows of a pinned-header list of subscribed car series, taking its data through the
 * constructor or setmMap into the base class. While isHaveAllSub is true, position 0 is an "all
 * subscriptions" entry: it shows a tip and a fixed icon instead of the name, price and logo. Every
 * other row shows the series name, the price text, the kind and a logo loaded through ImageLoader.
 * Section headers appear only on the first row of each section, using the base class's section
 * lookups.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.pc.framwork.module.imageloader.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 车系订阅列表Adapter
 * 
 * @param <T>
 */
public class CarSubsListAdapter<T> extends BasePinnedHeaderAdapter<T> {

	private LinkedHashMap<String, List<SubscribeCarSeries>> mMap;
	
	/**
	 * Defaults to true, so position 0 is treated as the all-subscriptions entry unless a caller
	 * clears this flag before binding.
	 */
	private boolean isHaveAllSub = true;

	public void setIsHaveAllSub(boolean isHaveAllSub) {
		this.isHaveAllSub = isHaveAllSub;
	}

	/**
	 * Hands the new map to the base class's handlerData, which rebuilds the data that getListView
	 * reads.
	 */
	public void setmMap(LinkedHashMap<String, List<T>> mMap) {
		handlerData(mMap);
	}

	public CarSubsListAdapter(Context context,
			LinkedHashMap<String, List<T>> mMap) {
		super(context, mMap);
	}

	@Override
	protected View getListView(int position, View convertView,
			final ViewGroup parent) {

		final ViewHolder holder;
		// A row is inflated only when none is recycled, and its holder is kept in the view's tag
		// for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_subs_list_item, null);
			holder.header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_logo);
			holder.markGroupbuy = (TextView) convertView.findViewById(R.id.tag_group_buying);
			holder.markNew = (TextView) convertView.findViewById(R.id.tag_comming_soon);
			holder.name = (TextView) convertView.findViewById(R.id.car_serial_list_name);
			holder.priceRange = (TextView) convertView.findViewById(R.id.car_serial_list_pricerange);
			holder.kind = (TextView) convertView.findViewById(R.id.car_serial_kind);
			holder.car_sub_tip = (TextView) convertView.findViewById(R.id.car_sub_tip);
			holder.car_serial_list_listview_item = (LinearLayout) convertView.findViewById(R.id.car_serial_list_listview_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Returns the row unbound when the position is past the current data.
		if (datas == null || position >= datas.size()) {
			return convertView;
		}
		int section = getSectionForPosition(position);
		// The cast requires this adapter to be filled with SubscribeCarSeries elements.
		SubscribeCarSeries sub = (SubscribeCarSeries) datas.get(position);
		if (sub != null) {
			// The header shows only when this position is where its section starts, e.g. position
			// 0 for the first section.
			if (getPositionForSection(section) == position) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(sections.get(section));
			} else {
				holder.header.setVisibility(View.GONE);
			}

			// A null, empty or literal "null" price becomes the no-quote text. The two no-quote
			// and not-sold-domestically values are kept unchanged. Any other value gets a yuan
			// sign with its spaces removed, so "8 - 12" becomes "￥8-12".
			String priceRange = sub.getPriceRange();
			if (priceRange == null || "".equals(priceRange)
					|| "null".equals(priceRange)) {
				priceRange = "暂无报价";
			} else if (priceRange.trim().equals("暂无报价")
					|| priceRange.trim().equals("国内未发售")) {

			} else {
				priceRange = "￥" + priceRange.replace(" ", "");
			}

			holder.name.setText(sub.getCarSeriesName());
			holder.priceRange.setText(priceRange);
			holder.kind.setText(sub.getKind());
			// Each branch sets the tip, price and name visibility because recycled rows keep
			// whatever state they had when they were last bound.
			if (isHaveAllSub) {
				if (position == 0) {
					holder.car_sub_tip.setVisibility(View.VISIBLE);
					holder.priceRange.setVisibility(View.GONE);
					holder.name.setVisibility(View.GONE);
					// The first row uses a fixed drawable set as the view background, while the
					// other rows load the series logo through ImageLoader.
					holder.image.setBackgroundResource(R.drawable.all_sub_model_icon);
				} else {
					holder.car_sub_tip.setVisibility(View.GONE);
					holder.priceRange.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					ImageLoader.load(sub.getLogo(), holder.image,
							R.drawable.app_image_loading,
							R.drawable.app_image_loading, null);
				}
			}else{
				holder.car_sub_tip.setVisibility(View.GONE);
				holder.priceRange.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				ImageLoader.load(sub.getLogo(), holder.image,
						R.drawable.app_image_loading,
						R.drawable.app_image_loading, null);
			}
		}
		return convertView;
	}

	/**
	 * Sets the section title on the floating pinned header; a null header view or a null section
	 * is ignored.
	 */
	@Override
	protected void setHeaderContent(View header, String section) {
		if (header == null || section == null) {
			return;
		}
		TextView textView = (TextView) header.findViewById(R.id.pinnedheaderlistview_header);
		textView.setText(section);

	}

	class ViewHolder {
		private TextView header;
		private TextView name;
		private TextView priceRange;
		private ImageView image;
		private TextView markGroupbuy;
		private TextView markNew;
		private TextView kind;
		private TextView car_sub_tip;
		private LinearLayout car_serial_list_listview_item;
	}
}
