/*
 * Lists subscribed car series from a caller-supplied list in a plain BaseAdapter. Each row shows
 * the name, kind, logo and price range. A group-buying tag appears when the series name is found
 * in Env.activityData, and a group-buy link appears when the series id matches Env.sgNews. Both
 * lookups scan shared static lists on every bind, and a click on the link records the click and
 * refreshes the list.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarMarket;
import cn.com.drabevan.android.browser.bean.SubscribeCarSeries;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.InitUtils;

import java.util.List;

public class CarSeriesSubsListAdapter extends BaseAdapter {

	private static final String TAG = CarSeriesSubsListAdapter.class.getSimpleName();

	private Context context;
	private List<SubscribeCarSeries> data;
	private Drawable defultDrawable = null;
	private String txtNoPrice = null;

	public CarSeriesSubsListAdapter(Context context,
			List<SubscribeCarSeries> data) {
		this.context = context;
		this.data = data;
		defultDrawable = context.getResources().getDrawable(
				R.drawable.app_image_loading);
		txtNoPrice = context.getResources().getString(R.string.no_price_txt);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		int count = 0;
		if (data != null) {
			count = data.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable across data changes.
		return position;
	}

	/**
	 * Each activity entry's group names are split on "、", and the method returns true if any piece
	 * equals name exactly, e.g. "A、B" with name "B". The break leaves only the inner loop; later
	 * entries are still scanned, but the result stays true.
	 */
	private boolean isExist(String name) {
		boolean ret = false;
		if (Env.activityData == null || Env.activityData.isEmpty())
			return ret;

		for (int i = 0; i < Env.activityData.size(); i++) {
			String names = Env.activityData.get(i).getSerialGroupNames();
			if (names != null && names.length() > 0) {
				String[] namess = names.split("、");
				if (namess.length > 0) {
                    for (String n : namess) {
					if (n != null && n.equals(name)) {
						ret = true;
						break;
					}
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns the first non-null SGNews whose series group id, as text, equals id; it returns null
	 * when Env.sgNews is null, empty or has no match.
	 */
	private CarMarket.SGNews isDisplay(String id){
		CarMarket.SGNews ret = null;
		//本地参数为空返回
		if(Env.sgNews==null || Env.sgNews.isEmpty())
			return ret;
		for(int i=0;i<Env.sgNews.size();i++){
			CarMarket.SGNews sgNews = Env.sgNews.get(i);
			if(sgNews!=null){
			if(id .equals( (sgNews.getSgId()) + "")){
				ret = sgNews;
				break;
			}
		  }
		}
		return ret;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mycarlib_carseries_subscibe_list_item, null);
			holder.imageviewLogo = (ImageView) convertView
					.findViewById(R.id.imageview_logo);
			holder.textviewTagGroupBuying = (TextView) convertView
					.findViewById(R.id.tag_group_buying);
			holder.textviewTagCommingSoon = (TextView) convertView
					.findViewById(R.id.tag_comming_soon);
			holder.textviewCarseriesName = (TextView) convertView
					.findViewById(R.id.textview_carseries_name);
			holder.textviewPricerange = (TextView) convertView
					.findViewById(R.id.textview_pricerange);
			holder.textviewKind = (TextView) convertView
					.findViewById(R.id.textview_kind);
			holder.textviewGroupbuy = (TextView) convertView
					.findViewById(R.id.textview_groupbuy);			
						
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null && position < data.size()) {
			SubscribeCarSeries bean = data.get(position);
			
			holder.textviewCarseriesName.setText(bean.getCarSeriesName());
			holder.textviewKind.setText( bean.getKind());

			if (!TextUtils.isEmpty(bean.getLogo())) {
				ImageLoader.load(bean.getLogo(), holder.imageviewLogo, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
				
				
			} else if (defultDrawable != null) {
				holder.imageviewLogo.setImageDrawable(defultDrawable);
			}
			
			
			// The default "暂无报价" covers a null price range; a present range is trimmed before the
			// checks.
			String priceRange = "暂无报价";
			//报价区间
			if(bean!=null&&bean.getPriceRange()!=null){
				priceRange = bean.getPriceRange().trim();
			}
			// A real range is prefixed with "¥ ", e.g. "10-15" becomes "¥ 10-15". The three fixed
			// labels are shown verbatim, while empty, "null" or the no-price text show txtNoPrice.
			if (!TextUtils.isEmpty(priceRange)
					&& !priceRange.equals("null")
					&& !priceRange.equals(txtNoPrice)
					&& !priceRange.equals("国内未发售")
					&& !priceRange.equals("暂无报价")
					&& !priceRange.equals("未量产发售")
					) {													
				holder.textviewPricerange.setText("¥ " +priceRange);//报价区间
			} else {
				if(priceRange.equals("暂无报价")||priceRange.equals("国内未发售")||priceRange.equals("未量产发售")){
					holder.textviewPricerange.setText(priceRange);
				}else{
					holder.textviewPricerange.setText(txtNoPrice);
			}
				
			}
			// A null series name becomes the text "null" here, so it matches nothing.
			if (isExist(bean.getCarSeriesName() + "")) {
				holder.textviewTagGroupBuying.setVisibility(View.VISIBLE);
			} else {
				holder.textviewTagGroupBuying.setVisibility(View.GONE);
			}
			// The coming-soon tag is hidden on every bind.
			holder.textviewTagCommingSoon.setVisibility(View.GONE);
			
			final CarMarket.SGNews news = isDisplay(bean.getCarSeriesId()+"");
			if (news != null) {
				holder.textviewGroupbuy.setVisibility(View.VISIBLE);
			} else {
				holder.textviewGroupbuy.setVisibility(View.GONE);
			}

			// The listener opens the discount detail with the news and model ids and records the
			// click under sgId+newsId. It then passes Env.sgNews to
			// InitUtils.removeSerNewsWithClicked and refreshes the rows so the link is evaluated
			// again.
			holder.textviewGroupbuy
					.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View arg0) {
							JumpUtils.jumpDiscountDealerDetailActivity((Activity)context,"" + news.getNewsId(),
									news.getModelId());
							String id = news.getSgId() + news.getNewsId();
							InfoSubsDBManager.getInstance(context).updateFloatClicked(id);
							InitUtils.removeSerNewsWithClicked(context,
									Env.sgNews);
							notifyDataSetChanged();
						}
					});			
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageviewLogo;
		TextView textviewCarseriesName;
		TextView textviewPricerange;
		TextView textviewKind;
		TextView textviewTagGroupBuying;
		TextView textviewTagCommingSoon;
		TextView textviewGroupbuy;
		
	}
}
