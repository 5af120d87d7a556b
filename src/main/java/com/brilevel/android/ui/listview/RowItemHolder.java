package com.brilevel.android.ui.listview;

import android.view.View;

import com.brilevel.android.ui.listview.model.ListItem;

/**
 * Per row, getLayout chooses the resource, onCreateView turns the inflated layout into V, and fill
 * then binds the item's data.
 */
public interface RowItemHolder<MODEL, V> {

    /**
     * returns the layout resource for a view
     *
     * @param model
     * @return
     */
    <I extends ListItem<MODEL, V>> int getLayout(I model);

    /**
     * initialize view before handling data (holders,...)
     *
     * @param layout
     * @param data
     * @return
     */
    <I extends ListItem<MODEL, V>> V onCreateView(View layout, I data);

    /**
     * set view data
     *
     * @param view
     * @param data
     */
    <I extends ListItem<MODEL, V>> void fill(V view, I data);
}
