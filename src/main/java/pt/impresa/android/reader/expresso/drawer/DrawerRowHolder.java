/*
 * Binds DrawerRow models to the fragment_drawer_row layout. onCreateView looks up the title
 * TextView and caches it in a DrawerRowViewHolder, and fill, which relies on that cache, writes
 * the model's title into it.
 */
package pt.impresa.android.reader.expresso.drawer;

import android.view.View;
import android.widget.TextView;

import com.brilevel.android.ui.listview.RowItemHolder;
import com.brilevel.android.ui.listview.model.ListItem;

import pt.impresa.android.reader.expresso.R;

public class DrawerRowHolder implements RowItemHolder<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> {
    @Override
    public <I extends ListItem<DrawerRow, DrawerRowViewHolder>> int getLayout(I item) {
        return R.layout.fragment_drawer_row;
    }

    @Override
    public <I extends ListItem<DrawerRow, DrawerRowViewHolder>> DrawerRowViewHolder onCreateView(View view, I item) {
        DrawerRowViewHolder viewHolder = new DrawerRowViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        return viewHolder;
    }

    @Override
    public <I extends ListItem<DrawerRow, DrawerRowViewHolder>> void fill(DrawerRowViewHolder viewHolder, I item) {
        DrawerRow model = item.getModel();
        // The title is read at fill time, so a model renamed after binding, as logout does, shows
        // its new title once the adapter is invalidated.
        viewHolder.title.setText(model.getTitle());
    }

    public static class DrawerRowViewHolder {
        public TextView title;
    }
}
