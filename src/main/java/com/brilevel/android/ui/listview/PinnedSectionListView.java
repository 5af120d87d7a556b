/*
 * A plain ListView subclass with the layout inflation constructor, so layouts can declare it by
 * this name.
 */
package com.brilevel.android.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView shown with a PinnedSectionAdapter.
 */
public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
