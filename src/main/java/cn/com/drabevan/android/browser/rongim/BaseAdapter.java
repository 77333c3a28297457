/*
 * Holds a private list of items and answers Android's adapter calls from it, leaving subclasses to
 * create rows in newView and fill them in bindView.
 */
package cn.com.drabevan.android.browser.rongim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类（同融云IMKit的BaseAdapter）：子类用 newView 创建item、bindView 填充数据
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    private final List<T> mList = new ArrayList<T>();

    public BaseAdapter() {
    }

    public void addCollection(Collection<T> collection) {
        if (collection != null) {
            // Adding does not notify the list view; callers call notifyDataSetChanged themselves
            // after changing the data.
            mList.addAll(collection);
        }
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing, so bindView can receive null
        // data.
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are added or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(parent.getContext(), position, parent);
        }
        // bindView runs for new and recycled rows alike, so it must set every view it uses, or a
        // recycled row keeps data from its last item.
        bindView(view, position, getItem(position));
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, int position, T data);
}
