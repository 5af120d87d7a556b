/*
 * Adds an expanded flag to ListItem. NavigationDrawerFragment.setUp opens each group whose header
 * has the flag set, and only setExpanded changes it.
 */
package com.brilevel.android.ui.listview.model;

import com.brilevel.android.ui.listview.RowItemHolder;

/**
 * A section header, or the group of an expandable list. It starts expanded.
 */
public class ListHeaderItem<MODEL, V> extends ListItem<MODEL, V> {

    private boolean expanded = true;

    public ListHeaderItem(RowItemHolder<MODEL, V> holder) {
        super(holder);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
