/*
 * Shows the group names of the parameter navigation as single-line centred cells and paints the
 * group at curPosition orange, every other group black.
 */
package cn.com.drabevan.android.browser.module.carlib.carmodel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.drabevan.android.browser.module.base.BaseDataAdapter;

/**
 * 参配导航的分组名称网格，当前分组高亮
 */
public class ParamGridAdapter extends BaseDataAdapter<String> {
    /**
     * Index of the highlighted group; it starts at 0, so the first group is highlighted until a
     * caller sets another index.
     */
    private int curPosition = 0;

    public ParamGridAdapter(Context mCtx) {
        super(mCtx);
    }

    /**
     * This only stores the index. Colours change when getView runs again for each cell.
     */
    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is. Only a new cell gets its height, gravity and
        // single-line setting, and the text and colour below are set on every call.
        TextView nameTV = (TextView) convertView;
        if (nameTV == null) {
            nameTV = new TextView(mContext);
            // Height is 40dp in pixels. For example, at density 2.0 it is 80px, and the cast
            // truncates fractional results.
            int height = (int) (40 * mContext.getResources().getDisplayMetrics().density);
            nameTV.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            nameTV.setGravity(Gravity.CENTER);
            nameTV.setSingleLine();
        }
        nameTV.setText(getData(position));
        nameTV.setTextColor(mContext.getResources().getColor(
                position == curPosition ? R.color.text_orange_main : R.color.text_black_main));
        return nameTV;
    }
}
