/*
 * Opens the article screen, either from a link tapped in the site home or directly with a "url"
 * extra, and checks the address it loads. Share stays disabled until the page reports its title.
 * The title triggers an analytics hit and enables sharing of the public address through a chooser.
 * Up leads to the site home, and a notification-launched article rebuilds it.
 */
package pt.impresa.android.reader.expresso.site;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.AppHost.navigate;
import static pt.impresa.android.reader.expresso.AppHost.tapToolbarButton;
import static pt.impresa.android.reader.expresso.AppHost.toolbar;
import static pt.impresa.android.reader.expresso.AppHost.webView;

/**
 * The article screen shows the page, shares its public address once the page has loaded,
 * and goes up to the site home.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySiteContentTest {
    private static final String ARTICLE = "http://apps.news.example/politica/2017-09-20-o-titulo";
    /** The article's address as loaded: the site is loaded over https. */
    private static final String LOADED = "https://apps.news.example/politica/2017-09-20-o-titulo";
    private final AppHost host = new AppHost();

    /** Opens the article from a link in the site home, as a reader does. */
    private ActivitySiteContent openArticle() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);
        // This calls the web view client the way a tap on a site link does. The ?ref=home query is
        // carried along to the article.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ARTICLE + "?ref=home");
        host.run(300, null);
        return (ActivitySiteContent) host.current();
    }

    @Test
    public void showsTheArticleAndSharesItsPublicAddress() throws Exception {
        ActivitySiteContent article = openArticle();
        WebView web = webView(article);
        assertEquals(LOADED + "?ref=home", shadowOf(web).getLastLoadedUrl());
        assertEquals("Site - Artigo", lastHit(null, null, null).get("&cd"));
        // Share starts disabled because no title has arrived yet.
        assertFalse(toolbar(article).getMenu().findItem(R.id.action_share).isEnabled());

        // The page has loaded: its view is reported as an article and it can be shared.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "O título");
        Map<String, String> hit = lastHit(null, null, null);
        assertEquals("Details", hit.get("&ea"));
        assertEquals("http://www.news.example/politica/2017-09-20-o-titulo", hit.get("&el"));
        // The menu only shows the enabled share item after the main looper has run.
        host.run(100, null);
        View share = article.findViewById(R.id.action_share);
        assertTrue(share.isEnabled());
        share.performClick();
        host.run(100, null);

        // host.external records intents sent outside the app. The last one is the chooser, and the
        // ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent send = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("O título", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.news.example/politica/2017-09-20-o-titulo", send.getStringExtra(Intent.EXTRA_TEXT));

        // Up goes to the site home (Robolectric leaves the system's part of it undone).
        assertEquals(ActivitySite.class.getName(), NavUtils.getParentActivityIntent(article).getComponent().getClassName());
    }

    @Test
    public void sharedAddressKeepsThePagesQuery() throws Exception {
        Bundle extra = new Bundle();
        // The page is launched directly with a search address. Its q and pagina query stay in the
        // shared address, unlike the ref query above.
        extra.putString("url", "http://apps.news.example/pesquisa?q=orcamento&pagina=2");
        ActivitySiteContent page = host.launch(navigate(ActivitySiteContent.class, extra));
        WebView web = webView(page);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Pesquisa");
        host.run(100, null);
        page.findViewById(R.id.action_share).performClick();
        host.run(100, null);

        Intent send = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.news.example/pesquisa?q=orcamento&pagina=2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareDoesNothingBeforeThePageHasLoaded() throws Exception {
        ActivitySiteContent article = openArticle();
        host.run(100, null);
        // No title has been received, so the click starts nothing and host.external stays empty.
        article.findViewById(R.id.action_share).performClick();
        host.run(100, null);
        assertTrue(host.external.isEmpty());
    }

    @Test
    public void upFromANotificationsArticleRebuildsTheSiteHome() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("url", ARTICLE);
        // mustRecreateTask makes up rebuild the site home and make it the current screen, instead
        // of only finishing the article.
        extra.putBoolean("mustRecreateTask", true);
        ActivitySiteContent article = host.launch(navigate(ActivitySiteContent.class, extra));
        assertEquals(LOADED, shadowOf(webView(article)).getLastLoadedUrl());

        tapToolbarButton(article);
        host.run(300, null);
        assertTrue(host.current() instanceof ActivitySite);
    }
}
