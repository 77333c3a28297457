package cn.com.drabevan.android.browser.module.carlib.quicksearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarSearchBean;

import java.util.List;

public class SearchCarListAdapter extends BaseAdapter {
	
	private List<CarSearchBean> dataList;  //显示数据
	private Context context;	//上下文
	
	public SearchCarListAdapter(Context context,List<CarSearchBean> dataList){
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList != null?dataList.size():0;  //显示的条数
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return dataList != null?dataList.get(position):null;
	}
	
	 private class Cache {
	        private TextView title;
	    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache holder=null;
		CarSearchBean carSearchItem;
		if(null == convertView){
			holder = new Cache();
			convertView = LayoutInflater.from(context). inflate(R.layout.search_car_list_item,null);
			holder.title = (TextView)convertView.findViewById(R.id.textview_name);
			convertView.setTag(holder);
		}else{
			holder =(Cache)convertView.getTag();
		}
		if(dataList != null && position < dataList.size()){
			carSearchItem = dataList.get(position);
			holder.title.setText(carSearchItem.getName());
		}
		return convertView;
	}
}
