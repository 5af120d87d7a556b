/*
 * Binds DrawerHeader models to the fragment_drawer_header layout for the list library's row
 * adapter. onCreateView finds the title TextView and caches it in a DrawerHeaderViewHolder, and
 * fill, which needs that cache set first, copies the model's title into it.
 */
package pt.impresa.android.reader.expresso.drawer;

import android.view.View;
import android.widget.TextView;

import com.brilevel.android.ui.listview.RowItemHolder;
import com.brilevel.android.ui.listview.model.ListItem;

import pt.impresa.android.reader.expresso.R;

public class DrawerHeaderHolder implements RowItemHolder<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> {
    @Override
    public <I extends ListItem<DrawerHeader, DrawerHeaderViewHolder>> int getLayout(I item) {
        return R.layout.fragment_drawer_header;
    }

    @Override
    public <I extends ListItem<DrawerHeader, DrawerHeaderViewHolder>> DrawerHeaderViewHolder onCreateView(View view, I item) {
        DrawerHeaderViewHolder viewHolder = new DrawerHeaderViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        return viewHolder;
    }

    @Override
    public <I extends ListItem<DrawerHeader, DrawerHeaderViewHolder>> void fill(DrawerHeaderViewHolder viewHolder, I item) {
        DrawerHeader model = item.getModel();
        // A null title leaves the TextView empty, because setText treats null as an empty string.
        viewHolder.title.setText(model.title);

    }

    public static class DrawerHeaderViewHolder {
        public TextView title;
    }
}
