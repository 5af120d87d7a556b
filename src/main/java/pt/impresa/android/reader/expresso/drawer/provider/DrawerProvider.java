/*
 * Serves as the base for each drawer section. A subclass supplies a header through getSection and
 * its rows as an Observable through getOptions. The protected factories pair a fresh model with a
 * fresh view holder and attach an optional click listener, so subclasses pass only a title, a URI
 * and a listener.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import com.brilevel.android.ui.listview.RowItemHolder;
import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;

import rx.Observable;

public abstract class DrawerProvider {

    /**
     * Lifecycle hook with an empty default; none of the shown subclasses override it.
     */
    public void onPause() {
        //do nothing
    }

    public abstract ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection();
    /**
     * The subclasses shown here either emit a fixed list synchronously or, in
     * DrawerTopicsProvider, emit rows fetched from the network.
     */
    public abstract Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions();

    protected ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> createHeader(String title,
                                                                                                   ListItem.OnItemClickListener<DrawerHeader> onItemClickListener) {
        // Every header built this way gets its own DrawerHeaderHolder. The shown callers pass a
        // null listener.
        return createHeader(title,new DrawerHeaderHolder(),onItemClickListener);
    }

    protected ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> createHeader(String title,
                                                                                                   RowItemHolder<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> holder,
                                                                                                   ListItem.OnItemClickListener<DrawerHeader> onItemClickListener) {
        DrawerHeader model = new DrawerHeader();
        model.title = title;

        // The holder is handed to the item at construction, while the model and listener are set
        // afterwards.
        ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> section = new ListHeaderItem<>(holder);
        section.setModel(model);
        section.setOnItemClickListener(onItemClickListener);

        return section;
    }

    protected ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> createRow(String title,
                                                                                    String uri,
                                                                                    ListItem.OnItemClickListener<DrawerRow> onItemClickListener) {
        // The URI is stored unchecked and may be null, a relative path, a full URL or a username.
        // The row's listener decides how to read it.
        DrawerRow model = new DrawerRow();
        model.setTitle(title);
        model.setUri(uri);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> row = new ListRowItem<>(new DrawerRowHolder());
        row.setModel(model);
        row.setOnItemClickListener(onItemClickListener);

        return row;
    }
}
