/*
 * Renders subscribed car models in a pinned-header list whose sections come from the
 * section-to-items map handed to BasePinnedHeaderAdapter. getListView reuses row views through
 * ViewHolder and shows a section header only on a section's first row. It also chooses a price
 * text, and it shows a discount link when the model id matches an entry in the shared
 * Env.modelNews list. The add and remove buttons update InfoSubsDBManager and report to the
 * registered AddOrRemoveListener. Until a listener is set, those clicks do nothing.
 */
package cn.com.drabevan.android.browser.module.carlib.mycarlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarMarket;
import cn.com.drabevan.android.browser.bean.SubscribeCarModel;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.drabevan.android.common.config.Env;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.fentara.android.browser.utils.InitUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class CarModelSubsListAdapter<T> extends BasePinnedHeaderAdapter<T> {

	private static final String TAG = CarModelSubsListAdapter.class.getSimpleName();

	/**
	 * Receives add and remove events; while it is null, both compare buttons ignore clicks.
	 */
	private AddOrRemoveListener addOrRemoveListener;
	
    private Context context;

	/**
	 * The fallback logo and the no-price text are resolved once here so that each row bind skips
	 * resource lookups.
	 */
	private Drawable defultDrawable = null;
	private String txtNoPrice = null;

	public CarModelSubsListAdapter(Context context,
		LinkedHashMap<String,List<T>> mMap) {
		super(context, mMap);
		defultDrawable = context.getResources().getDrawable(
				R.drawable.app_image_loading);
		txtNoPrice = context.getResources().getString(R.string.no_price_txt);

        this.context = context;

	}

	@Override
	protected View getListView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation happens only for fresh rows; the tag carries the cached child views so
		// recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mycarlib_carmodel_list_item,
					null);
			viewHolder.header = (TextView) convertView
					.findViewById(R.id.pinnedheaderlistview_header);
			viewHolder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.car_brand_listview_item_layout);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.friends_item);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.imageview_logo);
			viewHolder.textviewPrice = (TextView) convertView
					.findViewById(R.id.textview_price);
			viewHolder.textviewDiscount = (TextView) convertView
					.findViewById(R.id.textview_discount);
			viewHolder.textviewAdd=(TextView) convertView
					.findViewById(R.id.textview_add);
			viewHolder.textviewRemove=(TextView) convertView
					.findViewById(R.id.textview_remove);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions past the end of datas fall through untouched, so such a recycled row keeps its
		// previous content.
		if (datas != null && position < datas.size()) {
			final SubscribeCarModel currentData = (SubscribeCarModel) getItem(position);
			int section = getSectionForPosition(position);
			
			// If section 1 starts at position 5, row 5 shows the header and rows 6 onward hide it;
			// GONE must be set explicitly because a recycled view may still show an old header.
			if (getPositionForSection(section) == position) {
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.header.setText(sections.get(section));
			} else {
				viewHolder.header.setVisibility(View.GONE);
			}

			viewHolder.name.setText(currentData.getTitle());
			
		    // havePrice becomes true only when getMinPrice parses as a float above zero; a blank
		    // value, "0" or an unparsable text like "abc" (its exception is swallowed) falls back
		    // to getPrice.
		    boolean havePrice = false;
			if(!StringUtils.isBlank(currentData.getMinPrice())){
				try{
					float minprice = Float.valueOf(currentData.getMinPrice());
					if(minprice>0){
						havePrice = true;
					}
				}catch(Exception e){
				}
			}
			if(!havePrice){
				String caramodelPriceOld = currentData.getPrice();				
				// The fallback rejects these sentinels: empty, "null", the no-price text, "0" and
				// "0.0"; any other value replaces "xx" in the min_price_txt template, e.g. "12.5"
				// takes the place of xx.
				if (!TextUtils.isEmpty(caramodelPriceOld)
						&& !caramodelPriceOld.equals("null")
						&& !caramodelPriceOld.equals(txtNoPrice)
						&& !caramodelPriceOld.equals("0")
						&& !caramodelPriceOld.equals("0.0")) {
					String minPriceTag = context.getResources().getString(R.string.min_price_txt);					
					viewHolder.textviewPrice.setText(minPriceTag.replace("xx",caramodelPriceOld));
				} else {				
					viewHolder.textviewPrice.setText(txtNoPrice);
				}
			}	else{			
				String caramodelPriceOld = currentData.getMinPrice();			
				// Zero was already excluded by the parse above, so only the text sentinels are
				// checked here, and "起" is appended after the filled template.
				if (!TextUtils.isEmpty(caramodelPriceOld)
						&& !caramodelPriceOld.equals("null")
						&& !caramodelPriceOld.equals(txtNoPrice)){			
					String minPriceTag1 = context.getResources().getString(R.string.min_price_txt);						
					viewHolder.textviewPrice.setText(minPriceTag1.replace("xx",caramodelPriceOld)+ "起");										
				} else {
					viewHolder.textviewPrice.setText(txtNoPrice);
				}				
			}
			

			// The loading drawable serves as both placeholder and error image; with no logo URL
			// the fallback drawable is set so a recycled row never keeps another model's logo.
			if (!TextUtils.isEmpty(currentData.getLogo())) {
				ImageLoader.load(currentData.getLogo(), viewHolder.image, R.drawable.app_image_loading, R.drawable.app_image_loading, null);
			} else if (defultDrawable != null) {
				viewHolder.image.setImageDrawable(defultDrawable);
			}
	
			// The id is turned into text with +"" so that it compares against the string form of
			// each entry's model id.
			final CarMarket.ModelNews modelNews = isExist(currentData.getCarModelId()+"");						
			if (modelNews != null) {
				viewHolder.textviewDiscount.setVisibility(View.VISIBLE);
			} else {
				viewHolder.textviewDiscount.setVisibility(View.GONE);
			}

			// The listener is reattached on every bind so it captures this row's modelNews. After
			// opening the detail page it records the click under the key carmodelid+modelid and
			// passes Env.modelNews to InitUtils.removeNewsWithClicked. It then refreshes every row
			// so their discount links are evaluated again.
			viewHolder.textviewDiscount.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					String modelid = modelNews.getNewsId();
					String carmodelid = modelNews.getModelId();
					if (TextUtils.isEmpty(modelid) || TextUtils.isEmpty(carmodelid)) {
					   return;
					}					
					//折扣资讯详情页
					JumpUtils.jumpDiscountDealerDetailActivity((Activity)context,	modelid,carmodelid);
					String id = carmodelid + modelid;
					InfoSubsDBManager.getInstance(context).updateFloatClicked(id);
					InitUtils.removeNewsWithClicked(context, Env.modelNews);					
					notifyDataSetChanged();
				}
				});
           //增加比对按钮的文字
			if(currentData.isAddVs()){
				viewHolder.textviewAdd.setVisibility(View.GONE);
				viewHolder.textviewRemove.setVisibility(View.VISIBLE);
			}else{
				viewHolder.textviewAdd.setVisibility(View.VISIBLE);
				viewHolder.textviewRemove.setVisibility(View.GONE);
			}		
			final ViewHolder holder = viewHolder;			
			viewHolder.textviewAdd.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(addOrRemoveListener!=null){
								Logs.i(TAG,"添加");
								// A return code of 3 is treated as failure and leaves everything
								// unchanged. Any other code marks the model as added, saves the
								// subscription record and notifies the listener. The buttons are
								// then flipped in place without notifyDataSetChanged.
								int failure = InfoSubsDBManager.getInstance(context).updateCarModelContrast(currentData, 0, true);
								if(failure!=3){
								currentData.setAddVs(true);
								InfoSubsDBManager.getInstance(context).updateSubsCarModel(currentData, 1, false);
								addOrRemoveListener.addChange(currentData);
								holder.textviewAdd.setVisibility(View.GONE);
								holder.textviewRemove.setVisibility(View.VISIBLE);
								}
							}
						}
					});					

			viewHolder.textviewRemove.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(addOrRemoveListener!=null){
								Logs.i(TAG,"取消");							
								// Removal only clears the in-memory flag and notifies the
								// listener; this handler makes no database call itself.
								currentData.setAddVs(false);
								addOrRemoveListener.RemoveChange(currentData);
								holder.textviewRemove.setVisibility(View.GONE);
								holder.textviewAdd.setVisibility(View.VISIBLE);
							}
					    }
					});		
			
		}
		return convertView;
	}

	@Override
	protected void setHeaderContent(View header, String section) {
		TextView textView = (TextView) header
				.findViewById(R.id.pinnedheaderlistview_header);
		textView.setText(section);
	}

	private class ViewHolder {
		private TextView header;
		private RelativeLayout itemLayout;
		private TextView name;
		private ImageView image;
		private TextView textviewDiscount;
		private TextView textviewPrice;
		private TextView textviewAdd;
		private TextView textviewRemove;		
	}

	/**
	 * Linear search that skips null entries and returns the first ModelNews whose model id, as
	 * text, equals id; it returns null when Env.modelNews is null, empty or has no match.
	 */
	private CarMarket.ModelNews isExist(String id) {

		CarMarket.ModelNews ret = null;
		if (Env.modelNews == null || Env.modelNews.isEmpty())
			return ret;
		
		for (int i = 0; i < Env.modelNews.size(); i++) {
			CarMarket.ModelNews modelNews = Env.modelNews.get(i);
			if(modelNews!=null){
			if (id.equals(modelNews.getModelId() + "")) {
				ret = modelNews;
				break;
			}
			}
		}

		return ret;
	}

	/**
	 * Callbacks fired after a row's compare state changes, each given the affected
	 * SubscribeCarModel.
	 */
	public interface AddOrRemoveListener{
		 public void addChange(SubscribeCarModel subsCarMode);
         public void RemoveChange(SubscribeCarModel subsCarMode);		
	}

	public AddOrRemoveListener getAddOrRemoveListener() {
		return addOrRemoveListener;
	}

	public void setAddOrRemoveListener(AddOrRemoveListener addOrRemoveListener) {
		this.addOrRemoveListener = addOrRemoveListener;
	}
}
