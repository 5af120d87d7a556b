/*
 * Supplies a drawer section whose rows come from the site's navigation data rather than a fixed
 * list. getOptions wraps a SiteService request, and each featured content item becomes one row
 * holding the path of its link. When the row is tapped, that path is rebuilt against the site base
 * and opened through SiteActivityNavigator. Errors are logged and passed on, and nothing is
 * emitted to a subscriber that has already unsubscribed. The activity is held weakly for
 * navigation.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.app.Activity;
import android.net.Uri;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;
import pt.impresa.android.reader.expresso.site.SiteActivityNavigator;
import pt.impresa.android.service.SiteService;
import pt.impresa.android.service.content.Content;
import pt.impresa.android.service.content.Featured;
import pt.impresa.android.service.content.NavigationResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrawerTopicsProvider extends DrawerProvider {

    private final WeakReference<Activity> activity;
    /**
     * Created once per provider and reused by every getOptions subscription.
     */
    private final SiteService serviceSite;

    public DrawerTopicsProvider(Activity context) {
        this.activity = new WeakReference<>(context);
        this.serviceSite = new SiteService(context);
    }

    @Override
    public ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection() {
        ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> header = createHeader("Tópicos", null);
        header.setExpanded(false);
        return header;
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        // Nothing is requested until someone subscribes, and each subscription starts its own
        // request.
        return Observable.create(new Observable.OnSubscribe<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>>() {
            @Override
            public void call(final Subscriber<? super ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> subscriber) {
                // The request runs on the IO scheduler, but rows are built and emitted on the main
                // thread. It is tied to the subscriber, so unsubscribing cancels it.
                subscriber.add(serviceSite.getNavigation()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<NavigationResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                // The error is logged even when the subscriber has gone, so
                                // failures after unsubscribing still reach the log.
                                ILog.e(e.getMessage(), e);
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onError(e);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                if (!subscriber.isUnsubscribed()) {
                                    subscriber.onCompleted();
                                }
                            }

                            @Override
                            public void onNext(NavigationResponse response) {
                                // Each content item becomes one row, emitted in the order the
                                // response lists them.
                                Featured featured = response.getFeatured();
                                List<Content> contents = featured.getContents();
                                for (Content content : contents) {
                                    String link = content.getLink();
                                    Uri uriLink = Uri.parse(link);

                                    String uri = uriLink.getEncodedPath();
                                    // onItemClickListener is a field declared below. It is
                                    // initialised at construction, before any subscription can
                                    // reach this callback.
                                    ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> model = createRow(content.getTitle(), uri, onItemClickListener);
                                    // Checked per row, so an unsubscribe partway through the loop
                                    // stops the remaining rows from being delivered, though they
                                    // are still built.
                                    if (!subscriber.isUnsubscribed()) {
                                        subscriber.onNext(model);
                                    }
                                }
                            }
                        }));
            }
        });
    }

    private final ListItem.OnItemClickListener<DrawerRow> onItemClickListener = new ListItem.OnItemClickListener<DrawerRow>() {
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

            Activity context = activity.get();
            if (context != null) {
                SiteActivityNavigator
                        .with(context)
                        .setUri(uriBuilder.build().toString())
                        .execute();
            }
        }
    };
}
