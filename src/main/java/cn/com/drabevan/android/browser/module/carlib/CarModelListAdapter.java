/*
 * List adapter for car models grouped under section headers, built on BasePinnedHeaderAdapter from
 * a map of section name to items. getListView recycles rows through a ViewHolder and fills each
 * row's title from a CarModel.CarModelItem. It shows the inline header and divider only on the
 * first row of each section. setHeaderContent puts a section name into the separate pinned header
 * view.
 */
package cn.com.drabevan.android.browser.module.carlib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.bean.CarModel;
import cn.com.drabevan.android.browser.module.base.BasePinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CarModelListAdapter<T> extends BasePinnedHeaderAdapter<T> {

    public CarModelListAdapter(Context context, LinkedHashMap<String, List<T>> mMap) {
        super(context, mMap);
    }

    /**
     * Replaces the datas list the rows are drawn from; nothing here refreshes the list, so callers
     * must refresh it themselves.
     */
    public void setBrandList(ArrayList<T> list) {
        this.datas = list;
    }

    @Override
    protected View getListView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder stored in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.car_model_item, null);
            viewHolder.header = (TextView) view.findViewById(R.id.pinnedheaderlistview_header);
            viewHolder.carModeltitle = (TextView) view.findViewById(R.id.carmode_title);
            viewHolder.pinnedheaderDivider = view.findViewById(R.id.pinnedheader_divider);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (datas != null) {
            int section = getSectionForPosition(position);
            // Items are cast to CarModel.CarModelItem whatever T is, so data of any other type
            // throws ClassCastException.
            CarModel.CarModelItem modelItem = (CarModel.CarModelItem) getItem(position);

            if (modelItem != null) {
                // Only the row where its section begins shows the header: if a section starts at
                // position 3, row 3 shows its name and divider while rows 4 onward hide them.
                if (getPositionForSection(section) == position && !datas.isEmpty()) {
                    viewHolder.header.setVisibility(View.VISIBLE);
                    viewHolder.header.setText(sections.get(section));
                    viewHolder.pinnedheaderDivider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.header.setVisibility(View.GONE);
                    viewHolder.pinnedheaderDivider.setVisibility(View.GONE);
                }
                String title = modelItem.getTitle();
                // A null title leaves whatever text the recycled row last showed.
                if (title != null) {
                    viewHolder.carModeltitle.setText(title);
                }
            }
        }
        return view;
    }

    class ViewHolder {
        private TextView header;
        private TextView carModeltitle;
        private View pinnedheaderDivider;
    }

    @Override
    protected void setHeaderContent(View view, String text) {
        if (view != null) {
            // Expects the pinned header view to contain pinnedheaderlistview_header; a null view
            // is ignored.
            TextView pinnedHeaderTextView = (TextView) view.findViewById(R.id.pinnedheaderlistview_header);
            pinnedHeaderTextView.setText(text);
        }

    }
}
