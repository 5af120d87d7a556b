/*
 * Displays the pages of one issue in a reader fragment, opened at the page given by targetPageUri.
 * onResume registers a connectivity receiver and, when the device is online, calls startup, which
 * requests the issue details; the receiver calls startup again when the network returns. On
 * success, the first summary model is shown in FragmentIssueReader, scrolled to the matching page.
 * Each loaded page's metadata then drives the share item. The toolbar's up button leads to
 * ActivitySummary, and share builds a link from the current page.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brilevel.android.ui.FragmentNavigator;

import java.util.List;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.MenuItemConfigurer;
import pt.impresa.android.expresso.NetworkUtils;
import pt.impresa.android.expresso.ShareAction;
import pt.impresa.android.reader.expresso.FragmentErrorLoading;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.model.IdpIssueSummaryModel;
import pt.impresa.android.reader.expresso.leitor.model.IssueSummaryModelBuilder;
import pt.impresa.android.reader.expresso.leitor.request.IdpService;
import pt.impresa.android.reader.expresso.leitor.request.IssueDetailsRequest;
import pt.impresa.android.reader.expresso.leitor.request.RequestListener;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPIssue;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.site.BackPressedListener;
import pt.impresa.android.reader.expresso.site.ExpressoWebViewPageLoadedAdapter;
import pt.impresa.android.reader.expresso.site.WebViewPageLoadedListener;

import rx.Subscription;

public class ActivityReader extends ExpressoActivity {

    /**
     * Metadata of the page the reader loaded last; while it is null, the share item is disabled
     * and share does nothing.
     */
    private WebViewPageLoadedListener.PageMetadata pageMetadata;

    private String domain;
    private String targetPageUri;

    private FragmentNavigator fragmentNavigator;
    /**
     * The pending issue request. startup sets it and both request callbacks reset it to null, so a
     * non-null value means the request has not answered yet.
     */
    private Subscription issueSubscription;
    /**
     * Offline notice, shown when resuming without a connection or when the request fails while
     * offline, and hidden whenever the loading state changes.
     */
    private View warning;
    private View loadingContainer;
    /**
     * Set in onCreateOptionsMenu; both that method and the page-loaded callback update its enabled
     * state from pageMetadata.
     */
    private MenuItem shareItem;

    /**
     * Acts only between onResume and onPause, where it is registered and unregistered. Going
     * online starts the request if it hasn't been started; going offline leaves the screen as it
     * is.
     */
    private final BroadcastReceiver connectionChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.isConnected(context);
            if (connected) {
                ILog.d("reader/listener", "network went online !");

                if (!ActivityReader.this.started) {
                    startup();
                }
            } else {
                ILog.d("reader/listener", "network went offline ! do nothing.");
            }
        }
    };
    /**
     * Set when startup begins, so the issue request is issued once per activity instance; cleared
     * only when onPause cancels the request before it answers, so that onResume issues it again.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader);

        // The same nested layout as the other reader screens: the intent extras hold "navigate",
        // which holds "extra", and every level is read without a null check.
        Bundle bundle = getIntent().getExtras();
        Bundle argument = bundle.getBundle("navigate");
        Bundle extra = argument.getBundle("extra");

        domain = extra.getString("domain");
        targetPageUri = extra.getString("targetPageUri");

        ILog.d("reader", "domain=" + domain + ", targetPageUri=" + targetPageUri);

        ExpressoActionBar
                .builder(this)
                .withToolbar((Toolbar) findViewById(R.id.toolbar))
                .withTitle("")
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());

        // These views are looked up here because onResume, which runs next, may show the warning
        // straight away.
        loadingContainer = findViewById(R.id.loadingContainer);
        warning = findViewById(R.id.warning);

        // Every fragment this screen shows goes into the container view; onBackPressed asks the
        // same navigator for its current fragment.
        fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.container);

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_reader_content));
    }

    /**
     * Calls can come both from onResume and from the connectivity receiver; the flag lets only the
     * first one issue the request.
     */
    private void startup() {
        if (!started) {
            this.started = true;

            // Hides an offline notice left over from an earlier resume.
            warning.setVisibility(View.GONE);

            // The subscription returned by execute is kept so that onPause can cancel the request.
            issueSubscription = new IssueDetailsRequest(new IdpService(this), new RequestListener<IDPIssue>() {
                @Override
                public void onError(Throwable throwable) {
                    // With the reference cleared, a later onPause finds nothing to cancel and
                    // leaves started set.
                    issueSubscription = null;
                    setLoading(false);

                    // Connectivity is checked again to tell a dropped connection, which shows the
                    // warning, from any other failure, which shows an error fragment.
                    boolean connected = NetworkUtils.isConnected(ActivityReader.this);
                    if (!connected) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        fragmentNavigator.execute(FragmentErrorLoading.newInstance("Erro a obter detalhes da edição"), false);
                    }
                }

                @Override
                public void onBefore() {
                    setLoading(true);
                }

                @Override
                public void onAfter(IDPIssue issue) {
                    issueSubscription = null;
                    // Only the first model built from the issue is shown.
                    List<IdpIssueSummaryModel> models = IssueSummaryModelBuilder.with(issue).build();

                    IdpIssueSummaryModel model = models.get(0);
                    // Finds the index of the page whose absolute uri equals targetPageUri,
                    // ignoring case. For pages A, B and C with a target equal to C's uri, the loop
                    // stops at i = 2. If nothing matches, or the target is null, scrollTo stays 0
                    // and the reader opens at the first page.
                    int scrollTo = 0;
                    int i = 0;
                    for (IDPPage page : model.getPages()) {
                        String pageUrl = page.getAbsoluteUri().toString();
                        if (pageUrl.equalsIgnoreCase(targetPageUri)) {
                            scrollTo = i;
                            break;
                        }

                        i++;
                    }
                    // The adapter's callback stores each loaded page's metadata, so share acts on
                    // the page that loaded last.
                    fragmentNavigator.execute(FragmentIssueReader.newInstance(model, scrollTo, new ExpressoWebViewPageLoadedAdapter(ActivityReader.this) {
                        @Override
                        public void onPageLoaded(WebViewPageLoadedListener.PageMetadata metadata) {
                            pageMetadata = metadata;
                            shareItem.setEnabled(pageMetadata != null);
                        }
                    }), false);
                    // The loading view is hidden only after the reader fragment has been handed to
                    // the navigator.
                    setLoading(false);
                }
            }).execute(targetPageUri );
        }
    }

    /**
     * Hiding the warning on every change means a caller that wants it visible, as onError does
     * offline, must show it after this call.
     */
    private void setLoading(boolean value) {
        warning.setVisibility(View.GONE);
        loadingContainer.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(connectionChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // While offline, only the warning is shown; the receiver registered just above calls
        // startup once a connection appears.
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

        // Pairs with the registration in onResume. Unregistering a receiver that isn't registered
        // throws, so the two calls must stay matched.
        unregisterReceiver(connectionChangeListener);

        // Stops an in-flight issue request when the activity leaves the foreground; onResume
        // issues it again.
        if (issueSubscription != null && !issueSubscription.isUnsubscribed()) {
            issueSubscription.unsubscribe();
            started = false;
        }
    }

    /**
     * A current fragment that implements BackPressedListener handles back first; the activity acts
     * only if the fragment returns false.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = fragmentNavigator.getCurrent();
        if (fragment instanceof BackPressedListener) {
            boolean consumed = ((BackPressedListener) fragment).onBackPressed();
            if (consumed) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reader, menu);

        // The summary item uses a custom layout, font and size. Tapping it opens ActivitySummary
        // for this domain and leaves the reader open.
        MenuItemConfigurer
                .with(this)
                .setFont("RobotoCondensed-Regular.ttf")
                .setFontColor(R.color.toolbar_options_color)
                .setLayoutInflater(getLayoutInflater())
                .setText("SUMÁRIO")
                .setFontSize(20.0F)
                .setLayoutResource(R.layout.custom_actiobar_menuitem_noseparator)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extra = new Bundle();
                        extra.putString("domain", domain);

                        new ActivityNavigator(ActivityReader.this, ActivitySummary.class)
                                .setExtra(extra)
                                .execute();
                    }
                })
                .configure(menu.findItem(R.id.action_sumario));

        // The enabled state follows pageMetadata, which may already be set when the menu is built
        // again.
        shareItem = menu.findItem(R.id.action_share);
        shareItem.setEnabled(pageMetadata != null);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();
        // Up returns to the summary with this domain and target page. CLEAR_TOP closes any
        // activities above an existing summary in the task, and setFinishSource closes this
        // reader.
        if (itemId == android.R.id.home) {
            Bundle extra = new Bundle();
            extra.putString("domain", domain);
            extra.putString("targetPageUri", targetPageUri);

            new ActivityNavigator(this, ActivitySummary.class)
                    .setFinishSource(true)
                    .setExtra(extra)
                    .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .execute();
        } else if (itemId == R.id.action_share) {
            // With no page loaded yet, share does nothing but is still reported as handled.
            if (pageMetadata != null) {
                Uri source = Uri.parse(pageMetadata.url);

                // The link keeps only the page's path, fragment and query, placed on a fixed base
                // in place of the page's own scheme and host. For example, a page with path /a/b,
                // query p=1 and fragment s gives the base followed by /a/b?p=1#s.
                Uri.Builder builder = Uri.parse("http://reader.example").buildUpon();

                String encodedPath = source.getEncodedPath();
                // Blank paths and fragments are skipped so the link doesn't end with an empty
                // segment or a bare "#". The builder puts the slash before the path itself.
                if (encodedPath != null && !encodedPath.trim().isEmpty()) {
                    builder.appendEncodedPath(encodedPath.startsWith("/") ? encodedPath.substring(1) : encodedPath);
                }

                String encodedFragment = source.getEncodedFragment();
                if (encodedFragment != null && !encodedFragment.trim().isEmpty()) {
                    builder.encodedFragment(encodedFragment);
                }

                // getQuery returns the decoded query, which the builder then encodes again.
                builder.query(source.getQuery());

                ShareAction
                        .with(this)
                        .setTitle(pageMetadata.title)
                        .setUrl(builder.build().toString())
                        .run();

            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
