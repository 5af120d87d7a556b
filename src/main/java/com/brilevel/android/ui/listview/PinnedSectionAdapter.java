/*
 * Holds rows in one list, in display order. Each row builds and binds its own view through
 * ListItem.getView; the adapter only passes its inflater along. PinnedInfiniteScrollListener reads
 * getCount and the last item from it.
 */
package com.brilevel.android.ui.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of row items for a PinnedSectionListView. HM and HV type its section headers, RM and RV
 * its rows.
 */
public class PinnedSectionAdapter<HM, HV, RM, RV> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ListRowItem<RM, RV>> items = new ArrayList<>();

    public PinnedSectionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Appends the row and refreshes the list.
     */
    public void add(ListRowItem<RM, RV> item) {
        items.add(item);
        // Each add notifies at once, so adding a page of n rows refreshes the list n times.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListRowItem<RM, RV> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; they stay valid because add only appends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(inflater, convertView, parent);
    }
}
