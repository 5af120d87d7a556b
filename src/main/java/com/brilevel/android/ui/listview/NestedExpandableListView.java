/*
 * Changes only how an ExpandableListView measures its height.
 */
package com.brilevel.android.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for use inside a scrolling parent: it takes the height of all its rows, and
 * the parent does the scrolling.
 */
public class NestedExpandableListView extends ExpandableListView {

    public NestedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
        // MeasureSpec. With AT_MOST, the list measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
