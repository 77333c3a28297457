/*
 * Flattens an ordered map of section titles to items into one list for a pinned-header list view.
 * handlerData builds three parallel structures: datas holds every item, sections holds the titles
 * of non-empty groups, and positions holds the index in datas where each section starts. Section
 * lookups scan positions. The pinned-header callbacks subtract headerCount from the list position
 * first, so header views do not shift the sections. The adapter is also a scroll listener and
 * passes scroll events to an optional callback only while the list is moving.
 */
package cn.com.drabevan.android.browser.module.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.com.drabevan.android.browser.widget.sectionlist.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组（A/B/C…）列表的适配器，配合PinnedHeaderListView使用：当前分组的标题固定在列表顶部
 */
public abstract class BasePinnedHeaderAdapter<T> extends BaseAdapter implements SectionIndexer,
        AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /** 所有分组的数据，按分组顺序排列 */
    protected List<T> datas;
    /** 分组标题 */
    protected List<String> sections;
    /** 每个分组第一项的位置 */
    private List<Integer> positions;

    /** 列表HeaderView的个数：PinnedHeaderListView给出的位置含HeaderView */
    private int headerCount;

    private ScrollListViewListener scrollListViewListener;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * handlerData runs in the constructor, so the three lists are never null afterwards; a null
     * map gives an empty adapter.
     */
    public BasePinnedHeaderAdapter(Context context, LinkedHashMap<String, List<T>> map) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        handlerData(map);
    }

    /**
     * 由分组数据重建列表数据、分组标题和分组位置
     */
    public void handlerData(LinkedHashMap<String, List<T>> map) {
        // New lists on every call, so calling again replaces all earlier data instead of adding to
        // it; the list still needs notifyDataSetChanged to redraw.
        datas = new ArrayList<T>();
        sections = new ArrayList<String>();
        positions = new ArrayList<Integer>();
        if (map == null) {
            return;
        }
        for (Map.Entry<String, List<T>> entry : map.entrySet()) {
            List<T> list = entry.getValue();
            // Null or empty groups are skipped, so they get no title and positions stays strictly
            // increasing.
            if (list == null || list.isEmpty()) {
                continue;
            }
            sections.add(entry.getKey());
            // The start index is recorded before the items are added: group A with 2 items and
            // group B with 3 give positions [0, 2] and 5 items in datas.
            positions.add(datas.size());
            datas.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        if (datas == null || position < 0 || position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getListView(position, convertView, parent);
    }

    /** 列表项 */
    protected abstract View getListView(int position, View convertView, ViewGroup parent);

    /** 设置分组标题的内容 */
    protected abstract void setHeaderContent(View header, String text);

    /**
     * 列表有HeaderView时设置其个数
     */
    public void setHeaderCout(int headerCount) {
        // This must match the number of header views on the list, or pinned titles are off by the
        // difference.
        this.headerCount = headerCount;
    }

    /**
     * 某一项所在分组的标题
     */
    public String getSection(int position) {
        int section = getSectionForPosition(position);
        // -1 means no section (a negative position or no data) and becomes null.
        return section < 0 ? null : sections.get(section);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // An out-of-range section gives -1, which getPinnedHeaderState reads as there being no
        // next section.
        if (section < 0 || section >= positions.size()) {
            return -1;
        }
        return positions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || positions.isEmpty()) {
            return -1;
        }
        // A linear scan for the last section that starts at or before position: with positions [0,
        // 2], position 3 gives section 1. A position past the end also gets the last section.
        int section = 0;
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i) <= position) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }

    @Override
    public int getPinnedHeaderState(int listPosition) {
        // Turns the list position into an adapter position by dropping the list's header views.
        int position = listPosition - headerCount;
        if (position < 0 || getCount() == 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        // The header is pushed up on the last item of a section so that the next title can slide
        // it out: with positions [0, 2], item 1 is pushed up. The last section has no next start,
        // so it stays visible.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int listPosition, int alpha) {
        // alpha is not used here; only the title text is set. A position before the data gives -1
        // and leaves the header as it was.
        int section = getSectionForPosition(listPosition - headerCount);
        if (section >= 0 && section < sections.size()) {
            setHeaderContent(header, sections.get(section));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Events pass through only while the list is moving, so onScroll calls made while idle
        // (for example after a data change) do not reach the listener.
        if (scrollListViewListener != null && scrollState != SCROLL_STATE_IDLE) {
            scrollListViewListener.onScroll();
        }
    }

    public void setScrollListViewListener(ScrollListViewListener scrollListViewListener) {
        this.scrollListViewListener = scrollListViewListener;
    }

    public interface ScrollListViewListener {
        void onScroll();
    }
}
