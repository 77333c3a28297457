/*
 * Adapter that turns a flat list of SelectionItem into two kinds of rows. SECTION rows carry a
 * String header and are pinned by PinnedHeaderListView. ITEM rows carry a CommentsSubData thread
 * whose last comment fills the row's texts; earlier comments go to an embedded CommentsFloorView.
 * Holders inflate their layout once and cache child views, and are kept as the row view's tag for
 * recycling. Taps leave through Listener: the support button calls onClickSupportButton, and row
 * or floor taps call onShouldShowWindow with the view to anchor on.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.drabevan.android.browser.bean.CommentsSubData;
import cn.com.drabevan.android.browser.widget.PinnedHeaderListView;
import cn.com.fentara.android.browser.utils.TimeUtils;

import java.util.List;

public class CommentsAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedSectionListAdapter {

	/**
	 * One FloorFactory is shared by the floor views of all rows.
	 */
	private FloorFactory floorFactory = new FloorFactory();
	/**
	 * The list is kept by reference, so later changes to it appear once the list view refreshes.
	 */
	private List<SelectionItem> selectionItems;
	private Context context;
	private Listener listener;

	public CommentsAdapter(List<SelectionItem> selectionItems, Context context) {
		this.selectionItems = selectionItems;
		this.context = context;
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public int getViewTypeCount() {
		// The value 2 must cover every SelectionItem.type, because getItemViewType returns the
		// type unchanged; ITEM is 0 and SECTION is 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		SelectionItem selectionItem = getItem(position);
		return selectionItem.type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == SelectionItem.SECTION;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is never reached on it.
		return selectionItems == null ? 0 : selectionItems.size();
	}

	@Override
	public SelectionItem getItem(int position) {
		return selectionItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectionItem selectionItem = getItem(position);
		if (selectionItem != null)
			return selectionItem.type == SelectionItem.SECTION ? setGroupWithItem(
					selectionItem, convertView) : setChildWithItem(selectionItem,
					convertView);
		return null;
	}

	private View setChildWithItem(SelectionItem selectionItem,
			View convertView) {
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			// Recycling by tag works because the list view only passes back convert views of the
			// same view type, so the cast matches.
			holder = (ChildHolder) convertView.getTag();
		}
		final CommentsFloorView floorView = holder.getFloorView();
		final View finalConvertView = convertView;
		final CommentsSubData subData = (CommentsSubData) selectionItem.item;
		if (subData != null && subData.getCommentsSize() > 0){
			// Example: a thread of 3 comments shows indices 0 and 1 as floors, and index 2 fills
			// this row; a thread of 1 comment hides the floor view.
			if (subData.getCommentsSize() > 1) {
				floorView.setVisibility(View.VISIBLE);
				floorView.setFloorFactory(floorFactory);
				floorView.setSubData(subData);
			}else 
				floorView.setVisibility(View.GONE);
			final List<Comment> comments = subData.getComments();
			final Comment comment = comments.get(comments.size() - 1);
			setText(comment.getContent(),holder.getContent());
			setText(comment.getFloor() + "楼", holder.getFloor());
			setText(comment.getName(), holder.getUserName());
			setText(TimeUtils.formatDisplayTime(comment.getTime(), "yyyy-MM-dd HH:mm:ss"), holder.getTime());
			// The support count comes from the thread, not from the single comment.
			setText(subData.getSupport() + "", holder.getDing());
			
			holder.getDingButton().setClickable(true);
			holder.getDingButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null)
						listener.onClickSupportButton(comment, subData);
				}
			});

			// The final copy lets the click listener below reach this row's holder.
			final ChildHolder holder1 = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Threads with floors anchor the window on the content text view;
					// single-comment threads anchor on the whole row.
					if (subData.getCommentsSize() > 1){
						View parent=holder1.getContent();
						showWindow(parent, comment, subData);
					}else 
						showWindow(finalConvertView, comment, subData);
				}
			});
		}
		
		// This listener is set on every bind, even when the floor view is hidden. Floor taps pass
		// null as subData.
		floorView.setOnFloorViewClickListener(new CommentsFloorView.OnFloorViewClickListener() {
					public void onClick(Comment reply, View view) {
						showWindow(view, reply, null);
					}

					@Override
					public void onExpand() {}
				});

		return finalConvertView;
	}

	private View setGroupWithItem(SelectionItem selectionItem,
			View convertView) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// A section row's item is its header text; a null header keeps whatever text a recycled
		// view already had.
		String type = (String) selectionItem.item;
		if (type != null)
			holder.getType().setText(type);
		return convertView;
	}

	/**
	 * Without a listener, taps do nothing.
	 */
	private void showWindow(View parent, Comment comment, CommentsSubData subData) {
		if (listener != null)
			listener.onShouldShowWindow(parent, comment, subData);
	}
	
	public interface Listener {
		public void onShouldShowWindow(View parent, Comment comment, CommentsSubData subData);
		public void onClickSupportButton(Comment comment, CommentsSubData subData);
	}
	
	/**
	 * A row entry: type picks ITEM or SECTION, and item holds a CommentsSubData for ITEM or a
	 * String for SECTION.
	 */
	public static class SelectionItem {

		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public final int type;
		public final Object item;

		public SelectionItem(int type, Object item) {
			this.type = type;
			this.item = item;
		}

	}
	
	class GroupHolder {
		private View view;
		private TextView type;

		public View getView() {
			if (view == null)
				view = LayoutInflater.from(context).inflate(
						R.layout.comments_item_group_layout, null);
			return view;
		}

		public TextView getType() {
			if (type == null)
				type = (TextView) getView().findViewById(R.id.comments_item_tv_type);
			return type;
		}

	}
	
	class ChildHolder {
		private View view;
		private CommentsFloorView floorView;
		private TextView userName;
		private TextView content;
		private TextView time;
		private TextView ding;
		private TextView floor;
		private Button dingButton;

		/**
		 * Each getter works the same way: the layout is inflated on the first call, and each child
		 * is looked up once and then cached.
		 */
		public View getView() {
			if (view == null)
				view = LayoutInflater.from(context).inflate(
						R.layout.comments_child_item, null);
			return view;
		}

		public CommentsFloorView getFloorView() {
			if (floorView == null)
				floorView = (CommentsFloorView) getView().findViewById(
						R.id.comments_item_floor_view);
			return floorView;
		}

		public TextView getUserName() {
			if (userName == null)
				userName = (TextView) getView().findViewById(R.id.comments_item_tv_username);
			return userName;
		}

		public TextView getContent() {
			if (content == null)
				content = (TextView) getView().findViewById(R.id.comments_item_tv_content);
			return content;
		}

		public TextView getTime() {
			if (time == null)
				time = (TextView) getView().findViewById(R.id.comments_item_tv_date);
			return time;
		}

		public TextView getDing() {
			if (ding == null)
				ding = (TextView) getView().findViewById(
						R.id.comments_item_tv_ding_count);
			return ding;
		}
		
		public TextView getFloor() {
			if (floor == null)
				floor = (TextView) getView().findViewById(R.id.comments_item_tv_floor);
			return floor;
		}

		public Button getDingButton() {
			if (dingButton == null)
				dingButton = (Button) getView().findViewById(R.id.comments_item_btn_ding);
			return dingButton;
		}

	}
	
	/**
	 * Null text or a missing view is skipped, so the view keeps its current text.
	 */
	private void setText(CharSequence text, TextView view){
		if (view != null && text != null)
			view.setText(text.toString().replace("\\s*", ""));
	}

}
