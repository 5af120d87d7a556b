/*
 * A ListItem with no additions, used for list rows and expandable children.
 */
package com.brilevel.android.ui.listview.model;

import com.brilevel.android.ui.listview.RowItemHolder;

/**
 * A row of a list, or a child of an expandable group.
 */
public class ListRowItem<MODEL, V> extends ListItem<MODEL, V> {

    public ListRowItem(RowItemHolder<MODEL, V> holder) {
        super(holder);
    }
}
