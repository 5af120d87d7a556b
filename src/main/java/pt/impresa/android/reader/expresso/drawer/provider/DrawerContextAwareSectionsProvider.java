/*
 * Supplies the fixed site-sections part of the drawer. Each row stores a relative site path rather
 * than a full URL. One SectionItemClickListener, created with the activity, resolves that path
 * against the site's base address when a row is tapped. The rows are built anew on every
 * getOptions call and emitted synchronously in the order they are added.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.app.Activity;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;

import rx.Observable;

public class DrawerContextAwareSectionsProvider extends DrawerProvider {

    /**
     * One instance is shared by every row. The clicked row supplies the path, so the listener
     * holds no per-row state.
     */
    private final ListItem.OnItemClickListener<DrawerRow> onItemClickListener;

    public DrawerContextAwareSectionsProvider(Activity context) {
        this.onItemClickListener = new SectionItemClickListener(context);
    }

    @Override
    public ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection() {
        return createHeader("Secções",null);
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        List<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> options = new ArrayList<>(15);
        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> option = createRow("Últimas", "ultimas", onItemClickListener);
        options.add(option);
        option = createRow("Política", "politica", onItemClickListener);
        options.add(option);
        option = createRow("Sociedade", "sociedade", onItemClickListener);
        options.add(option);
        option = createRow("Internacional", "internacional", onItemClickListener);
        options.add(option);
        option = createRow("Economia", "economia", onItemClickListener);
        options.add(option);
        option = createRow("Exame", "economia/exame", onItemClickListener);
        options.add(option);
        option = createRow("Desporto", "desporto", onItemClickListener);
        options.add(option);
        option = createRow("Cultura", "cultura", onItemClickListener);
        options.add(option);
        option = createRow("Opinião", "opiniao", onItemClickListener);
        options.add(option);
        option = createRow("Cartoons", "opiniaoeblogues/cartoon", onItemClickListener);
        options.add(option);

        // Observable.from emits the ten rows on the subscribing thread and then completes.
        return Observable.from(options);
    }
}
