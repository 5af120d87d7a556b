/*
 * Supplies the drawer section whose rows are external links. Tapping a row hands its absolute URL
 * to whatever app handles ACTION_VIEW. The context is held weakly, so once it has been collected a
 * tap does nothing. The drawer calls getSection and getOptions, and both rows share one click
 * listener.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;

import rx.Observable;

public class DrawerClassificadosProvider extends DrawerProvider {

    /**
     * Shared by both rows. A null or whitespace-only URI is ignored, so a row built without a link
     * opens nothing.
     */
    private final ListItem.OnItemClickListener<DrawerRow> onItemClickListener = new ListItem.OnItemClickListener<DrawerRow>() {
        @Override
        public void onClick(DrawerRow drawerRow) {
            String path = drawerRow.getUri();
            if (path != null && !path.trim().isEmpty()) {
                openBrowser(path);
            }
        }
    };

    /**
     * Held weakly so this provider does not keep the context alive; openBrowser reads it again on
     * every tap.
     */
    private final WeakReference<Context> contextHolder;

    public DrawerClassificadosProvider(Context context) {
        this.contextHolder = new WeakReference<>(context);
    }

    /**
     * The intent is built first and simply dropped when the context has already been collected.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        Context context = contextHolder.get();
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection() {
        return createHeader("Classificados",null);
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        // Observable.from emits the rows in list order, with no thread switch, and then completes.
        List<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> options = new ArrayList<>(2);
        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> option = createRow("Emprego","http://jobs.news.example/",onItemClickListener);
        options.add(option);
        option = createRow("Imobiliário","http://realestate.news.example/#_",onItemClickListener);
        options.add(option);
        return Observable.from(options);
    }
}
