/*
 * Renders a sectioned list with a pinned header, where each row has a fixed-width label cell and a
 * horizontally scrollable strip of `length` value cells, one per column. Every row strip handed
 * out is recorded in scrollViews, so notifyOnscrollChanged can move them all together. A strip
 * seen for the first time is scrolled to the last remembered offset. Section titles appear inline
 * only on the first row of a section, and configurePinnedHeader reports the section under the
 * pinned header to the listener. notifyDataChanged replaces the data and the column count before
 * refreshing.
 */
package cn.com.drabevan.android.browser.module.carlib.carparams;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.carlib.carparams.CarParamsHelper.Row;
import cn.com.drabevan.android.common.config.Env;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 二维表数据适配器
 */
public class CarParamsAdapter extends BasePinnedHeaderAdapter<Row> {
	/**
	 * Number of value columns per row; row views built earlier gain cells when it grows, but never
	 * lose any.
	 */
	private int length;
	/**
	 * Last horizontal offset received by notifyOnscrollChanged; it is applied to strips that first
	 * appear after the user has scrolled.
	 */
	private int scrollLength;
	/**
	 * Every row strip seen so far, each added once; it grows with each new convertView the
	 * ListView asks for.
	 */
	private ArrayList<HorizontalScrollView> scrollViews = new ArrayList<HorizontalScrollView>();
	private OnSelectChangedListener onSelectChangedListener;
	
	public CarParamsAdapter(Context context, LinkedHashMap<String, List<Row>> mMap, int length) {
		super(context, mMap);
		this.length = length;
	}

	@Override
	protected View getListView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.carseries_params_item, null);
			holder.discribeTv = (TextView) convertView.findViewById(R.id.carseries_params_discribe);

			holder.contentSv = (HorizontalScrollView) convertView.findViewById(R.id.carserise_params_content_sv);
			holder.header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
			holder.header_layout = (RelativeLayout) convertView.findViewById(R.id.pinnedheaderlistview_header_layout);
			// Label width is a third of the screen minus the 1dp divider, plus the leftover
			// pixels; e.g. a width of 1081 gives 360 - 1dp + 1, so the remainder goes to the label
			// column.
			holder.discribeTv.setWidth(Env.screenWidth / 3
					- DisplayUtils.convertDIP2PX(context, 1) + Env.screenWidth % 3);
			holder.discribeTv.setGravity(Gravity.CENTER);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Each initRow call appends one cell and one 1dp divider, so the strip ends up with 2
			// * length children.
			for (int i = 0; i < length; i++) {
				initRow(layout, holder.textViews);
			}
			layout.setGravity(Gravity.CENTER);
			holder.contentSv.removeAllViews();
			holder.contentSv.addView(layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (datas != null && datas.size() >= position) {
			Row row = datas.get(position);
			// The scroll is posted so it runs after layout, when the strip's content is wide
			// enough to accept that offset.
			if (!scrollViews.contains(holder.contentSv)) {
				if (scrollLength > 0) {
					final HorizontalScrollView scrollView = holder.contentSv;
					holder.contentSv.post(new Runnable() {
						
						@Override
						public void run() {
							scrollView.scrollTo(scrollLength, 0);
						}
					});
				}
				scrollViews.add(holder.contentSv);
			}
			holder.discribeTv.setText(row.getRowName());
			// If length grew after this view was built, the missing cells are appended to the same
			// strip, reached through the first cell's parent.
			if (holder.textViews.size() < length) {
				int num = holder.textViews.size();
				for (int i = 0; i < (length - num); i++) {
					initRow((LinearLayout) holder.textViews.get(0).getParent(),
							holder.textViews);
				}
			}
			// Colour is set on every bind because recycled cells keep the colour of their previous
			// row; fromHtml(...).toString() keeps only the plain text.
			if (row.getRowName().contains("全国最低价")) {// 顏色
				for (int i = 0; i < row.getDataList().size(); i++) {
					if (i < holder.textViews.size()) {
						TextView item = holder.textViews.get(i);
						item.setTextColor(context.getResources().getColor(
								R.color.text_orange_main));
						item.setText(Html.fromHtml(row.getDataList().get(i))
								.toString());
					}
				}
			} else {
				for (int i = 0; i < row.getDataList().size(); i++) {
					if (i < holder.textViews.size()) {
						TextView item = holder.textViews.get(i);
						item.setTextColor(context.getResources().getColor(
								R.color.text_black_main));
						item.setText(Html.fromHtml(row.getDataList().get(i))
								.toString());
					}
				}
			}
			// Cells past this row's data are blanked so that recycled views don't show the
			// previous row's values; e.g. 4 cells and 2 values clear cells 2 and 3.
			for (int i = row.getDataList().size(); i < holder.textViews.size(); i++) {
				holder.textViews.get(i).setText("");
			}
			// The inline section title is shown only when this position is the first row of its
			// section.
			int section = getSectionForPosition(position);
			if (getPositionForSection(section) == position) {
				holder.header_layout.setVisibility(View.VISIBLE);
				holder.header.setText(sections.get(section));
			} else {
				holder.header_layout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 创建一个格子及其右侧分隔线
	 */
	private void initRow(LinearLayout layout, ArrayList<TextView> textViews) {
		// Cell width plus its 1dp divider equals a third of the screen, so three columns fit
		// across one screen width, counting the label column.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Env.screenWidth / 3
				- DisplayUtils.convertDIP2PX(context, 1f), LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView item = new TextView(context);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(14);
		item.setTextColor(context.getResources().getColor(R.color.text_black_main));
		item.setPadding(0, DisplayUtils.convertDIP2PX(context, 8), 0, DisplayUtils.convertDIP2PX(context, 8));
		textViews.add(item);
		layout.addView(item, params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DisplayUtils.convertDIP2PX(context, 1),
				LinearLayout.LayoutParams.MATCH_PARENT);
		View dividerView = new View(context);
		dividerView.setBackgroundResource(R.color.divider_gray);
		layout.addView(dividerView, params1);
	}

	class ViewHolder {
		TextView discribeTv;
		TextView header;
		HorizontalScrollView contentSv;
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		RelativeLayout header_layout;
	}

	@Override
	protected void setHeaderContent(View header, String content) {
		if (header != null && content != null) {
			TextView textView = (TextView) header
					.findViewById(R.id.pinnedheaderlistview_header);
			textView.setText(content);
		}
	}

	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {
		// Called repeatedly as the list scrolls; the listener gets every section it is given, so
		// repeats have to be filtered by the receiver.
		super.configurePinnedHeader(v, position, alpha);
		if (onSelectChangedListener != null) {
			onSelectChangedListener
					.changed(getSectionForPosition(position));
		}
	}

	/**
	 * scrollView滚动时，滚动其他的scrollView
	 */
	public void notifyOnscrollChanged(int l, int t, int oldl, int oldt) {
		// Stored so that strips bound later start at the same offset; t is passed through
		// unchanged.
		this.scrollLength = l;
		for (HorizontalScrollView scrollView : scrollViews) {
			scrollView.smoothScrollTo(l, t);
		}
	}
	
	public void notifyDataChanged(LinkedHashMap<String, List<Row>> mMap, int length) {
		// length is set before the data is rebuilt, so the next bind pads the rows to the new
		// column count.
		this.length = length;
		handlerData(mMap);
		this.notifyDataSetChanged();
	}

	public List<String> getSectionsList() {
		return sections;
	}
	
	public interface OnSelectChangedListener {
		void changed(int section);
	}
	
	public void setOnSelectChangedListener(
			OnSelectChangedListener onSelectChangedListener) {
		this.onSelectChangedListener = onSelectChangedListener;
	}
}
