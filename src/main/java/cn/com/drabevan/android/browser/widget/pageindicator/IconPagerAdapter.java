package cn.com.drabevan.android.browser.widget.pageindicator;

/**
 * This class provides icons to ViewPager via PagerAdapter
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
