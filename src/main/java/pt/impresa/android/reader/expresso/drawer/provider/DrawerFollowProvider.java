/*
 * Supplies the drawer section of social and feed links. The two social rows try a native app first
 * and fall back to a web address built from the username stored in the row's URI. The other three
 * rows store a full URL and go through one shared listener that opens it with ACTION_VIEW. Every
 * listener reads the weakly held context at click time and does nothing once it has been
 * collected.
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

public class DrawerFollowProvider extends DrawerProvider {

    /**
     * Used only by the last three rows; a null or blank URI is skipped.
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
     * Held weakly so the provider does not keep the context alive; every listener checks it for
     * null on each tap.
     */
    private final WeakReference<Context> contextHolder;

    public DrawerFollowProvider(Context context) {
        this.contextHolder = new WeakReference<>(context);
    }

    /**
     * The URI must be absolute here, since it is parsed and passed straight to the intent with no
     * base URL.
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
        return createHeader("Siga-nos",null);
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        List<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> options = new ArrayList<>(5);
        // For this row and the next, the row URI is a username, not a link.
        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> option = createRow("Facebook", "examplenews",
                new ListItem.OnItemClickListener<DrawerRow>() {
                    @Override
                    public void onClick(DrawerRow drawerRow) {
                        Context context = contextHolder.get();
                        if (context != null) {
                            String username = drawerRow.getUri();
                            // Open the Facebook app if installed, otherwise the web page
                            try {
                                // getPackageInfo throws PackageManager.NameNotFoundException when
                                // the package is not installed, which sends control to the web
                                // fallback. The app route uses a fixed page URI and ignores the
                                // username.
                                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890")));
                            } catch (Exception e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + username)));
                            }
                        }
                    }
                });
        options.add(option);
        option = createRow("Twitter", "examplenews",
                new ListItem.OnItemClickListener<DrawerRow>() {
                    @Override
                    public void onClick(DrawerRow drawerRow) {
                        Context context = contextHolder.get();
                        if (context != null) {
                            String username = drawerRow.getUri();
                            // Open the Twitter app if available, otherwise the web page
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + username)));
                            } catch (Exception e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + username)));
                            }
                        }
                    }
                });
        options.add(option);
        // These three rows pass the whole URL as their URI, and onItemClickListener hands it to
        // openBrowser unchanged.
        option = createRow("Google+", "https://plus.google.com/000000000000000000000/posts", onItemClickListener);
        options.add(option);
        option = createRow("Linkedin", "https://www.linkedin.com/company/example-news", onItemClickListener);
        options.add(option);
        option = createRow("RSS", "http://feeds.feedburner.com/example-news", onItemClickListener);
        options.add(option);

        return Observable.from(options);
    }
}
