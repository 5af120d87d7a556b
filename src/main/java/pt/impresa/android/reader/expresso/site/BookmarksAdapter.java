/*
 * A RecyclerView adapter over the array handed in at construction. The array is stored without a
 * copy, so its owner's later edits show up only after a notify call; the row count comes from the
 * array's length at each getItemCount.
 */
package pt.impresa.android.reader.expresso.site;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows each bookmarked URL as one text row. A null array lists nothing.
 */
public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {
    private final String[] urls;

    public BookmarksAdapter(String[] urls) {
        this.urls = urls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the platform's simple_list_item_1 layout is a single TextView, which is what
        // makes this cast hold.
        TextView view = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so a null array is never indexed.
        holder.textView.setText(urls[position]);
    }

    @Override
    public int getItemCount() {
        return urls == null ? 0 : urls.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
