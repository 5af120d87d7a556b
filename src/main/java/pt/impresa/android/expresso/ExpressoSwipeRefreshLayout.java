/*
 * Adds no behaviour to SwipeRefreshLayout; it offers the code constructor and the AttributeSet
 * constructor that layout inflation calls.
 */
package pt.impresa.android.expresso;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Base swipe-to-refresh layout of the app's screens.
 */
public class ExpressoSwipeRefreshLayout extends SwipeRefreshLayout {

    public ExpressoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExpressoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
