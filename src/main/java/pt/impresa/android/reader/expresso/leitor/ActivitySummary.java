/*
 * Shows an issue's summary. The issue is chosen by targetPageUri when one is given, and otherwise
 * it is the latest issue for the domain. As in the reader, onResume registers a connectivity
 * receiver and calls startup when online, and startup issues the request once. onPause cancels a
 * request that hasn't answered so that it is issued again. getTarget shows a FragmentSemanario
 * when the issue yields several summary models and a FragmentSingleIssue when it yields one.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.NetworkUtils;
import pt.impresa.android.reader.expresso.FragmentErrorLoading;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;
import pt.impresa.android.reader.expresso.leitor.model.IssueSummaryModelBuilder;
import pt.impresa.android.reader.expresso.leitor.request.IRequest;
import pt.impresa.android.reader.expresso.leitor.request.IdpService;
import pt.impresa.android.reader.expresso.leitor.request.IssueDetailsRequest;
import pt.impresa.android.reader.expresso.leitor.request.LatestIssueDetailsRequest;
import pt.impresa.android.reader.expresso.leitor.request.RequestListener;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.semanario.FragmentSemanario;
import pt.impresa.android.reader.expresso.leitor.summary.FragmentSingleIssue;

import rx.Subscription;

public class ActivitySummary extends BaseActivityReader {

    /**
     * May be null or blank, in which case startup asks for the latest issue instead.
     */
    private String targetPageUri;
    private Subscription issueSubscription;
    private View warning;

    /**
     * Active only between onResume and onPause; going online starts the request if it hasn't been
     * started.
     */
    private final BroadcastReceiver connectionChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.isConnected(context);
            if (connected) {
                ILog.d("reader/listener", "network went online !");

                if (!ActivitySummary.this.started) {
                    startup();
                }
            } else {
                ILog.d("reader/listener", "network went offline ! do nothing.");
            }
        }
    };
    /**
     * Set when startup begins, so the summary request is issued once per activity instance; cleared
     * only when onPause cancels the request before it answers, so that onResume issues it again.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras use the same nested "navigate" and "extra" bundles as the reader, each read
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        Bundle argument = bundle.getBundle("navigate");
        Bundle extra = argument.getBundle("extra");

        targetPageUri = extra.getString("targetPageUri");

        ILog.d("reader", "domain=" + getDomain() + ", targetPageUri=" + targetPageUri);

        warning = findViewById(R.id.warning);

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_reader_summary));
    }

    /**
     * A list of two or more models becomes one FragmentSemanario holding the whole list; a list of
     * one becomes a FragmentSingleIssue for that model.
     */
    private Fragment getTarget(IDPIssue issue) {
        List<IdpIssueSummaryModel> list = IssueSummaryModelBuilder.with(issue).build();

        boolean multiple = list.size() > 1;
        return multiple ? FragmentSemanario.newInstance(list) : FragmentSingleIssue.newInstance(list.get(0));
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(connectionChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        boolean connected = NetworkUtils.isConnected(this);
        if (!connected) {
            warning.setVisibility(View.VISIBLE);
        } else {
            startup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both steps must run here to undo what onResume set up: cancel the request (onResume
        // issues it again), then drop the receiver registered there.
        if (issueSubscription != null && !issueSubscription.isUnsubscribed()) {
            issueSubscription.unsubscribe();
            started = false;
        }

        unregisterReceiver(connectionChangeListener);
    }

    private void startup() {
        if (!started) {
            this.started = true;

            warning.setVisibility(View.GONE);

            // Both completion callbacks clear issueSubscription first, so onPause won't cancel a
            // request that has already answered.
            RequestListener<IDPIssue> actualListener = new RequestListener<IDPIssue>() {
                @Override
                public void onError(Throwable throwable) {
                    issueSubscription = null;
                    setLoading(false);

                    // Unlike the reader, a failure here always shows the error fragment and never
                    // the offline warning.
                    getFragmentNavigator().execute(FragmentErrorLoading.newInstance("Erro a obter o sumário"), false);
                }

                @Override
                public void onBefore() {
                    setLoading(true);
                }

                @Override
                public void onAfter(IDPIssue result) {
                    issueSubscription = null;
                    Fragment fragment = getTarget(result);
                    if (fragment != null) {
                        getFragmentNavigator().execute(fragment, false);
                    }
                    setLoading(false);
                }
            };
            // The request argument depends on the case: the target page uri for a specific issue,
            // or the domain for the latest one. For example, a targetPageUri of "  " trims to
            // empty, so the latest-issue request runs with the domain.
            String actualEntrypoint = getDomain();
            IRequest<String, Subscription> actualRequest;
            if (targetPageUri != null && !targetPageUri.trim().isEmpty()) {
                actualRequest = new IssueDetailsRequest(new IdpService(this), actualListener);
                actualEntrypoint = targetPageUri;
            } else {
                actualRequest = new LatestIssueDetailsRequest(new IdpService(this), actualListener);
            }

            // The returned subscription is kept so that onPause can cancel the request.
            issueSubscription = actualRequest.execute(actualEntrypoint);
        }
    }
}
