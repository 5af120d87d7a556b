/*
 * Shows a publication's issues as an infinitely scrolling list, fetched from IdpService ten at a
 * time. onResume registers a connectivity receiver and either shows the offline warning or calls
 * startup. The receiver calls startup when the network returns, and onPause unregisters it, so it
 * listens only while the fragment is resumed. startup makes the first request once per view, and
 * the scroll listener asks for later batches. Responses are appended on the main thread, and only
 * published issues become rows, each opening that issue's summary.
 */
package pt.impresa.android.reader.expresso.leitor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brilevel.android.ui.listview.PinnedInfiniteScrollListener;
import com.brilevel.android.ui.listview.PinnedSectionAdapter;
import com.brilevel.android.ui.listview.PinnedSectionListView;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.BaseObserver;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.NetworkUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.ActivitySummary;
import pt.impresa.android.reader.expresso.leitor.BaseActivityReader;
import pt.impresa.android.reader.expresso.leitor.request.IdpService;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragmentLibrary extends Fragment {

    /**
     * Holds the rows of every batch loaded so far; a fresh adapter is made with each new view.
     */
    private PinnedSectionAdapter<Void, Void, IDPIssue, LibraryRowHolder.LibraryViewHolder> adapter;

    private View warning;
    private PinnedSectionListView listView;
    private String domainCode;
    private IdpService serviceIdp;
    private Subscription subscriptionIssues;
    /**
     * Counts every issue the service has returned for this view, published or not, and serves as
     * the offset of the next request.
     */
    private int receivedIssues = 0;

    /**
     * The domain travels in the arguments, so a fragment the system recreates has it too.
     */
    public static FragmentLibrary newInstance(String domainCode) {
        FragmentLibrary fragmentLibrary = new FragmentLibrary();
        Bundle arguments = new Bundle();
        arguments.putString("domainCode", domainCode);
        fragmentLibrary.setArguments(arguments);
        return fragmentLibrary;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_leitor_library, container, false);

        // The fragment must be created through newInstance so that these arguments exist.
        domainCode = getArguments().getString("domainCode");
        serviceIdp = new IdpService(getContext());

        adapter = new PinnedSectionAdapter<>(getContext());

        warning = layout.findViewById(R.id.warning);

        listView = (PinnedSectionListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new PinnedInfiniteScrollListener<Void, Void, IDPIssue, LibraryRowHolder.LibraryViewHolder>(adapter) {
            @Override
            public void loadFromItem(ListItem<?, ?> listItem, int page, int totalItemsCount) {
                // The scroll listener hands over a list item. Only a row item carries an issue,
                // and the next batch is requested for that issue's domain code. Any other item
                // type loads nothing.
                if (listItem instanceof ListRowItem) {
                    ListRowItem<IDPIssue, LibraryRowHolder.LibraryViewHolder> item = (ListRowItem<IDPIssue, LibraryRowHolder.LibraryViewHolder>) listItem;
                    IDPIssue model = item.getModel();
                    requestData(FragmentLibrary.this.adapter, model.getDomainCode());
                }
            }
        });
        return layout;
    }

    /**
     * Guards the first load so the resume path and the connectivity receiver together start it
     * only once for each view.
     */
    private boolean started = false;

    private final BroadcastReceiver connectionChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean connected = NetworkUtils.isConnected(context);
            if (connected) {
                ILog.d("reader/listener", "network went online !");
                // Only a connection after a start that never happened matters; once started,
                // reconnects do not reload.
                if (!started) {
                    startup();
                }
            } else {
                ILog.d("reader/listener", "network went offline ! do nothing.");
            }
        }
    };

    public void onResume() {
        super.onResume();

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // at once. The started flag keeps that from starting a second load alongside the call
        // below.
        getContext().registerReceiver(connectionChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        boolean connected = NetworkUtils.isConnected(getActivity());
        // While offline, the list stays hidden behind the warning until the receiver sees a
        // connection.
        if (!connected) {
            warning.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        else {
            startup();
        }

    }

    private void startup() {
        // Swaps the views back in case the warning was showing, then loads the first batch of ten
        // from offset 0.
        if (!started) {
            started = true;
            listView.setVisibility(View.VISIBLE);
            warning.setVisibility(View.GONE);
            requestData(adapter, domainCode);
        }
    }



    public void onPause() {
        super.onPause();

        getContext().unregisterReceiver(connectionChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels any request still in flight so its callbacks do not reach the old view's
        // adapter.
        if (subscriptionIssues != null && !subscriptionIssues.isUnsubscribed()) {
            subscriptionIssues.unsubscribe();
        }
        // A new view comes with a new, empty list: its first page loads again from the start.
        started = false;
        receivedIssues = 0;
    }

    private void requestData(final PinnedSectionAdapter<Void, Void, IDPIssue, LibraryRowHolder.LibraryViewHolder> adapter, String domainCode) {
        ((BaseActivityReader)getActivity()).setLoading(true);

        // The first request starts at 0; later ones start after every issue received so far, the
        // unpublished ones the list leaves out included.
        int offset = receivedIssues;

        // Fetches ten issues on a new thread and delivers the result on the main thread, where the
        // adapter and views may be changed. The subscription is stored so onDestroyView can cancel
        // it, and each callback clears it when done.
        subscriptionIssues = serviceIdp.getIssues(domainCode, 10, offset).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<IDPIssue.IDPIssuesResponse>() {
            @Override
            public void onCompleted() {
                if (subscriptionIssues != null && !subscriptionIssues.isUnsubscribed()) {
                    subscriptionIssues.unsubscribe();
                    subscriptionIssues = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading state stops and a toast asks the user to retry later. No
                // rows are added and receivedIssues is unchanged, so the next scroll-triggered
                // request uses the same offset.
                ILog.e(e.getLocalizedMessage(), e);
                ((BaseActivityReader)getActivity()).setLoading(false);
                Toast.makeText(getContext(), "Erro na listagem. Tente de novo mais tarde.", Toast.LENGTH_SHORT).show();

                if (subscriptionIssues != null && !subscriptionIssues.isUnsubscribed()) {
                    subscriptionIssues.unsubscribe();
                    subscriptionIssues = null;
                }
            }

            @Override
            public void onNext(IDPIssue.IDPIssuesResponse idpIssues) {
                ILog.d("idp", "got " + idpIssues.size() + ", redirecting to library...");
                append(adapter, idpIssues);
                ((BaseActivityReader)getActivity()).setLoading(false);

                if (subscriptionIssues != null && !subscriptionIssues.isUnsubscribed()) {
                    subscriptionIssues.unsubscribe();
                    subscriptionIssues = null;
                }
            }
        });
    }

    private void append(PinnedSectionAdapter<Void, Void, IDPIssue, LibraryRowHolder.LibraryViewHolder> adapter, IDPIssue.IDPIssuesResponse idpIssues) {
        // The offset counts unpublished issues too. A batch of 10 with 2 unpublished adds 8 rows
        // but moves the next offset from 0 to 10, so the service does not send those skipped
        // issues again.
        receivedIssues += idpIssues.size();
        for (final IDPIssue idpIssue : idpIssues) {
            if (idpIssue.isPublished()) {
                ListRowItem<IDPIssue, LibraryRowHolder.LibraryViewHolder> item = new ListRowItem<>(
                        new LibraryRowHolder(getContext())
                );
                item.setModel(idpIssue);
                // Clicking a row opens ActivitySummary for that issue, passing its domain code and
                // absolute URI under the same extra keys the paywall uses.
                item.setOnItemClickListener(new ListItem.OnItemClickListener<IDPIssue>() {
                    @Override
                    public void onClick(IDPIssue idpIssue) {
                        Bundle extra = new Bundle();
                        extra.putString("domain", idpIssue.getDomainCode());
                        extra.putString("targetPageUri", idpIssue.getAbsoluteUri().toString());

                        new ActivityNavigator(getActivity(), ActivitySummary.class)
                                .setExtra(extra)
                                .execute();
                    }
                });

                adapter.add(item);
            }
        }
    }

}
