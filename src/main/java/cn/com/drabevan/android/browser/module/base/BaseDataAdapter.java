/*
 * Generic list adapter base that keeps its items in its own ArrayList and leaves getView to
 * subclasses. Every constructor chains to the Context one, which creates the list and inflater, so
 * mDatas is never null after construction. The ListView or GridView is only stored for subclasses.
 * None of the mutators call notifyDataSetChanged, so callers must do that after changing data.
 */
package cn.com.drabevan.android.browser.module.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataAdapter<T> extends BaseAdapter {
    /** 日志标签  */
    private static final String TAG = BaseDataAdapter.class.getSimpleName();
    /** 适配器绑定的数据列表  */
    private List<T> mDatas = null;
    /** 绑定的ListView  */
    protected ListView mListView = null;
    /** 绑定的GridView  */
    protected GridView mGridView = null;
    /** 绑定布局加载器  */
    protected LayoutInflater mInflater = null;
    /** 绑定UI的上下文  */
    public Context mContext = null;

    public BaseDataAdapter(Context mCtx) {
        super();
        this.mContext = mCtx;
        init();
    }

    public BaseDataAdapter(Context mCtx, ListView listView) {
        this(mCtx);
        this.mListView = listView;
    }

    public BaseDataAdapter(Context mCtx, GridView gridView) {
        this(mCtx);
        this.mGridView = gridView;
    }

    /**
     * The given list's elements are copied into the adapter's own list; a null list leaves it
     * empty.
     */
    public BaseDataAdapter(Context mCtx, List<T> mDatas) {
        this(mCtx);
        if (mDatas != null) {
            clearData();
            addAll(mDatas);
        }
    }

    public BaseDataAdapter(Context mCtx, List<T> mDatas, ListView listView) {
        this(mCtx, mDatas);
        this.mListView = listView;
    }

    public BaseDataAdapter(Context mCtx, List<T> mDatas, GridView gridView) {
        this(mCtx, mDatas);
        this.mGridView = gridView;
    }

    private void init() {
        mDatas = new ArrayList<T>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return this.mDatas != null ? this.mDatas.size() : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Positions at or past the end return null instead of throwing.
        return mDatas != null ? pos < mDatas.size() ? mDatas.get(pos) : null : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void resetData(List<T> mDatas) {
        clearData();
        addAll(mDatas);
    }

    public void addData(T mData) {
        mDatas.add(mData);
    }

    public void addData(int pos, T mData) {
        mDatas.add(pos, mData);
    }

    public void clearData() {
        mDatas.clear();
    }

    /**
     * Replaces rather than appends: current items are cleared first. A null list is ignored and
     * leaves the data as it is, so resetData(null) just empties the adapter.
     */
    public void addAll(List<T> mList) {
        if (mList != null && this.mDatas != null) {
            mDatas.clear();
            mDatas.addAll(mList);
        }
    }

    public T getData(int pos) {
        return pos < this.mDatas.size() ? mDatas.get(pos) : null;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void remove(T t) {
        mDatas.remove(t);
    }

    public void removes(int pos) {
        mDatas.remove(pos);
    }

    /**
     * Matches by equals(): replaces the first equal item in place, otherwise appends. Example:
     * with [a, b], updating with an item equal to b keeps the size at 2, while updating with a new
     * c gives [a, b, c]. Null is ignored.
     */
    public void update(T t) {
        if (t != null) {
            int pos = mDatas.indexOf(t);
            if (pos == -1) {
                mDatas.add(t);
            } else {
                mDatas.set(pos, t);
            }
        }
    }

}
