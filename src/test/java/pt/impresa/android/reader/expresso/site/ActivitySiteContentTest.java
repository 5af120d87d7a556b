package pt.impresa.android.reader.expresso.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the article screen shows the page, shares its public address once the page has loaded,
 * and goes up to the site home.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySiteContentTest {
    private static final String ARTICLE = "http://apps.news.example/politica/2017-09-20-o-titulo";
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        Tracker.SENT_HITS.clear();
    }

    /** Opens the article from a link in the site home, as a reader does. */
    private ActivitySiteContent openArticle() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = ActivitySiteTest.webView(site);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ARTICLE + "?ref=home");
        host.run(300, null);
        return (ActivitySiteContent) host.current();
    }

    private static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    @Test
    public void showsTheArticleAndSharesItsPublicAddress() throws Exception {
        ActivitySiteContent article = openArticle();
        WebView web = ActivitySiteTest.webView(article);
        assertEquals(ARTICLE + "?ref=home", shadowOf(web).getLastLoadedUrl());
        assertEquals("Site - Artigo", Tracker.SENT_HITS.get(Tracker.SENT_HITS.size() - 1).get("&cd"));
        assertFalse(toolbar(article).getMenu().findItem(R.id.action_share).isEnabled());

        // The page has loaded: its view is reported as an article and it can be shared.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "O título");
        Map<String, String> hit = Tracker.SENT_HITS.get(Tracker.SENT_HITS.size() - 1);
        assertEquals("Details", hit.get("&ea"));
        assertEquals("http://www.news.example/politica/2017-09-20-o-titulo", hit.get("&el"));
        host.run(100, null);
        View share = article.findViewById(R.id.action_share);
        assertTrue(share.isEnabled());
        share.performClick();
        host.run(100, null);

        Intent send = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("O título", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.news.example/politica/2017-09-20-o-titulo", send.getStringExtra(Intent.EXTRA_TEXT));

        // Up goes to the site home (Robolectric leaves the system's part of it undone).
        assertEquals(ActivitySite.class.getName(), NavUtils.getParentActivityIntent(article).getComponent().getClassName());
    }

    @Test
    public void shareDoesNothingBeforeThePageHasLoaded() throws Exception {
        ActivitySiteContent article = openArticle();
        host.run(100, null);
        article.findViewById(R.id.action_share).performClick();
        host.run(100, null);
        assertTrue(host.external.isEmpty());
    }

    @Test
    public void upFromANotificationsArticleRebuildsTheSiteHome() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("url", ARTICLE);
        extra.putBoolean("mustRecreateTask", true);
        Bundle navigate = new Bundle();
        navigate.putBundle("extra", extra);
        ActivitySiteContent article = host.launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySiteContent.class)
                .putExtra("navigate", navigate));
        assertEquals(ARTICLE, shadowOf(ActivitySiteTest.webView(article)).getLastLoadedUrl());

        ActivitySiteTest.tapToolbarButton(article);
        host.run(300, null);
        assertTrue(host.current() instanceof ActivitySite);
    }
}
