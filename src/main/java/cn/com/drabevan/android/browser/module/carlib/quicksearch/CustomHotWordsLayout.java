package cn.com.drabevan.android.browser.module.carlib.quicksearch;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.util.List;

public class CustomHotWordsLayout extends RelativeLayout {

	private static final String TAG = CustomHotWordsLayout.class.getSimpleName();
	private int Width;
	/*添加至程序的 子控件列表*/
	private List<String> list;
	/**横向或纵向间距*/
	public int dividerLandscape = 20,dividerPortrait = 20;
	
	private OnItemClickListener onItemClickListener;
	private Context context;

	public CustomHotWordsLayout(Context context) {
		super(context);
		initData(context);
	}
	
	public CustomHotWordsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}
	
	public CustomHotWordsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}
	
	private void initData(Context context){
		this.context = context;
	}

	/**
	 * 相关处理,实现动态排列
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Width = CustomHotWordsLayout.this.getWidth() - getPaddingLeft() - getPaddingRight();
			int tempWidth = 0;  //相对margin
			int tempHeight = 0;
			TextView firstTv = (TextView)getChildAt(0);
			firstTv.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				if(i > 0){
					TextView tv = (TextView)getChildAt(i-1);
					final TextView childTv = (TextView)getChildAt(i);
					if (tv == null || childTv == null) {continue;}
					LayoutParams lp = (LayoutParams) childTv.getLayoutParams();
					tempWidth += tv.getWidth() + dividerLandscape;  //叠加前面wrap内容宽度,形成一个动态的横线
	                if((tempWidth + childTv.getWidth()) > Width){  //叠加后的和与父容器宽度比较,判断是否超出显示区域
	                	tempWidth = 0;   //超出则换行,左边距置为0
	                	tempHeight += DisplayUtils.dip2px(context, 10);
	                	tempHeight += childTv.getHeight() + dividerPortrait;
	            	}
	                lp.leftMargin = tempWidth;
					lp.topMargin = tempHeight;
					
	                childTv.setVisibility(View.VISIBLE);
					childTv.requestLayout();
				}
			}
		}
	};
	
	/**
	 * 更新UI
	 */
	public void refreshUI(List<String> list) {
        this.list = list;
        if(list != null){
		for (int i = 0; i < list.size(); i++) {
			final int pos = i;
			final String s = list.get(i);
			TextView tv = new TextView(context);
			tv.setId(i);  //重要属性
			tv.setText(s);
			tv.setTextSize(16);
			tv.setBackgroundColor(Color.WHITE);
			int padd = DisplayUtils.dip2px(context, 7);
			tv.setPadding(padd, padd, padd, padd);
			tv.setVisibility(View.INVISIBLE);  //加载中,标记为若有若无,在handler中处理相关显性
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.OnItemClick(pos, s);
				}
			});
			addView(tv);
		}
        handler.postDelayed(new Runnable() {  //延迟排列,等待子控件完成测量
                 @Override
                public void run() {
                        handler.sendEmptyMessage(0);
                }
         }, 10);
       }
	}
	
	//获取横向间距
	public int getDividerLandscape() {
		return dividerLandscape;
	}

	//设置横向间距
	public void setDividerLandscape(int divider) {
		this.dividerLandscape = divider;
	}
	
	//获取纵向间距
	public int getDividerPortrait() {
		return dividerPortrait;
	}

	//设置纵向间距
	public void setDividerPortrait(int dividerPortrait) {
		this.dividerPortrait = dividerPortrait;
	}
	
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnItemClickListener {
		public void OnItemClick(int position, String searchKey);
	}
}
