/*
 * The base of header and row items: it keeps a model, a holder and a click listener, and getView
 * builds or reuses the item's view. The holder picks the layout for each item, creates a view
 * holder for each newly inflated view, and fills it. The view holder travels in the view's tag
 * together with the layout id, so later calls can check whether the view may be reused.
 */
package com.brilevel.android.ui.listview.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilevel.android.ui.listview.RowItemHolder;

/**
 * One list entry: its model, the holder that builds and binds its view, and an optional click
 * listener.
 */
public abstract class ListItem<MODEL, V> {

    private final RowItemHolder<MODEL, V> holder;
    private MODEL model;
    private OnItemClickListener<MODEL> onItemClickListener;

    protected ListItem(RowItemHolder<MODEL, V> holder) {
        this.holder = holder;
    }

    public MODEL getModel() {
        return model;
    }

    public void setModel(MODEL model) {
        this.model = model;
    }

    public OnItemClickListener<MODEL> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<MODEL> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Reuses convertView when it was built from the same layout, otherwise inflates the holder's
     * layout and lets the holder create its view holder; then the holder fills it with this item.
     */
    @SuppressWarnings("unchecked")
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        int layout = holder.getLayout(this);
        View view = convertView;
        // For example, if the holder gives layout A to one item and B to another, a recycled view
        // inflated from A is not reused for the B item. A tag of another kind also forces a new
        // inflation.
        if (view == null || !(view.getTag() instanceof ViewTag) || ((ViewTag) view.getTag()).layout != layout) {
            view = inflater.inflate(layout, parent, false);
            view.setTag(new ViewTag(layout, holder.onCreateView(view, this)));
        }
        // This is an unchecked cast; it relies on the view holder in the tag having been made for
        // this V.
        holder.fill((V) ((ViewTag) view.getTag()).viewHolder, this);
        return view;
    }

    private static class ViewTag {
        final int layout;
        final Object viewHolder;

        ViewTag(int layout, Object viewHolder) {
            this.layout = layout;
            this.viewHolder = viewHolder;
        }
    }

    public interface OnItemClickListener<MODEL> {
        void onClick(MODEL model);
    }
}
