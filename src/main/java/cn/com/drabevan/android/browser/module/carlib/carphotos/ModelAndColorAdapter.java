/*
 * Fills a list of filter options grouped under pinned headers, in one of two modes, car models (0)
 * or colours (any other value). Rows reuse views through a ViewHolder. Row 0 is always labelled
 * "all models" or "all colours" for the mode, and the row whose PhotoParams id equals currentColor
 * is highlighted with an accent text colour and a visible check icon.
 */
package cn.com.drabevan.android.browser.module.carlib.carphotos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;

import java.util.LinkedHashMap;
import java.util.List;

public class ModelAndColorAdapter<T> extends BasePinnedHeaderAdapter<T>{
	private int modelOrcolor = 0;//0车款1颜色
	class ViewHolder{
		private TextView tv;
		private TextView header;
		private ImageView iv;
		private LinearLayout car_serial_list_listview_item;
	}
	
	/**
	 * Id of the selected option; it is matched against each row's PhotoParams id in both modes.
	 */
	private int currentColor = 0;
	public int getCurrentColor() {
		return currentColor;
	}
	public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
	}
	
	public ModelAndColorAdapter(Context context,LinkedHashMap<String, List<T>> mMap) {
		super(context, mMap);
	}
	
	public void setModelOrcolor(int modelOrcolor){
		this.modelOrcolor = modelOrcolor;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	@Override
	protected void setHeaderContent(View mHeader, String text){
	}
	
	@Override
	protected View getListView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.carphoto_listview_sliding_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_select_icon);
			holder.car_serial_list_listview_item = (LinearLayout) convertView.findViewById(R.id.car_serial_list_listview_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each item is cast to CarPhotoActivity15.PhotoParams, so the adapter only works when T
		// holds those objects.
		CarPhotoActivity15.PhotoParams photoParams = (CarPhotoActivity15.PhotoParams) datas.get(position);
		// Row 0 gets the mode's "all" label in place of its own name, but its id still decides
		// whether it is highlighted.
		if(position == 0){
			if(modelOrcolor == 0){
				holder.tv.setText("全部车型");
			}else{
				holder.tv.setText("全部颜色");
			}
		}else{
			holder.tv.setText(photoParams.getName());
		}
		if(photoParams.getId() == currentColor) {
			holder.tv.setTextColor(context.getResources().getColor(R.color.text_stroke));
			holder.iv.setVisibility(View.VISIBLE);
		}else{
			holder.tv.setTextColor(context.getResources().getColor(R.color.black));
			holder.iv.setVisibility(View.GONE);
		}
		return convertView;
	}

}
