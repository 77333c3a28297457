/*
 * Lets the user pick a car model from a sectioned list with pinned group headers and hands the
 * choice back over the event bus. The JSON, series name, type and current model id arrive in the
 * launching Intent. findViewById parses the JSON through CarModelService into title-keyed groups
 * and builds the adapter. Tapping a row posts that CarModelItem on the bus and closes the screen,
 * and the row matching the passed model id is drawn in red.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.module.base.BaseFragmentActivity;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.widget.CustomActionBar;
import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;
import cn.com.drabevan.android.common.config.BusProvider;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.util.LinkedHashMap;
import java.util.List;

public class CarModelPriceListActivity extends BaseFragmentActivity {

	private PinnedHeaderListView mListView;

	private CarModelPriceListAdapter adapter;
	private static final String TAG = "";
	private String contentJson;
	private String title;
	private String carseriesName;
	private int type;
	private Button backBtn;
	private String modelId;


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.car_model_list_activity_layout);

		// This must run before findViewById, which uses contentJson, type and title to build the
		// list.
		getIntentData();
	}

	@Override
	protected void findViewById() {
		mListView = (PinnedHeaderListView) findViewById(R.id.car_model_price_list_activity_listview);
		backBtn = actionBar.getActionLeftIV();
		backBtn.setText("返回");
		backBtn.setVisibility(View.VISIBLE);
		// The custom action bar is set up but hidden; the layout's own back view, wired in
		// setListener, also closes the screen.
		actionBar.setVisibility(View.GONE);
		actionBar.setColorMode(CustomActionBar.COLORMODE.WHITE);
		// An empty or missing series name falls back to a generic title.
		if (title == null || title.equals("")) {
			actionBar.getTitleTV().setText("车型选择");
		} else {
			actionBar.getTitleTV().setText(title);
		}

		mListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.pinnedheaderlistview_header_layout,
				mListView, false));
		Log.d(TAG, "type:" + type);
		LinkedHashMap<String, List<CarModel.CarModelItem>> carModelList = CarModelService.getCarModelList(contentJson,
				type, title);
		Log.e("anthony", "carModelList=" + carModelList);
		// The result is null only when the Intent carried no JSON; then no adapter is set and init
		// finds nothing to check.
		if (carModelList != null) {
			adapter = new CarModelPriceListAdapter(this, carModelList);
			mListView.setAdapter(adapter);
			mListView.setOnScrollListener(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CarModel.CarModelItem carModel = (CarModel.CarModelItem) adapter.getItem(position);

					// Subscribers on the shared bus receive the chosen model, and finishing right
					// away returns to the caller.
					BusProvider.getEventBusInstance().post(carModel);
					finish();
				}
			});
		}
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.iv_app_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void init() {
		// An adapter with no rows hides the list and shows a no-data toast; without an adapter
		// nothing changes.
		if (adapter != null) {
			if (adapter.isEmpty()) {
				mListView.setVisibility(View.GONE);
				ToastUtils.show(this, "暂无数据");
			}
		}
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contentJson = bundle.getString("jsonContent");
			title = bundle.getString("carSeriesName");
			type = bundle.getInt("type");
			modelId = bundle.getString("modelId");
		}

	}

	/**
	 * Binds CarModelItem rows using the flattened datas and sections lists of its pinned-header
	 * base.
	 */
	class CarModelPriceListAdapter extends BasePinnedHeaderAdapter<CarModel.CarModelItem> {

		public CarModelPriceListAdapter(Context context, LinkedHashMap<String, List<CarModel.CarModelItem>> mMap) {
			super(context, mMap);
		}

		@Override
		protected View getListView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.car_model_price_list_item, null);
				holder.header = (TextView) convertView.findViewById(R.id.pinnedheaderlistview_header);
				holder.title = (TextView) convertView.findViewById(R.id.car_model_title);
				holder.minPrice = (TextView) convertView.findViewById(R.id.car_model_minprice);
				holder.config = (TextView) convertView.findViewById(R.id.car_model_config);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (datas != null && position < datas.size()) {
				int section = this.getSectionForPosition(position);
				CarModel.CarModelItem carModelItem = (CarModel.CarModelItem) this.datas.get(position);
				if (carModelItem != null) {
					// 设置头布局
					int pos = this.getPositionForSection(section);
					// The inline header shows only on the first row of each section: if section 0
					// holds rows 0 to 2, row 0 shows it and rows 1 and 2 hide it.
					if (pos == position) {
						holder.header.setVisibility(View.VISIBLE);
						holder.header.setText((String) this.sections.get(section));
					} else {
						holder.header.setVisibility(View.GONE);
					}

					holder.title.setText(carModelItem.getTitle());
					Log.e("lcn", "" + carModelItem.getTitle());
					// A missing price, the literal text null and the no-quote text all show the
					// no-quote label; any other value is prefixed with the yuan sign.
					if ((carModelItem.getMinPrice() == null) || carModelItem.getMinPrice().equals("null")
							|| carModelItem.getMinPrice().equals("暂无报价")) {
						holder.minPrice.setText("暂无报价");
					} else {
						holder.minPrice.setText("¥" + carModelItem.getMinPrice());
					}
					holder.config.setText(carModelItem.getConfig());
					// The row whose id equals the Intent's modelId is the current choice and turns
					// red. Other rows are reset to grey and dark, because recycled views would
					// otherwise keep the red.
					if ((!TextUtils.isEmpty(modelId)) && carModelItem.getId() == Integer.parseInt(modelId)) {
						holder.config.setTextColor(Color.RED);
						holder.title.setTextColor(Color.RED);
					} else {
						holder.config.setTextColor(Color.parseColor("#aaaaaa"));
						holder.title.setTextColor(Color.parseColor("#333333"));
					}

				}
			}
			return convertView;
		}

		@Override
		protected void setHeaderContent(View header, String content) {
			// Fills the floating pinned header with a section title; a null view or null text is
			// ignored.
			if (header != null && content != null) {
				TextView txt = (TextView) header.findViewById(R.id.pinnedheaderlistview_header);
				txt.setText(content);
			}
		}

		class ViewHolder {
			TextView header;
			TextView title;
			TextView minPrice;
			TextView config;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Mofang.onResume(this, "选择车型");
	}
}
