/*
 * Lays out tappable text items in rows that wrap at the available width, one item per entry of a
 * map from number to a one-entry map of label to checked flag. addView keeps that map and inflates
 * each item, styled by its flag, while taps go to a ValidityClickListener, with lastKey holding
 * the one selected position. The map changes only through setValidityChecked, reached directly or
 * via changeChildBackGround. onMeasure sizes the rows and onLayout regroups and places the
 * children.
 */
package cn.com.drabevan.android.browser.widget.helpcar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ValidityFlowLayout  extends RelativeLayout {

	private final String TAG="ValidityFlowLayout";
	private Context mContext;
	private LayoutInflater inflate;
	private HashMap<Integer,Map<String,Boolean>> sb;	//key:view的mark NO.   <"key","value">
	private boolean isSingle=true;	//是否为单选
	private int widthInHs=10;		//横向间距
	private int heightInHs=10;		//纵向的间距
	private int lastKey=0;		//mark
	private ValidityClickListener listener;		//点击事件的回调接口
	private int layoutItem;			//item
	
	
	
	public interface ValidityClickListener{
		public void setValidity(int position,boolean checked);
	}
	
	/**
	 * Rows of children rebuilt by each onLayout pass, index-aligned with mLineHeight, which holds
	 * each row's recorded height.
	 */
	private List<List<View>> mAllViews = new ArrayList<List<View>>();
	private List<Integer> mLineHeight = new ArrayList<Integer>();

	public ValidityFlowLayout(Context contxt, AttributeSet attrs, int defStyle) {
		super(contxt, attrs, defStyle);
		mContext=contxt;
	}
	
	public ValidityFlowLayout(Context contxt, AttributeSet attrs) {
		super(contxt, attrs);
		mContext=contxt;
	}

	public ValidityFlowLayout(Context contxt) {
		super(contxt);
		mContext=contxt;
	}
	
	public void init(Context context){
		layoutItem=R.layout.helpcar_main_yxq_tv;
	}


	
	/**
	 * Keeps the caller's map object itself, so later setValidityChecked writes show up there too.
	 * i counts the entry's place in iteration order and serves as the item's sb lookup key and as
	 * the position given to the listener.
	 */
	public void addView(HashMap<Integer,Map<String,Boolean>> sb,int layout){
		
		this.sb=sb;
		int i=0;
		for(Iterator<Entry<Integer, Map<String, Boolean>>> iterator = sb.entrySet().iterator(); iterator.hasNext();i++) {  
		    Entry<Integer, Map<String, Boolean>> entry = (Entry<Integer, Map<String, Boolean>>) iterator.next();
		    addView(layout, entry,i);
		} 
	}
	
	/** 增加单个
	 * 
	 * @param layout
	 * @param entry
	 * @param i
	 */
	private void addView(int layout,Entry entry,int i){
		inflate=LayoutInflater.from(mContext);
		addView(inflate,layout,entry,i);
	}

	/** 增加单个
	 * 
	 * @param inflater
	 * @param la
	 * @param entry
	 * @param i
	 */
	private void addView(LayoutInflater inflater,int la,Entry entry, final int i){
		// A null entry adds nothing, and a null inner map adds an item with no text or click
		// handler. Inflating with this as root but unattached gives the item params from
		// generateLayoutParams, which measuring and layout cast to MarginLayoutParams.
		if(null!=entry){
		View view=inflater.inflate(la, this, false);
		TextView tv=(TextView) view.findViewById(R.id.tv_yxq);
		boolean isChecked=false;
		if(entry.getValue()!=null){
			HashMap<String, Boolean> hash=(HashMap<String, Boolean>) entry.getValue();
			Iterator<Entry<String, Boolean>> it = hash.entrySet().iterator();
			// Only the inner map's first entry is used: its key becomes the text and its flag
			// picks the pressed or normal background and text colour.
			if(it.hasNext()) {
				 Entry<String, Boolean> entrys = it.next();
				 tv.setText(entrys.getKey().toString());
				 isChecked=(boolean) entrys.getValue();
				 if(isChecked){
						tv.setBackgroundResource(R.drawable.helpcar_send_valitidy_pressed);
						tv.setTextColor(getContext().getResources().getColor(R.color.white));					}else{
						tv.setBackgroundResource(R.drawable.helpcar_send_valitidy_nomal);
						tv.setTextColor(getContext().getResources().getColor(R.color.send_tv_valitidy_custom_font));
				 }
				 tv.setOnClickListener(new OnClickListener() {
						
						// Only reports through the listener, which must already be set, and
						// changes no flag or styling itself. With lastKey 0 and item 2 unchecked,
						// a tap calls setValidity(0,false), sets lastKey to 2, then calls
						// setValidity(2,true); once item 2's flag is true, tapping it resets
						// lastKey to -1 and calls setValidity(2,false).
						@Override
						public void onClick(View v) {
							HashMap<String,Boolean> stringBooleanHashMap = (HashMap<String,Boolean>) ValidityFlowLayout.this.sb.get(i);
							
							//有且只有一个
							Iterator<Entry<String, Boolean>> it = stringBooleanHashMap.entrySet().iterator();
							Log.e("...", ""+stringBooleanHashMap);
							if(it.hasNext()) {
								 Entry<String, Boolean> entrys = it.next();
								 Object key = entrys.getKey();
								 boolean next=(boolean) entrys.getValue();
								 Log.e("..1111.", "next:"+next);
								 if(key!=null){
									 if(next){
										 if(lastKey==i){
											 lastKey=-1;
										 }
										 listener.setValidity(i, !next);
									 }else{
										 if(lastKey!=-1)
										 listener.setValidity(lastKey, false);
										 lastKey=i;
										 listener.setValidity(i, !next);
										 
									 }
								 }
							}
							
						}
					});
			}
			
		}
		
		addView(view);
		}
	}
	
	/**
	 * Writes the flag into sb, then restyles the child at index key only when it is a
	 * LinearLayout, taking its first child as the TextView; only the background changes, not the
	 * text colour.
	 */
	public void changeChildBackGround(int key,boolean isChecked) {
        //更新选中值
		setValidityChecked(key, isChecked);
		
		int cCount = getChildCount();
		Log.e("cCount",cCount+"");
		View v = getChildAt(key);
		Log.e("key",key+"");
		if (v instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) v;
			final TextView tv = (TextView) ll.getChildAt(0);
			if(isChecked){
				Log.e("key",key+"");
				tv.setBackgroundResource(R.drawable.helpcar_send_valitidy_pressed);
			}else{
				Log.e("keys",key+"");
				tv.setBackgroundResource(R.drawable.helpcar_send_valitidy_nomal);
			}
		}
	}

	/**
	 * RelativeLayout.LayoutParams extend MarginLayoutParams, which lets onMeasure and onLayout
	 * cast each child's params.
	 */
	@Override
	public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return super.generateLayoutParams(attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int lineWidth = 0;
		int lineHeight = 0;
		
		mAllViews.clear();
		mLineHeight.clear();

		int width = getWidth();

		List<View> lineViews = new ArrayList<View>();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		lineWidth = left;
		lineHeight = top;

		int cCount = getChildCount();

		// 遍历所有的孩子
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Wrapping compares against getWidth, and each row starts at the left padding.
			// lineHeight is not reset on a wrap, so each recorded row height is the largest child
			// height seen in all rows so far, starting from the top padding.
			if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) {
				// 换行
				mLineHeight.add(lineHeight);
				// 记录这一行所有的View以及最大高度
				mAllViews.add(lineViews);
				// 重置行的宽
				lineWidth = left;
				// 重置行的views
				lineViews = new ArrayList<View>();
			}
			lineWidth = lineWidth + childWidth + lp.leftMargin + lp.rightMargin;
			lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
					+ lp.bottomMargin);
			lineViews.add(child);
		}
		// 记录最后一行
		mLineHeight.add(lineHeight);
		mAllViews.add(lineViews);

		int heightInH=0;
		
		int ws=0;
		// 设置子View的位置
		for (int i = 0; i < mAllViews.size(); i++) {
			lineViews = mAllViews.get(i);
			lineHeight = mLineHeight.get(i);
			
			Log.i("lineHeight:",""+lineHeight);

			for (int j = 0; j < lineViews.size(); j++) {
				View child = lineViews.get(j);
				// GONE children stay in their row list but are neither placed nor counted in the
				// row's x advance.
				if(child.getVisibility()==View.GONE){
					Log.e("visible","gone");
				
				}else{
				Log.e("visible","visible");
					
				MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();
				// Each row is placed from x 0, at a y equal to the sum of the earlier rows'
				// recorded heights; each child moves x on by its width plus both margins.
				int lc = ws + lp.leftMargin;
				int tc = heightInH + lp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();

				child.layout(lc, tc, rc, bc);

				ws += child.getMeasuredWidth() + lp.rightMargin
						+ lp.leftMargin;
				}
			}
			ws = 0;
			heightInH += lineHeight ;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		Log.e(TAG, widthSize+","+ heightSize);
		int width = 0;
		int height = 0;

		int lineWidth = 0;
		int lineHeight = 0;

		int cCount = getChildCount();

		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();

			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			childWidth=Math.max(childWidth, this.getSuggestedMinimumWidth());	//at least:wrap_content
			int childHeight = child.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;
			
			childHeight=Math.max(childHeight, this.getSuggestedMinimumHeight());
			// Child sizes include margins and are at least the suggested minimum. Example:
			// widthSize 300 and three children 120 wide. The first two make a 240 line, the third
			// wraps and sets width to 240 while adding row one's height, and as the last child it
			// also adds its own row's height.
			if (lineWidth + childWidth > widthSize) {
				width = Math.max(lineWidth, childWidth);
				lineWidth = childWidth;
				height += lineHeight;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			if (i == cCount - 1) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
			}
		}
		// Unless the spec is EXACTLY, content size plus 20 is used, so the 300 example measures
		// 260 wide under wrap_content, and with no children both sides become 20.
		if(widthMode!=MeasureSpec.EXACTLY){		//自适应大小
			widthSize=width+20;
		}
		
		if(heightMode!=MeasureSpec.EXACTLY){
			heightSize=height+20;
		}

		setMeasuredDimension(widthSize, heightSize);

	}
	/**
	 * Needs addView to have stored sb and key to be present. Overwrites in place the flag of the
	 * inner map's first entry; an empty inner map is left unchanged.
	 */
	public void setValidityChecked(int key,boolean value){
		HashMap<String, Boolean> hash=(HashMap<String, Boolean>) sb.get(key);
		Iterator<Entry<String, Boolean>> it = hash.entrySet().iterator();
		Log.e("...", ""+hash);
		if(it.hasNext()) {
			Log.e("...", "next");
			 Entry<String, Boolean> entrys = it.next();
				 
				 Log.e("...", "checked："+value);
				hash.put(entrys.getKey().toString(), value);
		}
		
	}
	
	public void setValidityClickListener(ValidityClickListener listener){
		this.listener=listener;
	}
}
