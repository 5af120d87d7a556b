/*
 * Checks where links end up in the app. Each link goes through follow, which launches the link
 * screen on the shared AppHost, waits, asserts that the link screen finished and returns whichever
 * activity is then current. The tests then check that activity's type, the URL its WebView was
 * last told to load, or its intent extras. Site links should be rewritten onto the apps host.
 * Reader links are routed by their fragment to the reader or the library. Any other link should
 * leave as an ACTION_VIEW intent recorded in host.external. The last test skips the link screen
 * and hands links straight to a reader page's WebViewClient.
 */
package pt.impresa.android.reader.expresso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.impresa.android.reader.expresso.leitor.ActivityLibrary;
import pt.impresa.android.reader.expresso.leitor.ActivityReader;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.extra;
import static pt.impresa.android.reader.expresso.AppHost.link;
import static pt.impresa.android.reader.expresso.AppHost.webView;

/**
 * Links the app is handed (ActivityUrlListener) and reader links inside a reader page
 * (HandleExternalIdpUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with its own host
     * and empty external and reached lists.
     */
    private final AppHost host = new AppHost();

    /** Hands url to the app's link screen; answers the screen it leads to, after the link screen closed. */
    private Activity follow(String url) throws Exception {
        Activity listener = host.launch(link(url));
        host.run(500, null);
        // The link screen must close itself after dispatching; if it stayed open, current() would
        // still return it and every type check below would fail.
        assertTrue(listener.isFinishing());
        return host.current();
    }

    /**
     * Robolectric's shadow records the last URL handed to the WebView, which is how the tests see
     * the host rewrite without any page being fetched.
     */
    private static String loadedUrl(Activity site) {
        return shadowOf(webView(site)).getLastLoadedUrl();
    }

    @Test
    public void siteLinksOpenTheArticleOrTheSiteOnTheAppsHost() throws Exception {
        // A dated article path opens the article screen, while a plain section path further down
        // opens the site screen; in both cases the path is kept, the host is swapped for the apps
        // host and http becomes https.
        Activity article = follow("https://site.newspaper.example/politica/2024-01-05-o-orcamento-aprovado");
        assertTrue(article instanceof ActivitySiteContent);
        assertEquals("https://apps.news.example/politica/2024-01-05-o-orcamento-aprovado", loadedUrl(article));

        Activity section = follow("http://site.newspaper.example/economia/empresas");
        assertTrue(section instanceof ActivitySite);
        assertEquals("https://apps.news.example/economia/empresas", loadedUrl(section));
    }

    @Test
    public void readerLinksOpenThePageOrTheLibrary() throws Exception {
        final Activity reader = follow("http://reader.newspaper.example/#/library/expresso/2024-01-13/economia/empresas/energia");
        assertTrue(reader instanceof ActivityReader);
        // The reader fills its views only after loading, so the test waits up to 10 s for the
        // progress view to exist before reading it.
        assertTrue(host.run(10000, () -> reader.findViewById(R.id.readerProgressCurrent) != null));
        assertEquals("5", ((TextView) reader.findViewById(R.id.readerProgressCurrent)).getText().toString());
        assertEquals("Economia", ((TextView) reader.findViewById(R.id.sectionTitle)).getText().toString());

        Activity library = follow("http://reader.newspaper.example/#/library/expresso");
        assertTrue(library instanceof ActivityLibrary);
        // The domain segment of the fragment is passed on as the "domain" extra.
        assertEquals("expresso", extra(library, "domain"));
        // Without a domain the daily one's library opens.
        library = follow("http://reader.newspaper.example/#library");
        assertTrue(library instanceof ActivityLibrary);
        assertEquals("expressodiario", extra(library, "domain"));
    }

    @Test
    public void otherLinksGoToAnExternalViewer() throws Exception {
        for (String url : new String[] {"http://reader.newspaper.example/assinaturas", "https://www.example.org/"}) {
            // Cleared for each URL so that the size check counts only the intent this link
            // produced.
            host.external.clear();
            follow(url);
            assertEquals(1, host.external.size());
            assertEquals(Intent.ACTION_VIEW, host.external.get(0).getAction());
            assertEquals(Uri.parse(url), host.external.get(0).getData());
        }
        // reached is never cleared in the loop, so it holds the total for both links.
        assertEquals(2, host.reached.size());
    }

    @Test
    public void readerLinksInAPageAreRoutedByTheirFragment() throws Exception {
        // A reader page is opened first so that there is a WebView carrying the reader's
        // WebViewClient to test.
        final Activity reader = follow("http://reader.newspaper.example/#/library/expresso/2024-01-06/primeiro/destaques/capa");
        assertTrue(host.run(10000, () -> reader.findViewById(R.id.htmlContent) != null));
        WebView page = webView(reader);

        // Each row holds the link, the expected activity's simple name, the expected "domain"
        // extra and the expected "targetPageUri" extra (null when absent). These links use a
        // different host from the ones follow used, so routing rests on the fragment alone. The
        // page target is the fragment's path after "library". A bare root with no fragment falls
        // back to the daily domain's library.
        String[][] links = {
            {"http://reader.newsbrand.example/#library/expresso/2024-01-13/primeiro/mundo/europa", "ActivityReader",
                "expresso", "/expresso/2024-01-13/primeiro/mundo/europa"},
            {"http://reader.newsbrand.example/#library/expresso", "ActivityLibrary", "expresso", null},
            {"http://reader.newsbrand.example/", "ActivityLibrary", "expressodiario", null}};
        for (String[] expected : links) {
            // True means the client took the link itself instead of letting the page's WebView
            // navigate to it.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, expected[0]));
            host.run(300, null);
            // The expected class is stored as a string in the table, so the comparison uses the
            // simple name.
            assertEquals(expected[1], host.current().getClass().getSimpleName());
            assertEquals(expected[2], extra(host.current(), "domain"));
            assertEquals(expected[3], extra(host.current(), "targetPageUri"));
        }
    }
}
