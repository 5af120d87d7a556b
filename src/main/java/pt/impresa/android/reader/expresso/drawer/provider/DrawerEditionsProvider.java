/*
 * Supplies a drawer section that switches between editions and opens a few site pages. Its rows
 * fall into three kinds. A home row is handled by SectionItemClickListener. Two edition rows open
 * ActivitySummary with a domain read from string resources. Two rows hold a relative path that is
 * resolved against the site base and opened through SiteActivityNavigator. The activity is held
 * weakly, and the listeners written here read it at click time and return quietly once it has been
 * collected.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;
import pt.impresa.android.reader.expresso.leitor.ActivitySummary;
import pt.impresa.android.reader.expresso.site.SiteActivityNavigator;

import rx.Observable;

public class DrawerEditionsProvider extends DrawerProvider {

    private final WeakReference<Activity> activity;

    public DrawerEditionsProvider(Activity context) {
        this.activity = new WeakReference<>(context);
    }

    @Override
    public ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection() {
        ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> header = createHeader("Edições",null);
        // Marked not expanded. DrawerTopicsProvider does the same, while the other shown providers
        // leave the flag unset.
        header.setExpanded(false);
        return header;
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        List<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> options = new ArrayList<>(5);

        // A null URI makes SectionItemClickListener open the site root. The activity is read when
        // the options are built, not at click time. If it is already gone, the listener holds
        // nothing and the tap does nothing.
        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> option = createRow("Início", null, new SectionItemClickListener(activity.get()));
        options.add(option);
        option = createRow("Diário", null, new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                Activity context = activity.get();
                if (context == null) {
                    return;
                }

                String domain = context.getString(R.string.domain_expressodiario);
                // Skip navigation when the summary for this domain is already open
                if (context instanceof ActivitySummary) {
                    // The open domain is read from the current intent's extras, nested as
                    // navigate, then extra, then domain. Any missing level yields null, and
                    // equalsIgnoreCase(null) is false, so navigation goes ahead.
                    Bundle extras = context.getIntent().getExtras();
                    Bundle navigate =  extras == null ? null : extras.getBundle("navigate");
                    Bundle to_extra = navigate == null ? null : navigate.getBundle("extra");
                    String opened_domain = to_extra == null ? null : to_extra.getString("domain");
                    if (domain.equalsIgnoreCase(opened_domain)) {
                        return;
                    }
                }

                // Only the domain is passed, as the extra bundle handed to ActivityNavigator for
                // ActivitySummary.
                Bundle extra = new Bundle();
                extra.putString("domain", domain);
                new ActivityNavigator(context, ActivitySummary.class)
                        .setExtra(extra)
                        .execute();
            }
        });
        options.add(option);
        // Same flow as the row above, but the domain comes from R.string.domain_expresso.
        option = createRow("Semanário", null, new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                Activity context = activity.get();
                if (context == null) {
                    return;
                }

                String domain = context.getString(R.string.domain_expresso);
                // Skip navigation when the summary for this domain is already open
                if (context instanceof ActivitySummary) {
                    Bundle extras = context.getIntent().getExtras();
                    Bundle navigate =  extras == null ? null : extras.getBundle("navigate");
                    Bundle to_extra = navigate == null ? null : navigate.getBundle("extra");
                    String opened_domain = to_extra == null ? null : to_extra.getString("domain");
                    if (domain.equalsIgnoreCase(opened_domain)) {
                        return;
                    }
                }

                Bundle extra = new Bundle();
                extra.putString("domain", domain);
                new ActivityNavigator(context, ActivitySummary.class)
                        .setExtra(extra)
                        .execute();
            }
        });
        options.add(option);

        ListItem.OnItemClickListener<DrawerRow> onItemClickListener = new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                Uri.Builder uriBuilder = Uri.parse("http://apps.news.example").buildUpon();
                String path = model.getUri();
                if (path != null && !path.trim().isEmpty()) {
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    uriBuilder.appendEncodedPath(path);
                }

                // The URL is built before the activity is checked, so a collected activity just
                // discards it.
                Activity context = activity.get();
                if (context != null) {
                    SiteActivityNavigator
                            .with(context)
                            .setUri(uriBuilder.build().toString())
                            .execute();
                }
            }
        };
        option = createRow("Expresso Curto", "newsletters/expressomatinal", onItemClickListener);
        options.add(option);
        option = createRow("Podcasts", "podcasts", onItemClickListener);
        options.add(option);

        // Rows are emitted in insertion order: home, the two editions, then the two site pages.
        return Observable.from(options);
    }
}
