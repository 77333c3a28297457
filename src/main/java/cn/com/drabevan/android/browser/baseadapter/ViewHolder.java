/*
 * Caches the child views of one inflated list item so each id is looked up at most once. get
 * inflates a new layout and tags its root with the new holder when no recycled view is given.
 * Otherwise it returns the holder stored in the recycled view's tag.
 */
package cn.com.drabevan.android.browser.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder：缓存item布局中的控件，配合CommonAdapter使用
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象：convertView为空时新建，否则复用其tag
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled convertView must have been created by this class. Otherwise its tag is not a
		// ViewHolder and the cast fails.
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getmConvertview() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取控件，没有则加入缓存
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// If an id is not found, null is cached. Because null is treated as a miss, later calls
		// simply retry findViewById.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}
}
