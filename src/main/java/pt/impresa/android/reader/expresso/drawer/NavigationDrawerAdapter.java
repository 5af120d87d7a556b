/*
 * Builds the navigation drawer as an expandable list with one group per provider, in the order the
 * constructor adds them. For each provider, handle adds its header as a group at once, then
 * subscribes to its row stream. Every emitted row is appended under that header, and the adapter
 * is invalidated when the stream completes. onPause passes the pause on to every provider.
 */
package pt.impresa.android.reader.expresso.drawer;

import com.brilevel.android.ui.listview.ExpandableListAdapter;
import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerAccountProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerAppsProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerClassificadosProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerContextAwareSectionsProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerEditionsProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerFollowProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerProvider;
import pt.impresa.android.reader.expresso.drawer.provider.DrawerTopicsProvider;

import rx.android.schedulers.AndroidSchedulers;

public class NavigationDrawerAdapter extends ExpandableListAdapter<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder, DrawerRow, DrawerRowHolder.DrawerRowViewHolder> {

    /**
     * The order of this list is the order of the drawer's sections.
     */
    private List<DrawerProvider> providers = new ArrayList<>(5);

    public NavigationDrawerAdapter(ExpressoActivity activity) {
        super(activity, R.id.groupIndicator, R.drawable.seta_cima, R.drawable.seta_baixo);
        // Only the account provider gets the adapter; it reads the selected child from it and
        // invalidates it after logout.
        providers.add(new DrawerAccountProvider(activity, this));
        providers.add(new DrawerEditionsProvider(activity));
        providers.add(new DrawerTopicsProvider(activity));
        providers.add(new DrawerContextAwareSectionsProvider(activity));
        providers.add(new DrawerClassificadosProvider(activity));
        providers.add(new DrawerFollowProvider(activity));
        providers.add(new DrawerAppsProvider(activity));
        // Headers are added in this loop's order, so the groups keep the list order even if rows
        // arrive later.
        for(DrawerProvider provider : providers) {
            handle(provider);
        }
    }

    private void handle(DrawerProvider provider) {
        // Final because the observer below captures it to attach each row to this group.
        final ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> header = provider.getSection();
        this.addGroup(header);
        // Subscription and delivery both use the main thread, so addGroupChild, which changes the
        // adapter's data, always runs on the UI thread.
        provider.getOptions()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>>() {
                    @Override
                    public void onNext(ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> item) {
                        addGroupChild(header, item);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs once per provider, after its last row, so the list redraws with the
                        // whole section.
                        NavigationDrawerAdapter.this.notifyDataSetInvalidated();
                    }
                });
    }

    public void onPause() {
        if (providers != null && !providers.isEmpty()) {
            for(DrawerProvider provider : providers) {
                provider.onPause();
            }
        }
    }

}
