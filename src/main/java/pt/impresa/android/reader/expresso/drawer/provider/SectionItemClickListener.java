/*
 * Turns a tapped row's relative path into a full site URL and opens it through
 * SiteActivityNavigator. The context is held weakly, so a collected context just drops the tap.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.content.Context;
import android.net.Uri;

import com.brilevel.android.ui.listview.model.ListItem;

import java.lang.ref.WeakReference;

import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.site.SiteActivityNavigator;

public class SectionItemClickListener implements ListItem.OnItemClickListener<DrawerRow> {

    private final WeakReference<Context> contextHolder;

    public SectionItemClickListener(Context context) {
        this.contextHolder = new WeakReference<>(context);
    }

    @Override
    public void onClick(DrawerRow drawerRow) {
        Uri.Builder uriBuilder = Uri.parse("http://apps.news.example").buildUpon();
        String path = drawerRow.getUri();
        if (path != null && !path.trim().isEmpty()) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            uriBuilder.appendEncodedPath(path);
        }

        Context context = contextHolder.get();
        if (context != null) {
            SiteActivityNavigator
                    .with(context)
                    .setUri(uriBuilder.build().toString())
                    .execute();
        }
    }
}
