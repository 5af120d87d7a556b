/*
 * Taps links in a site page through the web view client and checks where each kind goes. Article
 * links open the article screen. Reader links open a reader page or the library. Share links open
 * a chooser, and other addresses open an ACTION_VIEW intent. A link that no installed app can take
 * is consumed quietly. tap returns whether the client took the link and lets 300 ms pass so any
 * screen started becomes current.
 */
package pt.impresa.android.reader.expresso.site;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.leitor.ActivityLibrary;
import pt.impresa.android.reader.expresso.leitor.ActivityReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.extra;
import static pt.impresa.android.reader.expresso.AppHost.webView;

/**
 * A link tapped in a site page opens the article screen, the reader, the share sheet or an
 * external viewer, by its address.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteLinksTest {
    private final AppHost host = new AppHost();

    /** Taps a link in the page: the web view asks its client whether the app takes it. */
    private boolean tap(WebView web, String url) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the app handles the link itself and the web view does not load it.
        boolean consumed = client.shouldOverrideUrlLoading(web, url);
        host.run(300, null);
        return consumed;
    }

    @Test
    public void articleLinkOpensTheArticleScreen() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);
        assertTrue(tap(web, "http://apps.news.example/politica/2017-09-20-o-titulo?ref=home"));

        ActivitySiteContent article = (ActivitySiteContent) host.current();
        // The article screen loads the link over https with its query, while the site page keeps
        // its own address.
        assertEquals("https://apps.news.example/politica/2017-09-20-o-titulo?ref=home",
                shadowOf(webView(article)).getLastLoadedUrl());
        // The site page itself stays where it was.
        assertEquals("https://apps.news.example", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void readerLinksOpenThePageOrTheLibrary() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);

        // The fragment after library/ gives the domain as its first segment. targetPageUri is the
        // whole remainder with a leading slash.
        assertTrue(tap(web, "http://reader.news.example/#library/expressodiario/2024-01-12/diario/abertura/capa"));
        assertTrue(host.current() instanceof ActivityReader);
        assertEquals("expressodiario", extra(host.current(), "domain"));
        assertEquals("/expressodiario/2024-01-12/diario/abertura/capa", extra(host.current(), "targetPageUri"));

        // With only a domain after library/, the library opens instead of a page.
        assertTrue(tap(web, "http://reader.news.example/#library/expresso"));
        assertTrue(host.current() instanceof ActivityLibrary);
        assertEquals("expresso", extra(host.current(), "domain"));
    }

    @Test
    public void shareLinkOpensTheShareSheet() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        // The title and url query values are percent-decoded into the subject and text of an
        // ACTION_SEND intent inside a chooser. The site home stays current.
        assertTrue(tap(webView(site),
                "app://share?title=O%20t%C3%ADtulo&url=http%3A%2F%2Fwww.news.example%2Fa%3Fb%3D1"));

        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("O título", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.news.example/a?b=1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(host.current() instanceof ActivitySite);
    }

    @Test
    public void otherLinksGoToAnExternalViewer() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        // Addresses of any other host go out unchanged as an ACTION_VIEW intent.
        assertTrue(tap(webView(site), "https://www.elsewhere.example/page?x=1"));

        Intent view = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.elsewhere.example/page?x=1", view.getDataString());
        assertTrue(host.current() instanceof ActivitySite);
    }

    @Test
    public void linkNoInstalledAppOpensIsIgnored() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        // As on a device, starting a screen that no installed app has fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(tap(webView(site), "whatsapp://send?text=O%20t%C3%ADtulo"));
        assertTrue(host.current() instanceof ActivitySite);
    }
}
