/*
 * Drives real screens through AppHost and reads back the hits recorded in Tracker.SENT_HITS. Each
 * test launches a screen and checks the screen view it reports at once. It then plays the web
 * view's title callback to set off the page event, and for an article it also taps share. Lookups
 * always take the latest hit matching &t and &ea, so earlier hits of the same kind do not disturb
 * the checks.
 */
package pt.impresa.android.reader.expresso;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.AppHost.webView;

/**
 * The screens and events the app reports reach the analytics stand-in. (Login, logout and
 * purchase hits are checked in those jobs' own tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The label expected on the article's hits. Its host differs from the link launched in the
     * first test, so the assertions also cover the address the app maps that link to.
     */
    private static final String PUBLIC_ARTICLE = "http://www.news.example/politica/2016-01-15-um-artigo";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void articleScreenViewAndShareEventArrive() throws Exception {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.newspaper.example/politica/2016-01-15-um-artigo"),
                context, ActivityUrlListener.class));
        // ActivityUrlListener hands the link on to the article screen; run keeps the looper going
        // until that screen is on top or 5000 ms have passed.
        assertTrue(host.run(5000, () -> host.current() instanceof ActivitySiteContent));
        ActivitySiteContent article = (ActivitySiteContent) host.current();
        Map<String, String> screen = hit("screenview", null);
        assertEquals("Site - Artigo", screen.get("&cd"));
        assertEquals(context.getString(R.string.google_analytics_appname), screen.get("&an"));

        // The page reports its title, as the browser does once it has loaded.
        WebView web = webView(article);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Um artigo");
        assertEquals(PUBLIC_ARTICLE, hit("event", "Details").get("&el"));

        assertTrue(shadowOf(article).clickMenuItem(R.id.action_share));
        // Gives the share action's work, and any intent it starts, a chance to be processed before
        // its hit is looked up.
        host.run(200, null);
        Map<String, String> share = hit("event", "Share");
        assertEquals("Content", share.get("&ec"));
        assertEquals(PUBLIC_ARTICLE, share.get("&el"));
        // The screen name is not carried on to later hits.
        assertNull(share.get("&cd"));
    }

    @Test
    public void siteHomeIsReportedAsASectionView() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        assertEquals("Site", hit("screenview", null).get("&cd"));
        WebView web = webView(site);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Início");
        assertEquals("http://www.news.example", hit("event", "Section").get("&el"));
        // A home page must not also be counted as an article view.
        assertNull(lastHit("event", null, "Details"));
    }

    /** The latest hit of the given type (and event action), failing when there is none. */
    private static Map<String, String> hit(String type, String action) {
        // The category is left open; type and action narrow the search, and a null action matches
        // any.
        Map<String, String> hit = lastHit(type, null, action);
        assertNotNull("no " + type + " " + action + " hit in " + Tracker.SENT_HITS, hit);
        return hit;
    }
}
