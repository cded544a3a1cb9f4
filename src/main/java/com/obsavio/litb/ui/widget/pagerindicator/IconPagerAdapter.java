package com.obsavio.litb.ui.widget.pagerindicator;

/**
 * A PagerAdapter that exposes different icons for each of it's items to
 * implementations of {@link IconPageIndicator}.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
