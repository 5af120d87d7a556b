/*
 * Shows one web page in a web view fragment, with an up arrow and a share action. The fragment's
 * page-loaded callback stores the page metadata in this activity and enables the share item.
 * Sharing later rebuilds the page address on a fixed public host from that metadata. The
 * mustRecreateTask flag read from the launch extras is handed to up navigation.
 */
package pt.impresa.android.reader.expresso.site;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.brilevel.android.ui.FragmentNavigator;
import com.brilevel.android.ui.NavUtilillities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pt.impresa.android.expresso.ActivityNavigatorListener;
import pt.impresa.android.expresso.ExpressoActionBar;
import pt.impresa.android.expresso.ExpressoActivity;
import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ShareAction;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;

public class ActivitySiteContent extends ExpressoActivity {

    /**
     * Set from the launch extras in the fragment factory and passed to navigateUp; false unless
     * the extras set it.
     */
    private boolean mustRecreateTask =  false;

    /**
     * Null until a page load reports metadata; the share item is enabled only while it is
     * non-null.
     */
    private WebViewPageLoadedListener.PageMetadata pageMetadata;
    private MenuItem shareItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site_content);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ExpressoActionBar.builder(this)
                .withToolbar(toolbar)
                .withTitle("")
                .withDisplayHomeAsUpEnabled(true)
                .withMenuIndicator(R.drawable.ic_action_navigation_arrow_back)
                .setup(getLayoutInflater());

        final FragmentNavigator fragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), R.id.container);

        ActivityNavigatorListener.with(fragmentNavigator)
                .with(getIntent()).with(new ActivityNavigatorListener.FragmentFactory() {
            @Override
            public Fragment create(Bundle extra) {
                FragmentSiteWebView fragment = null;

                // Extends the analytics adapter so each page load first records its metadata and
                // updates the share item here, then sends the usual analytics event through super.
                ExpressoWebViewPageLoadedAdapter expressoWebViewPageLoadedAdapter = new ExpressoWebViewPageLoadedAdapter(ActivitySiteContent.this) {
                    @Override
                    public void onPageLoaded(final PageMetadata pageMetadata) {
                        ActivitySiteContent.this.pageMetadata = pageMetadata;
                        shareItem.setEnabled(ActivitySiteContent.this.pageMetadata != null);
                        super.onPageLoaded(pageMetadata);
                    }
                };

                if (extra != null) {

                    ArrayList<String> queryParameterKeys = extra.getStringArrayList("queryParameterKeys");
                    Bundle queryParametersBundle = extra.getBundle("queryParameters");
                    Map<String, String> queryParameters = null;
                    // Same rule as the main site screen: the key list and the value bundle must
                    // both exist and the list must be non-empty, otherwise no parameters are
                    // passed.
                    if (queryParameterKeys != null && !queryParameterKeys.isEmpty() && queryParametersBundle != null) {
                        queryParameters = new HashMap<String, String>(queryParameterKeys.size());
                        for (String key : queryParameterKeys) {
                            queryParameters.put(key, queryParametersBundle.getString(key));
                        }
                    }

                    String url = extra.getString("url");

                    fragment = FragmentSiteWebView.newInstance(url, queryParameters, expressoWebViewPageLoadedAdapter);

                    // Defaults to false when the extra is absent.
                    mustRecreateTask = extra.getBoolean("mustRecreateTask", false);
                }

                // Launches without extras fall back to the default start address, still using the
                // metadata-recording adapter.
                if (fragment == null) {
                    fragment = FragmentSiteWebView.newInstance("http://apps.news.example", null, expressoWebViewPageLoadedAdapter);
                }

                return fragment;
            }
        }).execute();

        ExpressoAnalytics.sendScreenEvent(this, getString(R.string.ga_screen_article));
    }

    /**
     * True only for a non-blank URL found exactly in the stored bookmark set; a missing set counts
     * as not bookmarked.
     */
    private boolean isBookmarked(final String url) {
        if (url != null && !url.trim().isEmpty()) {
            final Set<String> bookmarks = SharedPreferencesUtils.readStringSet(this, getString(R.string.bookmarks));
            if (bookmarks != null && bookmarks.contains(url)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.site_content, menu);

        shareItem = menu.findItem(R.id.action_share);
        // The item starts disabled until a page load has supplied metadata.
        shareItem.setEnabled(pageMetadata != null);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checked again each time the menu is prepared, so the enabled state follows the current
        // metadata.
        shareItem.setEnabled(pageMetadata != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the up and share branches report the item as consumed; only other items
        // go to the superclass.
        boolean handled = true;

        if (item.getItemId() == android.R.id.home) {
            NavUtilillities.navigateUp(this, mustRecreateTask);
        }
        else if (item.getItemId() == R.id.action_share) {
            if (pageMetadata != null) {
                // build sharable uri
                Uri source = Uri.parse(pageMetadata.url);
                // Only the path and query carry over, not the host or fragment. Example: a page
                // with path /sec/item and query x=1 becomes the public base with sec/item appended
                // and x=1 copied, giving base/sec/item?x=1.
                String sourcePath = source.getEncodedPath();

                Uri.Builder destination = Uri.parse("http://www.news.example").buildUpon();
                if (sourcePath != null && !sourcePath.trim().isEmpty()) {
                    // appendEncodedPath adds its own slash after the base, so keeping the leading
                    // one would double it.
                    if (sourcePath.startsWith("/")) {
                        sourcePath = sourcePath.substring(1);
                    }

                    destination.appendEncodedPath(sourcePath);
                }
                destination.encodedQuery(source.getEncodedQuery());

                // The page title from the metadata and the rebuilt URL are handed to the share
                // action.
                ShareAction.with(this)
                        .setTitle(pageMetadata.title)
                        .setUrl(destination.build().toString())
                        .run();
            }
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
