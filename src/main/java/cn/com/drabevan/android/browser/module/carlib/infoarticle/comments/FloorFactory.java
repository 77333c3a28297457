/*
 * Builds comment row views from one layout in two forms: a filled row for a single comment and a
 * collapsed row with no data. Each build call creates a new ViewHolder, which inflates its own
 * copy of the layout on first access and caches each child view it looks up, so rows never share
 * views. The layout holds both a show section and a hide section, and each builder makes exactly
 * one of them visible.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.Comment;
import cn.com.fentara.android.browser.utils.ExtTextUtils;
import cn.com.fentara.android.browser.utils.TimeUtils;

public class FloorFactory {

	public FloorFactory() {

	}

	/**
	 * Returns null when parent or comment is null. The parent supplies only the context, and the
	 * new view is not attached to it. relativeFloor is written as plain text, so 3 becomes "3".
	 */
	public View buildSubShowFloor(Comment comment, int relativeFloor, ViewGroup parent) {
		if (parent == null || comment == null)
			return null;
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = new ViewHolder(inflater);
		View view = holder.getView();
		TextView userNameText = holder.getUserNameText();
		TextView floorText = holder.getFloorText();
		TextView relativeFloorText = holder.getRelativeFloorText();
		TextView createTimeText = holder.getCreateTimeText();
		// The time view is hidden here even though its text is still filled in below.
		createTimeText.setVisibility(View.GONE);
		TextView commentText = holder.getCommentText();

		setText(comment.getName(), userNameText);
		// The comment's floor number gets a suffix character, so floor 12 shows as 12 followed by
		// that character.
		setText(comment.getFloor() + "楼", floorText);
		// Content is treated as HTML and parsed into styled text before it is set.
		setText(ExtTextUtils.parseHtmlText(comment.getContent()), commentText);
		setText("" + relativeFloor, relativeFloorText);
		setText(TimeUtils.formatDisplayTime(comment.getTime(), "yyyy-MM-dd HH:mm:ss"), createTimeText);

		LinearLayout hide = holder.getHideFloorView();
		LinearLayout show = holder.getShowFloorView();
		hide.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Returns only the collapsed row, with no comment data; a null parent gives null.
	 */
	public View buildSubHideFloor(ViewGroup parent) {
		if (parent == null)
			return null;

		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = new ViewHolder(inflater);
		View view = holder.getView();

		LinearLayout hide = holder.getHideFloorView();
		LinearLayout show = holder.getShowFloorView();
		hide.setVisibility(View.VISIBLE);
		show.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Finds the content text view inside a row built by this factory, or returns null for a null
	 * view.
	 */
	public TextView getContentTextView(View view) {
		if (view != null)
			return (TextView) view.findViewById(R.id.comments_item_sub_tv_content);
		return null;
	}

	/**
	 * Null text or a null view leaves the view untouched, keeping whatever the layout set.
	 */
	private void setText(CharSequence text, TextView view) {
		if (view != null && text != null)
			view.setText(text.toString().replace("\\s*", ""));
	}

	class ViewHolder {

		LayoutInflater inflater;

		private View view;
		private LinearLayout showFloorView;
		private LinearLayout hideFloorView;
		private TextView userNameText;
		private TextView floorText;
		private TextView relativeFloorText;
		private TextView commentText;
		private TextView createTimeText;

		ViewHolder(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Inflated once with a null root, so the caller must add the returned view to a container
		 * itself.
		 */
		public View getView() {
			if (view == null) {
				view = inflater.inflate(R.layout.comments_child_item_sub_layout, null);
			}
			return view;
		}

		public LinearLayout getShowFloorView() {
			if (showFloorView == null) {
				showFloorView = (LinearLayout) getView().findViewById(R.id.comments_item_sub_show_floor);
			}
			return showFloorView;
		}

		public LinearLayout getHideFloorView() {
			if (hideFloorView == null) {
				hideFloorView = (LinearLayout) getView().findViewById(R.id.comments_item_sub_hide_floor);
			}
			return hideFloorView;
		}

		public TextView getUserNameText() {
			if (userNameText == null) {
				userNameText = (TextView) getView().findViewById(R.id.comments_item_sub_tv_username);
			}
			return userNameText;
		}

		public TextView getFloorText() {
			if (floorText == null) {
				floorText = (TextView) getView().findViewById(R.id.comments_item_sub_tv_floor);
			}
			return floorText;
		}

		public TextView getRelativeFloorText() {
			if (relativeFloorText == null) {
				relativeFloorText = (TextView) getView().findViewById(R.id.comments_item_sub_tv_relative_floor);
			}
			return relativeFloorText;
		}

		public TextView getCommentText() {
			if (commentText == null) {
				commentText = (TextView) getView().findViewById(R.id.comments_item_sub_tv_content);
			}
			return commentText;
		}

		public TextView getCreateTimeText() {
			if (createTimeText == null) {
				createTimeText = (TextView) getView().findViewById(R.id.comments_item_sub_tv_time);
			}
			return createTimeText;
		}

	}
}
