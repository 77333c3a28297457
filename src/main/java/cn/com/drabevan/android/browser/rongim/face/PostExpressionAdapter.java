/*
 * Shows the expression list on a fixed three-page pager, each page a six-column GridView of up to
 * 24 icons. Each page's grid adapter reads the shared expressions field. Grids are built once per
 * page index, cached in gridViews, and re-added to the container whenever the pager asks for that
 * page. Tapping a cell reads the cell's absolute list index from its tag, then reports either a
 * delete (text contains "emdel") or that index to the listener. notifyDataSetChanged together with
 * getItemPosition forces visible pages to be rebuilt.
 */
package cn.com.drabevan.android.browser.rongim.face;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.drabevan.android.browser.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostExpressionAdapter extends PagerAdapter  {

    /**
     * With six columns, 24 icons make four rows per page.
     */
    private static final int IMG_COUNT_PER_PAGE = 24;
    private Context mContext;
    private List<PostExpression> expressions;
    /**
     * Keyed by page index; destroyItem only detaches a grid, so a page returning later reuses the
     * same GridView and adapter.
     */
    private Map<Integer,GridView> gridViews;
    private OnExpressionClickListener listener;
    /**
     * Counts how many more getItemPosition calls should answer POSITION_NONE after a data change.
     */
    private int mChildCount = 0;

    public PostExpressionAdapter(Context context, List<PostExpression> expressions) {
        this.mContext = context;
        this.expressions = expressions;
        gridViews=new HashMap<>();

    }

    public void setOnExpressionClickListener(OnExpressionClickListener listener){
        this.listener =listener;
    }

    /**
     * Swaps the list only; the grid adapters read this field each time they count or bind cells,
     * so cached grids pick up the new list when they next redraw.
     */
    public void setData(List<PostExpression> expressions){
        this.expressions = expressions;
    }

    @Override
    public int getCount() {
        // Always three pages, which at 24 per page holds up to 72 icons, regardless of the list
        // size.
        return 3;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sets the counter to three, one for each page, before the pager re-queries positions.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // The first three calls after notifyDataSetChanged return POSITION_NONE, so the pager
        // destroys and re-instantiates those pages; later calls fall back to the default answer.
        if ( mChildCount > 0) {
            mChildCount --;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its GridView itself, as returned from instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the pager only; the cached grid is kept for reuse.
        container.removeView(gridViews.get(position));
    }

    /**
     * A means of to obtain a View on the position where its physical creation
     *
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup,
     *      int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only the first request for a page index builds a grid; later requests reuse it from the
        // cache.
        if(!gridViews.containsKey(position)) {
            GridView view = new GridView(mContext);
            view.setNumColumns(6);
            view.setLayoutParams(new GridView.LayoutParams(
                    GridView.LayoutParams.MATCH_PARENT,
                    GridView.LayoutParams.MATCH_PARENT));
            // A transparent selector, so tapped cells show no highlight.
            view.setSelector(new ColorDrawable(0));
            final ExpressionGridAdapter expressionGridAdapter=new ExpressionGridAdapter(position);
            view.setAdapter(expressionGridAdapter);
            expressionGridAdapter.notifyDataSetChanged();
            gridViews.put(position, view);

            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view.getTag() != null && listener != null) {
                        // The tag holds the absolute index set in getView; cells past the end of
                        // the list carry no tag and are ignored.
                        int index = (Integer)view.getTag();

                        // Entries with resource id 0, such as "[]" or empty-name placeholders, do
                        // nothing when tapped.
                        if (index >= 0 && expressions.get(index).getExpressionResId() > 0) {
                            if (expressions.get(index).getExpressionText().contains("emdel"))
                                listener.onDeleteClick();
                            else
                                listener.onExpressionClick(index);
                        }
                    }
                }
            });
        }
        container.addView(gridViews.get(position));

        return gridViews.get(position);
    }

    public interface OnExpressionClickListener {
        public void onExpressionClick(int index);
        public void onDeleteClick();
    }


    private class ExpressionGridAdapter extends BaseAdapter {
        private int page;
        private int startIndex;

        private ExpressionGridAdapter(int page){
            this.page = page;
        }
        @Override
        public int getCount() {
            // startIndex is set here, so getView relies on getCount having been called first; page
            // 1 starts at index 24.
            startIndex = page *IMG_COUNT_PER_PAGE;
            // With 50 expressions, page 2 starts at 48 and shows min(50-48, 24) = 2 icons.
            return Math.min(expressions.size() - startIndex, IMG_COUNT_PER_PAGE);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View contentView=null;
            // The recycled view argument is not used; a new cell is inflated on every call.
            contentView = LayoutInflater.from(mContext).inflate(R.layout.rc_face_item, null);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.expressionIv);
            // A cell past the end of the list gets neither an image nor a tag, so taps on it are
            // ignored.
            if(expressions!=null&&(startIndex+position)<expressions.size()){
                imageView.setImageResource(expressions.get(startIndex+position).getExpressionResId());
                contentView.setTag(startIndex+position);
            }

            return contentView;
        }

    }
}
