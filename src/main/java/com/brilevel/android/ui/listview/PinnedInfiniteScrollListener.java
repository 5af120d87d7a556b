/*
 * Subclasses implement loadFromItem to fetch a page and add its rows to the adapter. onScroll
 * checks on every scroll event whether that page is due.
 */
package com.brilevel.android.ui.listview;

import android.widget.AbsListView;

import com.brilevel.android.ui.listview.model.ListItem;

/**
 * Asks for the next page when the list is scrolled near its last item. It waits for the
 * adapter to grow (first with the initial page the caller loads) before asking again.
 */
public abstract class PinnedInfiniteScrollListener<HM, HV, RM, RV> implements AbsListView.OnScrollListener {

    /**
     * How many items before the end the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final PinnedSectionAdapter<HM, HV, RM, RV> adapter;
    private int page = 1;
    /**
     * previousCount is the adapter size when loading last ended; loading stays true until the
     * adapter has grown past it.
     */
    private int previousCount = 0;
    private boolean loading = true;

    public PinnedInfiniteScrollListener(PinnedSectionAdapter<HM, HV, RM, RV> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int count = adapter.getCount();
        if (loading && count > previousCount) {
            loading = false;
            previousCount = count;
        }
        // For example, with 20 items, the first visible at 12 and 4 visible, 12 + 4 + 5 = 21 >=
        // 20, so page 2 is asked for with item 19.
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= count) {
            loading = true;
            page++;
            // loading is cleared only once count has passed previousCount, so count is at least 1
            // here and the adapter, which only appends, makes count - 1 a valid index.
            loadFromItem(adapter.getItem(count - 1), page, count);
        }
    }

    /**
     * Loads the given page; listItem is the last item loaded so far.
     */
    public abstract void loadFromItem(ListItem<?, ?> listItem, int page, int totalItemsCount);
}
