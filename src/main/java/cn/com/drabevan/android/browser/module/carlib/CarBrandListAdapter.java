/*
 * Renders the rows of a brand list that is grouped into lettered sections, on top of a
 * pinned-header base adapter that supplies the data, the section labels and the inflater. Each
 * constructor passes the section map to the base class and configures the side indexer with the
 * letter array and two layout heights. getListView reuses row views through a ViewHolder,
 * highlights the row at selectedPosition, shows a section header only on a section's first row and
 * picks each logo from the brand name. setSelectedPosition and setBrandList only change stored
 * state, which takes effect the next time rows are bound.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.BrandItem;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.widget.FancyIndexer;
import cn.com.drabevan.android.browser.widget.FixedViewPager;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.module.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CarBrandListAdapter<T> extends BasePinnedHeaderAdapter<T> {

	/**
	 * -1 matches no row position, so until a position is set no row gets the selected background.
	 */
	private int selectedPosition = -1;
	public List<String> alphabets;

	public CarBrandListAdapter(Context context,
			LinkedHashMap<String, List<T>> mMap, ListView listView,
			FancyIndexer mFancyIndexer, String[] constChar, int wrapChildrenHeight,int wrapRefreshLayoutHeight) {
		super(context, mMap);
		mFancyIndexer.setConstChar(constChar, wrapChildrenHeight,wrapRefreshLayoutHeight);
	}

	public CarBrandListAdapter(Context context,
			LinkedHashMap<String, List<T>> mMap, ListView listView,
			FancyIndexer mFancyIndexer, String[] constChar, int option, int wrapChildrenHeight,int wrapRefreshLayoutHeight) {
		super(context, mMap);
		mFancyIndexer.setConstChar(constChar, wrapChildrenHeight,wrapRefreshLayoutHeight);
	}

	public CarBrandListAdapter(Context context,
			LinkedHashMap<String, List<T>> mMap, ListView listView,
			FancyIndexer mFancyIndexer, String[] constChar,
			FixedViewPager mViewPager, int wrapChildrenHeight,int wrapRefreshLayoutHeight) {
		super(context, mMap);
		// Unlike the other two constructors, this one also passes the view pager to the indexer,
		// through setParams instead of setConstChar.
		mFancyIndexer.setParams(constChar, mViewPager, wrapChildrenHeight,wrapRefreshLayoutHeight);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setBrandList(ArrayList<T> list) {
		// Replaces the base class's datas reference directly. When it is null, getListView only
		// sets the row background and leaves the rest of a recycled row as it was.
		datas = list;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected View getListView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The child views are looked up only when a row is first inflated and are cached in the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.car_brand_item, null);
			holder.header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
			holder.brandName = (TextView) convertView.findViewById(R.id.brand_name);
			holder.brandLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
			holder.messageNums = (TextView) convertView.findViewById(R.id.brand_message_nums);
			holder.pinnedheaderDivider = (View) convertView.findViewById(R.id.pinnedheader_divider);
			holder.spacingView = (View) convertView.findViewById(R.id.spacing_view);
			holder.spcingViewLine = (View) convertView.findViewById(R.id.spacing_view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background because a recycled view keeps the colour of the row it
		// last showed.
		if (selectedPosition == position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_item_selected_14));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		if(datas!=null){
			int section = getSectionForPosition(position);
			BrandItem item = (BrandItem) getItem(position);
			
			if (item != null) {
				// A row shows the header only if it is the position that getPositionForSection
				// returns for its own section. Every other row hides the header, the divider and
				// both spacing views.
				if (getPositionForSection(section) == position) {
					holder.header.setVisibility(View.VISIBLE);
					holder.pinnedheaderDivider.setVisibility(View.VISIBLE);
					holder.spacingView.setVisibility(View.VISIBLE);
					holder.spcingViewLine.setVisibility(View.VISIBLE);
					holder.header.setText(sections.get(section));
					int selectedSection = getSectionForPosition(selectedPosition);
					// Section 0 hides the spacing view and its line, so no gap appears above the
					// top header.
					if (section == 0) {
						holder.spacingView.setVisibility(View.GONE);
						holder.spcingViewLine.setVisibility(View.GONE);
					}
					// Only headers outside the selected row's section are set to white here.
					if(section!=selectedSection){
						holder.header.setBackgroundColor(context.getResources().getColor(R.color.white));
					}
				}else{
					holder.header.setVisibility(View.GONE);
					holder.pinnedheaderDivider.setVisibility(View.GONE);
					holder.spacingView.setVisibility(View.GONE);
					holder.spcingViewLine.setVisibility(View.GONE);
				}
				String brandName = item.getName();
				if (brandName != null) {
					holder.brandName.setText(brandName);
					// Brand names are compared with string resources to find special entries. Hot
					// sale and all brand use bundled icons and hide the message count. All
					// subscribe uses its own icon and sets its background from
					// Env.all_sub_SlidingLayer, which replaces the selection colour set above.
					if (brandName.equals(context.getString(R.string.hot_sale))) {
						((ImageView) convertView.findViewById(R.id.brand_logo)).setImageResource(R.drawable.hot_sale);
						holder.messageNums.setVisibility(View.GONE);
					} else if (brandName.equals(context.getString(R.string.all_subscibe))) {
						((ImageView) convertView.findViewById(R.id.brand_logo)).setImageResource(R.drawable.my_sub_icon);
						if (Env.all_sub_SlidingLayer) {
							convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_item_selected));
						} else {
							convertView.setBackgroundResource(R.color.white);
						}
					} else if (brandName.equals(context.getString(R.string.all_brand))) {
						holder.messageNums.setVisibility(View.GONE);
						((ImageView) convertView.findViewById(R.id.brand_logo)).setImageResource(R.drawable.all_brand_icon);
					} else {
						// Other brands load item.getLogo() into the logo view, passing
						// app_image_loading for both drawable arguments.
						ImageLoader.load(item.getLogo(), holder.brandLogo, R.drawable.app_image_loading,R.drawable.app_image_loading, null);
						holder.messageNums.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return convertView;
	}

	class ViewHolder {
		private TextView header;
		private TextView brandName;
		private ImageView brandLogo;
		private TextView messageNums;
		private View pinnedheaderDivider;
		private View spacingView;
		private View spcingViewLine;
	}

	@Override
	protected void setHeaderContent(View convertView, String viewText) {
		// The header view passed in must contain the pinnedheaderlistview_header TextView, or the
		// cast result is null and setText fails.
		TextView textView = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
		textView.setText(viewText);
	}

}
