/*
 * Builds one TextView tab per page of a bound ViewPager inside a horizontally scrolling row, and
 * keeps tab and page in step both ways. A tab click sets the pager's item. The pager's
 * onPageSelected, which this class receives, calls setCurrentItem, and that marks the matching tab
 * selected and scrolls it to the centre. The indicator takes the pager's page-change listener slot
 * for itself and forwards each callback to a listener given through setOnPageChangeListener.
 * setViewPager must come before setCurrentItem or notifyDataSetChanged, and the pager needs its
 * adapter already set.
 */
package cn.com.drabevan.android.browser.widget.pageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一排标签页，标题取自 ViewPager adapter 的 getPageTitle；点击标签切换页面，翻页时选中对应标签
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * A selected tab shows the first colour; the empty state set matches every other state.
     */
    private static final ColorStateList TAB_TEXT_COLOR = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}},
            new int[]{Color.parseColor("#ff6600"), Color.parseColor("#333333")});

    /**
     * The only direct child of this scroll view; it holds the tab views in page order.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedTabIndex;
    /**
     * Upper bound for one tab's width. It is recomputed on every measure pass of the indicator and
     * read by each tab's own onMeasure; -1 means no cap.
     */
    private int maxTabWidth;
    /**
     * The pending scroll-to-tab job, kept so a newer selection or detaching can cancel it.
     */
    private Runnable tabSelector;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab's tag holds its page index, set in addTab.
            int newSelected = (Integer) view.getTag();
            viewPager.setCurrentItem(newSelected);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width, the tab row is stretched to fill the viewport, so the weighted tabs
        // share the whole width.
        setFillViewport(widthMode == MeasureSpec.EXACTLY);
        int childCount = tabLayout.getChildCount();
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Three or more tabs are capped at 40% of the width, two tabs at half. For example,
            // width 1000 gives 400 with 5 tabs and 500 with 2 tabs.
            maxTabWidth = childCount > 2 ? (int) (width * 0.4f) : width / 2;
        } else {
            maxTabWidth = -1;
        }
        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A width change moves the tab positions, so the selected tab is re-centred after
        // measuring.
        if (widthMode == MeasureSpec.EXACTLY && oldWidth != getMeasuredWidth()) {
            setCurrentItem(selectedTabIndex);
        }
    }

    private void animateToTab(int position) {
        final View tabView = tabLayout.getChildAt(position);
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
        // The job is posted rather than run now, so the tab has been laid out and its left and
        // width are current.
        tabSelector = new Runnable() {
            @Override
            public void run() {
                // This scrolls so the tab's centre meets the view's centre. For example, tab left
                // 600, tab width 200 and view width 1000 give scroll 200.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                tabSelector = null;
            }
        };
        post(tabSelector);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This drops a pending scroll so it does not run after the view has left the window.
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
    }

    private void addTab(int index, CharSequence text) {
        TextView tabView = new TextView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The tab is measured once unconstrained, then measured again at exactly
                // maxTabWidth only if its text would be wider than the cap.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // 标签过多时限制单个标签宽度
                if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            }
        };
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tabView.setPadding(padding, padding / 2, padding, padding / 2);
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine();
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tabView.setTextColor(TAB_TEXT_COLOR);
        tabView.setTag(index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        // Zero width with weight 1 lets the tabs split the row evenly when the row is stretched to
        // fill.
        tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before forwarding, so the outer listener sees them already in step.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing. Otherwise the old pager's listener is cleared so
        // it stops driving these tabs.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        // The tabs are built from the adapter, so one must already be set on the pager.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Binding first builds the tabs, so the selection and scroll apply to tabs that exist.
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Every tab is rebuilt from scratch, and a null page title becomes an empty tab.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        if (selectedTabIndex > count) {
            selectedTabIndex = count - 1;
        }
        setCurrentItem(selectedTabIndex);
        // Requests a new layout so the fresh tabs are measured and the width cap is recomputed.
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        // Throws unless setViewPager has bound a pager.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedTabIndex = item;
        // This also moves the pager, so a call from code changes the page as well as the tabs.
        viewPager.setCurrentItem(item);
        int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabLayout.getChildAt(i);
            // Only the tab at item is selected. An item outside the tab range selects none and
            // starts no scroll.
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only the outer listener is stored; the pager's own listener slot stays with this
        // indicator.
        this.listener = listener;
    }
}
