/*
 * Adapts a caller-supplied list to an Android adapter view. For each row, getView asks
 * ViewHolder.get for a holder built from the context, the recycled view, the parent, the current
 * layout id and the position. It passes that holder and the row's item to the subclass's convert,
 * then returns the holder's view. The list is kept by reference, and every mutator edits it in
 * place. None of these methods calls notifyDataSetChanged, so after a change the caller must
 * notify the view.
 */
package cn.com.drabevan.android.browser.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter
{
	public abstract void convert(ViewHolder viewHolder, T item);

	public void setmItemLayoutId(int mItemLayoutId) {
		this.mItemLayoutId = mItemLayoutId;
	}

	public int getmItemLayoutId() {
		return mItemLayoutId;
	}

	public void addData(T item) {
		mDadas.add(item);
	}

	public void addData(int location, T item) {
		mDadas.add(location, item);
	}

	public void clearData() {
		mDadas.clear();
	}

	public void addAll(List<T> items) {
		if (items != null)
			mDadas.addAll(items);
	}

	/**
	 * An index at or past the end returns null instead of throwing. A negative index still reaches
	 * List.get and throws.
	 */
	public T getData(int loaction) {
		if (loaction < mDadas.size()) {
			return mDadas.get(loaction);
		} else {
			return null;
		}
	}

	public List<T> getDatas() {
		return mDadas;
	}

	public void remove(T object) {
		mDadas.remove(object);
	}

	public void removes(int location) {
		mDadas.remove(location);
	}

	/**
	 * Matches by equals through indexOf. The first equal element is replaced; if there is none,
	 * the object is appended. A null argument changes nothing.
	 */
	public void update(T object) {
		if (object != null) {
			int index = mDadas.indexOf(object);
			if (index == -1) {
				mDadas.add(object);
			} else {
				mDadas.set(index, object);
			}
		}

	}

	/**
	 * Stores the list reference itself, so later edits by the caller show up in getCount and
	 * getItem.
	 */
	public CommonAdapter(Context context, List<T> mDadas, int itemLayoutId) {
		super();
		this.context = context;
		this.mDadas = mDadas;
		this.mItemLayoutId = itemLayoutId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public T getItem(int position) {
		return mDadas.get(position);
	}

	@Override
	public int getCount() {
		return mDadas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = getViewHolder(position, convertView, parent);
		convert(viewHolder, getItem(position));
		return viewHolder.getmConvertview();
	}

	private ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, mItemLayoutId,
				position);
	}

	protected int mItemLayoutId;
	protected List<T> mDadas;
	protected Context context;
	protected LayoutInflater inflater;
}
