/*
 * Lists an article's pages as single-line text rows labelled with 1-based page numbers, and grays
 * the row of the current page. Each row is a TextView built lazily by a ViewHolder and reused
 * through the view's tag; the caller picks the current page with setCurrentPosition, and each row
 * shows it the next time it is bound.
 */
package cn.com.drabevan.android.browser.module.carlib.infoarticle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;
import cn.com.fentara.android.browser.utils.DisplayUtils;

import java.util.List;

public class InfoArticlePagesAdapter extends BaseAdapter {
    public List<String> list;
    public Context context;
    private int currentPosition;

    public InfoArticlePagesAdapter(Context context, List<String> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder's TextView is itself the row view, so context must be non-null for a new row to
     * be created. Items are labelled position + 1, so the first item reads as page 1.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = viewHolder.getTitle();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        setText(viewHolder.getTitle(), (String) getItem(position),
                position + 1);
        return convertView;
    }

    private void setText(TextView view, String text, int position) {
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText("第" + position + "页： " + text);
            // position is 1-based here, so 1 is subtracted to compare with the 0-based
            // currentPosition; for example currentPosition 2 grays the row labelled page 3. The
            // color is set on both branches because rows are recycled; empty or null text leaves
            // the row unchanged.
            if ((position - 1) == currentPosition) {
                view.setTextColor(Color.GRAY);
            } else {
                view.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * 设置当前位置
     *
     * @param currentPosition
     * @return
     */
    public InfoArticlePagesAdapter setCurrentPosition(int currentPosition) {
        // Returns this so the call can be chained.
        this.currentPosition = currentPosition;
        return this;
    }

    private class ViewHolder {
        private TextView title;

        public TextView getTitle() {
            // Built once per holder, with padding from DisplayUtils.convertDIP2PX(context, 15) on
            // all four sides and 16 sp text.
            if (title == null && context != null) {
                int padding = DisplayUtils.convertDIP2PX(context, 15);
                title = new TextView(context);
                title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.app_bottom_layout));
                title.setTextColor(Color.parseColor("#333333"));
                title.setPadding(padding, padding, padding, padding);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setSingleLine();
            }
            return title;
        }
    }
}
