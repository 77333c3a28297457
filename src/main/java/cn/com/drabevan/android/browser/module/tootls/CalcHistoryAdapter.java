/*
 * Binds a list of calculation history records into rows for a list view. getView reuses row views
 * through a ViewHolder kept in each view's tag. It fills in the title, full price, formatted
 * price, date and local price, and picks which of the discount and bargain panels to show. Two
 * flags set from outside change every row: edit mode shows a delete control and blocks the
 * discount and bargain jumps, and no-network hides both panels. A delete removes the record from
 * the database first and drops it from the list only when that succeeds.
 */
package cn.com.drabevan.android.browser.module.tootls;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CalcHistoryItemBean;
import cn.com.drabevan.android.browser.databases.InfoSubsDBManager;
import cn.com.drabevan.android.browser.module.utils.JumpUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.Logs;
import cn.com.fentara.android.browser.utils.ToastUtils;

import com.velrelin.android.basic.Mofang;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 计算历史记录的Adapter
 * 
 */
public class CalcHistoryAdapter extends BaseAdapter {  
	/**
	 * Tag for this adapter's log output.
	 */
	final String TAG = CalcHistoryAdapter.class.getSimpleName();
	private Context       mContext;
	private LayoutInflater mInflater;// 界面布局定义
	/**
	 * Held by reference, so the delete handler's removals also change the list the caller passed
	 * in.
	 */
	private List<CalcHistoryItemBean> mDate;// 数据集
	/**
	 * When true, each row shows its delete control, and the discount and bargain buttons only log.
	 */
	private boolean isEdit;
	/**
	 * When true, the discount and bargain panels and the separator are hidden on every row.
	 */
	private boolean notNetwork;
	
	public CalcHistoryAdapter(Context context,
			List<CalcHistoryItemBean> date) {
		Logs.d(TAG, "CalcHistoryAdapter :" + date + " - start");
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDate = date;
		this.isEdit=false;
		this.notNetwork=false;
	}

	@Override
	public int getCount() {
		// The row count follows the list size, so the list must not be null.
		return mDate.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public boolean isEdit() {
		return isEdit;
	}
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public boolean isNotNetwork() {
		return notNetwork;
	}
	public void setNotNetwork(boolean notNetwork) {
		this.notNetwork = notNetwork;
	}
	/**
	 * Replaces the backing list without refreshing; the rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void setmDate(List<CalcHistoryItemBean> mDate) {
		this.mDate = mDate;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			// A new row is inflated and its children looked up once. Recycled rows reuse the
			// holder stored in their tag, so the findViewById calls are not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.calc_history_item, null);// 根据xml节点生成对应的view
				holder.titleTV = (TextView) convertView.findViewById(R.id.calcHistory_title_tv);
				holder.paidFullTV = (TextView) convertView.findViewById(R.id.calcHistory_paidFull_tv);
				holder.priceTV = (TextView) convertView.findViewById(R.id.calcHistory_price_tv);
				holder.timeTV = (TextView) convertView.findViewById(R.id.calcHistory_time_tv);
				holder.localPrieTV = (TextView) convertView.findViewById(R.id.calchistory_localPrice_tv);
				holder.discountLL = (LinearLayout) convertView.findViewById(R.id.calcHistory_discount_ll);
				holder.bargainLL = (LinearLayout) convertView.findViewById(R.id.calcHistory_Bargain_ll);
				holder.bargainBt = (TextView) convertView.findViewById(R.id.calcHistory_bargain_bt);
				holder.discountBt = (TextView) convertView.findViewById(R.id.calcHistory_discount_bt);
				holder.colseBt = (TextView) convertView.findViewById(R.id.calcHistory_item_close);
				holder.separatorV = convertView.findViewById(R.id.calcHistory_item_separator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The price string is parsed as an int and grouped with US separators, so "123456"
			// shows as "￥123,456". A non-numeric or out-of-range price throws, and the exception
			// is caught at the end of this method.
			NumberFormat usFormat = NumberFormat.getIntegerInstance(Locale.US);
			holder.titleTV.setText(mDate.get(position).getTitle());
			holder.paidFullTV.setText(mDate.get(position).getPaidFull());
			holder.priceTV.setText("￥"+usFormat.format(Integer.parseInt(mDate.get(position).getPrice())));
			// 获取日期格式器对象
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			// The record's time is shown as year-month-day only.
			holder.timeTV.setText(format1.format(mDate.get(position).getTime()));
			holder.localPrieTV.setText(mDate.get(position).getLocalPrice()+"万");
			// Visibility is set both ways on every bind, because a recycled row may still carry
			// the state of an earlier item.
			if(isEdit){
				holder.colseBt.setVisibility(View.VISIBLE);
			}else{
				holder.colseBt.setVisibility(View.GONE);
			}
			holder.discountBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In edit mode the click does nothing apart from the log line.
					if(!isEdit){
						CountUtils.incCounterAsyn((Activity)mContext, 132);//记录开发自建事件
						Mofang.onEvent(mContext, "discount_button_click","购车计算器_历史记录");
						final String currentPrice=mDate.get(position).getLocalPrice();
						final String disString="购车直降"+mDate.get(position).getLocalMarkDown()+"万";
						// Sends the car's dealer, series and id, its title and photo, the local
						// price and a label built from the local markdown to the low-price query
						// screen.
						JumpUtils.jump2QueryLowPriceActivity((Activity)mContext, mDate.get(position).getDealerId(), mDate.get(position).getSeriesId(),Integer.toString(mDate.get(position).getCarId()), mDate.get(position).getTitle(), mDate.get(position).getCarPhoto(), 12, "", currentPrice, disString, "");
					}
					Logs.d(TAG, "discountBt OnClick");
				}
				
			});
			holder.bargainBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isEdit){
						CountUtils.incCounterAsyn((Activity)mContext, 1166);//记录开发自建事件
						JumpUtils.jump2BargainActivity((Activity)mContext,  Integer.toString(mDate.get(position).getCarId()), 14);
					}
					Logs.d(TAG, "bargainBt OnClick");
				}
				
			});
			holder.colseBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The database row is deleted by the record's id first. The list entry is
					// removed and the view refreshed only if that delete reports success;
					// otherwise a toast reports the failure.
					boolean b=InfoSubsDBManager.getInstance(mContext).deleteCalcHistoryById(mDate.get(position).get_id());
					if(b){
						mDate.remove(position);
						notifyDataSetChanged();
					}else{
						ToastUtils.show(mContext, "删除失败！");
					}
					Logs.d(TAG, "deleteBt OnClick "+b);
				}
				
			});
			
			// 判断了优惠显示还是网友询价活动显示
			if (mDate.get(position).getLocalPrice() == null|| mDate.get(position).getLocalPrice().length() == 0) {
				// A null or empty local price shows the bargain panel in place of the discount
				// panel.
				holder.discountLL.setVisibility(View.GONE);
				holder.bargainLL.setVisibility(View.VISIBLE);
			} else {
				holder.discountLL.setVisibility(View.VISIBLE);
				holder.bargainLL.setVisibility(View.GONE);
			}
			// These checks run in order, and later ones override earlier ones. A car id of 0 hides
			// both panels and the separator and replaces the title with a prompt. The no-network
			// flag then hides the panels whatever the price was.
			if(mDate.get(position).getCarId()==0){//表示目前没有选车型
				holder.discountLL.setVisibility(View.GONE);
				holder.bargainLL.setVisibility(View.GONE);
				holder.titleTV.setText("选择意向车型，有优惠不放过");
				holder.separatorV.setVisibility(View.GONE);
			}
			if(notNetwork){
				holder.discountLL.setVisibility(View.GONE);
				holder.bargainLL.setVisibility(View.GONE);
				holder.separatorV.setVisibility(View.GONE);
			}
			// Forces software rendering for this row.
			convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			// Any exception while binding is only logged, and the row is returned as far as it was
			// filled.
			Logs.e(TAG, e.getMessage());
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the lookups.
	 */
	final class ViewHolder {
		public TextView titleTV, paidFullTV, priceTV, localPrieTV,timeTV,discountBt,bargainBt;
		public LinearLayout discountLL,bargainLL;
		public TextView colseBt;
		public View separatorV;
	}
}
