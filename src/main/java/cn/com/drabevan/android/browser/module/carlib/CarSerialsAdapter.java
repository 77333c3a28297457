/*
 * Renders the rows of a pinned-header list of car series. The flattened `datas`, the `sections`
 * and the section lookups come from BasePinnedHeaderAdapter, which is filled through the
 * constructor or setCarSerialList. getListView reuses recycled rows through a ViewHolder and, for
 * each position, decides the section header, the new and group-buy tags, the price text and the
 * bargain button. It makes these choices from the item and from three flags that callers set. The
 * flags are plain fields read at bind time, so a change shows only on rows bound after it. The
 * group-buy tag depends on the shared Env.activityData list, which is scanned again on every bind.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarserialList;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.CountUtils;

import com.velrelin.android.basic.Mofang;

import java.util.LinkedHashMap;
import java.util.List;

public class CarSerialsAdapter<T> extends BasePinnedHeaderAdapter<T> {

	/**
	 * When true, rows may get a bargain button depending on isInsale and the item's sell status.
	 * When false, every row shows its kind label and hides the button.
	 */
	private boolean isCarlibTab;
	/**
	 * Chooses between the in-sale branches in getListView and the branch that shows the kind
	 * label; it is only read when isCarlibTab is true.
	 */
	private boolean isInsale;
	/**
	 * When true, position 0 is drawn as the "all series" entry, with no logo and no price.
	 */
	private boolean isDiscount;

	public boolean isDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(boolean isDiscount) {
		this.isDiscount = isDiscount;
	}

	public boolean isCarlibTab() {
		return isCarlibTab;
	}

	public void setIsCarlibTab(boolean isCarlibTab) {
		this.isCarlibTab = isCarlibTab;
	}

	public void setIsInSale(boolean isInSale) {
		isInsale = isInSale;
	}

	@Override
	public int getCount() {

		return super.getCount();
	}

	public CarSerialsAdapter(Context context,
			LinkedHashMap<String, List<T>> mMap) {
		super(context, mMap);

	}

	/**
	 * Hands the new map to the base class's handlerData, which rebuilds the data that getListView
	 * reads.
	 */
	public void setCarSerialList(LinkedHashMap<String, List<T>> mMap) {
		handlerData(mMap);
	}

	@Override
	protected View getListView(final int position, View convertView,
			final ViewGroup parent) {

		final ViewHolder holder;
		// A row is inflated only when none is recycled, and its holder is kept in the tag, so
		// scrolling does not repeat the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.car_serial_list_item, null);
			holder.header = (TextView) convertView
					.findViewById(R.id.pinnedheaderlistview_header);
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageview_logo);
			holder.markGroupbuy = (TextView) convertView
					.findViewById(R.id.tag_group_buying);
			holder.markNew = (TextView) convertView
					.findViewById(R.id.tag_comming_soon);
			holder.name = (TextView) convertView
					.findViewById(R.id.car_serial_list_name);
			holder.kind = (TextView) convertView
					.findViewById(R.id.car_serial_kind);
			holder.priceRange = (TextView) convertView
					.findViewById(R.id.car_serial_list_pricerange);
			holder.llReduce = (LinearLayout) convertView
					.findViewById(R.id.ll_car_serial_btn);
			holder.btnReduce = (TextView) convertView
					.findViewById(R.id.car_serial_btn);
			holder.pinnedheaderDivider = (View) convertView
					.findViewById(R.id.pinnedheader_divider);
			holder.all_series = (TextView) convertView
					.findViewById(R.id.all_series);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Returns the row unbound when the position is past the current data, for example while
		// the data is being replaced.
		if (datas == null || position >= datas.size()) {
			return convertView;
		}
		
		Log.d("xsd", "....1" + isDiscount);
		
		// Both branches set all three views because rows are recycled: a row first used at
		// position 0 would otherwise keep its logo and price hidden at later positions.
		if (isDiscount) {	
			if(position == 0) {	
				Log.d("xsd", "...." + isDiscount);
				holder.image.setVisibility(View.GONE);
				holder.all_series.setText("全部车系");
				holder.all_series.setVisibility(View.VISIBLE);
				holder.priceRange.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.all_series.setVisibility(View.GONE);
				holder.priceRange.setVisibility(View.VISIBLE);
			}
		}	
		int section = getSectionForPosition(position);
		// The cast requires this adapter to be filled with CarserialList.CarSerialItem elements,
		// whatever T is declared as.
		final CarserialList.CarSerialItem carSerialItem = (CarserialList.CarSerialItem) datas.get(position);
		if (carSerialItem != null) {
			// The header shows only on the first row of its section. For example, if section "B"
			// starts at position 5, position 5 shows "B" and position 6 hides it.
			if (getPositionForSection(section) == position) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(sections.get(section));
				holder.pinnedheaderDivider.setVisibility(View.VISIBLE);
			} else {
				holder.header.setVisibility(View.GONE);
				holder.pinnedheaderDivider.setVisibility(View.GONE);
			}

			if (carSerialItem != null && carSerialItem.getIsNew() == 1) {
				holder.markNew.setVisibility(View.VISIBLE);
			} else {
				holder.markNew.setVisibility(View.GONE);
			}

			// isExist becomes true when any activity entry's group names, split on the enumeration
			// comma, contain a name equal to this item's name. The break leaves only the inner
			// loop, so the remaining entries are still scanned.
			boolean isExist = false;
			Log.e("CarSerialsAdapter", "activityData="
					+ Env.activityData);

			if (Env.activityData != null) {
				if (Env.activityData != null
						&& !Env.activityData.isEmpty()) {
					for (int i = 0; i < Env.activityData.size(); i++) {
						String names = Env.activityData.get(i)
								.getSerialGroupNames();
						if (names != null && names.length() > 0) {
							String[] namess = names.split("、");
							if (namess.length > 0) {
								for (String name : namess) {
									Log.e("CarSerialsAdapter",
											"namess=" + name);
									if (name != null && name
											.equals(carSerialItem.getName())) {
										isExist = true;
										break;
									}
								}
							}
						}

					}
				}
				if (isExist) {
					holder.markGroupbuy.setVisibility(View.VISIBLE);
				} else {
					holder.markGroupbuy.setVisibility(View.GONE);
				}

			} else {
				holder.markGroupbuy.setVisibility(View.GONE);
			}

			// A null, empty or literal "null" price becomes the no-quote text. The three no-quote,
			// not-on-sale values disable the button and keep their text. Any other value gets a
			// yuan sign with its spaces removed, so "12.98 - 20.58" becomes "￥12.98-20.58".
			String priceRange = carSerialItem.getPriceRange();
			if (priceRange == null || "".equals(priceRange)
					|| "null".equals(priceRange)) {
				priceRange = "暂无报价";
			} else if (priceRange.trim().equals("暂无报价")
					|| priceRange.trim().equals("国内未发售")
					|| priceRange.trim().equals("未量产发售")) {
				Log.e("XXS", "---" + holder.name.getText());
				holder.llReduce.setEnabled(false);
				holder.llReduce
						.setBackgroundResource(R.drawable.btn_orange_enabled_false);
			} else {
				holder.llReduce.setEnabled(true);
				holder.llReduce
						.setBackgroundResource(R.drawable.orange_btn_selector);
				priceRange = "￥" + priceRange.replace(" ", "");
			}
			int status = carSerialItem.getSellStatus();

			// On the carlib tab, in-sale items with status 3 or 4 hide the kind label and show a
			// clickable bargain button. Items that are not in sale and have another status show
			// the kind label. In-sale items with another status have the button hidden and its
			// listener cleared.
			if (isCarlibTab) {
				if (isInsale && (status == 3 || status == 4)) {
					holder.kind.setVisibility(View.GONE);
					// The listener captures this row's item, so it is recreated on every bind of a
					// recycled row.
					holder.llReduce.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Mofang.onEvent(context, "bargain_button_click", "车系列表");
							// The counter call sits in a try that swallows any exception, so the
							// jump below still runs if counting fails.
							try {
								String modelName = carSerialItem.getmName();
								carSerialItem.getName();
								Log.d("modelName", "modelName:" + modelName);
								CountUtils
										.incCounterAsyn(
												context,
												131);
							} catch (Exception e) {
							}
							// The context is cast to Activity, so this adapter must be built with
							// an Activity context for the click to work.
							JumpUtils
									.jumpToBargainActivity(
											(Activity) context,
											"",
											String.valueOf(carSerialItem
													.getId()),
											String.valueOf(carSerialItem
													.getmId()), 9,
											"");
							Log.e("MofangEvent",
									"一键砍价_按钮点击 车系列表");
						}
					});
					holder.priceRange.setVisibility(View.VISIBLE);
					holder.llReduce.setVisibility(View.VISIBLE);
					if (carSerialItem.getmId() == 0) {
					}
				} else if (!isInsale && (status != 3 && status != 4)) {
					holder.kind.setVisibility(View.VISIBLE);
				} else if (isInsale) {
					holder.llReduce.setOnClickListener(null);
					holder.llReduce.setVisibility(View.GONE);
				}

			} else {
				holder.kind.setVisibility(View.VISIBLE);
				holder.llReduce.setVisibility(View.GONE);
			}

			holder.name.setText(carSerialItem.getName());
			holder.priceRange.setText(priceRange);
			holder.kind.setText(carSerialItem.getKind());

			// The same loading drawable is passed for both of the two drawable arguments of
			// ImageLoader.load.
			ImageLoader.load(carSerialItem.getPhoto(), holder.image,
					R.drawable.app_image_loading,
					R.drawable.app_image_loading, null);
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
		TextView textView = (TextView) header
				.findViewById(R.id.pinnedheaderlistview_header);
		textView.setText(section);

	}

	/**
	 * Caches a row's child views so that rebinding a recycled row does not look them up again.
	 */
	class ViewHolder {
		private TextView header;
		private TextView name;
		private TextView priceRange;
		private ImageView image;
		private LinearLayout llReduce;
		private TextView markGroupbuy;
		private TextView markNew;
		private TextView btnReduce;
		private TextView kind;
		private View pinnedheaderDivider;
		private TextView all_series;
	}
}
