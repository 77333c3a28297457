/*
 * Vertical LinearLayout that draws the earlier comments of a CommentsSubData thread as stacked
 * floors made by a FloorFactory. setFloorFactory must be called before setSubData, because
 * setSubData builds floors through it at once. Two to four comments show all but the last; five or
 * more show floors 1 and 2, an expand view, and the second-to-last comment until expand is tapped.
 * reLayoutChildren insets earlier floors more deeply, and dispatchDraw paints a background behind
 * each child. Floor taps go out through OnFloorViewClickListener.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.drabevan.android.browser.bean.CommentsSubData;

import java.util.List;

public class CommentsFloorView extends LinearLayout {
	
	private static final String TAG = "CommentsFloorView";
	private Drawable drawer;
	/**
	 * Holds 3dp in whole pixels, the inset step per floor; the cast truncates, so a density of 1.5
	 * gives 4.
	 */
	private int density;
	private FloorFactory floorFactory;
	private CommentsSubData subData;
	private View hideView;
	private OnFloorViewClickListener onFloorViewClickListener;
	
	public CommentsFloorView(Context context) {
		super(context);
		initViewWithContext(context);
	}

	public CommentsFloorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewWithContext(context);
	}

	private void initViewWithContext(Context context) {
		setOrientation(VERTICAL);
		
		density = (int) (3 * context.getResources().getDisplayMetrics().density);
	}

	public FloorFactory getFloorFactory() {
		return floorFactory;
	}

	public void setFloorFactory(FloorFactory floorFactory) {
		this.floorFactory = floorFactory;
	}

	public void setSubData(CommentsSubData subData) {
		this.subData = subData;
		initFloors();
	}

	public Drawable getDrawer() {
		return drawer;
	}

	public void setDrawer(Drawable drawer) {
		this.drawer = drawer;
	}

	/**
	 * reletive is the 1-based floor number passed to the factory.
	 */
	private View buildShowView(Comment reply, int reletive) {
		return floorFactory.buildSubShowFloor(reply, reletive, this);
	}
	
	private void initFloors(){
		// With fewer than two comments nothing is rebuilt, and any existing children stay.
		if (subData != null && subData.getCommentsSize() >= 2){
			removeAllViews();
			final List<Comment> comments = subData.getComments();
			
			// Example: 4 comments build floors 1 to 3 from indices 0 to 2; index 3 is left for the
			// adapter's main row.
			if (subData.getCommentsSize() < 5){
				for (int i = 0; i < comments.size() - 1; i++) {
					Comment reply = comments.get(i);
					View view = buildShowView(reply, i + 1);
					FloorClick viewClick = new FloorClick(reply, view);
					setViewClick(view, viewClick);
					addView(view);
				}
			} else {
				// Collapsed: first two floors, an expand view, then the floor before the last comment
				final View show1 = buildShowView(comments.get(0), 1);
				addView(show1);
				final View show2 = buildShowView(comments.get(1), 2);
				addView(show2);
				
				// The expand view is built once and reused on later binds. It is removed from any
				// old parent first, because adding a view that already has a parent throws.
				if (hideView == null)
					hideView = floorFactory.buildSubHideFloor(this);
				ViewGroup parent = (ViewGroup) hideView.getParent();
				if (parent != null)
					parent.removeView(hideView);
				addView(hideView);
				hideView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The rebuild uses the comments list captured when these floors were
						// built.
						subData.setExpand(true);
						removeAllViews();
						for (int i = 0; i < comments.size() - 1; i++) {
							Comment reply = comments.get(i);
							View view = buildShowView(reply, (i + 1));
							FloorClick viewClick = new FloorClick(reply, view);
							setViewClick(view, viewClick);
							addView(view);
						}
						reLayoutChildren();
						if (onFloorViewClickListener != null)
							onFloorViewClickListener.onExpand();
					}
				});
				
				// Example: 7 comments give floors 1 and 2 from indices 0 and 1, then floor 6 from
				// index 5; indices 2 to 4 stay behind the expand view.
				final View show3 = buildShowView(comments.get(comments.size() - 2), comments.size() - 1);
				addView(show3);
				FloorClick showClick1 = new FloorClick(comments.get(0), show1);
				FloorClick showClick2 = new FloorClick(comments.get(1), show2);
				FloorClick showClick3 = new FloorClick(comments.get(comments.size() - 2), show3);
				setViewClick(show1, showClick1);
				setViewClick(show2, showClick2);
				setViewClick(show3, showClick3);
			}
			reLayoutChildren();
		}
	}
	
	@Override
	public void addView(View child) {
		// Null views from the factory are skipped, so child counts reflect only the floors
		// actually added.
		if (child != null)
			super.addView(child);
	}
	
	private void setViewClick(View view, FloorClick click){
		if (view != null)
			view.setOnClickListener(click);
	}

	/**
	 * Example with 3 children and a step of 6: side margins are 18, 12 and 6; top margins are 18,
	 * 6 and 0. A single child gets side margins of one step and a top margin of 0.
	 */
	public void reLayoutChildren() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			int margin = (int) ((count - i) * density);
			layout.leftMargin = margin;
			layout.rightMargin = margin;
			layout.bottomMargin = 0;
			if (i == (count - 1))
				layout.topMargin = 0;
				
			else if (i == 0)
				layout.topMargin = count * density;
			else
				layout.topMargin = density;
			view.setLayoutParams(layout);
		}
	}

	/**
	 * The background drawable loads on the first draw unless setDrawer supplied one. It is drawn
	 * once per child, from last to first, sized from the child's edges, and the children are then
	 * drawn over it.
	 */
	protected void dispatchDraw(Canvas canvas) {
		int i = getChildCount();
		if (drawer == null) 
			drawer = getResources().getDrawable(R.drawable.comments_item_reply_bg);
		if (i > 0) {
			for (int j = i - 1; j >= 0; j--) {
				View view = getChildAt(j);
				if (view != null){
					drawer.setBounds(view.getLeft(), view.getLeft(),
							view.getRight(), view.getBottom());
					drawer.draw(canvas);
				}
			}
		}
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no children the view measures 0×0 and takes no space.
		if (getChildCount() <= 0)
			setMeasuredDimension(0, 0);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public OnFloorViewClickListener getOnFloorViewClickListener() {
		return onFloorViewClickListener;
	}

	public void setOnFloorViewClickListener(OnFloorViewClickListener onFloorViewClickListener) {
		this.onFloorViewClickListener = onFloorViewClickListener;
	}

	public interface OnFloorViewClickListener {
		public void onClick(Comment reply, View view);
		public void onExpand();
	}
	
	/**
	 * Pairs a reply with its floor view. The listener is read at tap time, so one set after the
	 * floors were built still receives taps.
	 */
	class FloorClick implements OnClickListener{
		private Comment reply;
		private View view;
		
		FloorClick(Comment reply, View view){
			this.reply = reply;
			this.view = view;
		}
		
		public void onClick(View v) {
			if (onFloorViewClickListener != null)
				onFloorViewClickListener.onClick(reply, view);
		}
		
	}

}
