/*
 * Tests the About section of the settings screen under Robolectric. The first test opens the
 * section with Settings.open, reads the version row's summary, and taps rows. It then follows the
 * host to the content activity and checks the URL its WebView last loaded. The second test
 * launches ActivityPreferences directly with a fragment name in the intent. It expects the About
 * fragment to be accepted and a fragment outside the activity's validation to be refused.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.BuildConfig;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About settings show the app's version, and the legal pages open in the article
 * screen on the apps host.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutPreferenceTest {

    private final AppHost host = new AppHost();

    @Test
    public void showsTheVersionAndOpensTheLegalPages() throws Exception {
        // Settings.open taps the "Sobre" header and waits for the About fragment's view; list then
        // digs out its ListView.
        ListView list = Settings.list(Settings.open(host, "Sobre", AboutPreferenceFragment.class));
        Preference version = (Preference) Settings.row(list, "Expresso");
        // The summary is the version code, a space and the name in brackets; code 42 and name
        // "3.1" give "42 (3.1)".
        assertEquals(BuildConfig.VERSION_CODE + " (" + BuildConfig.VERSION_NAME + ")", version.getSummary());
        // The version row opens nothing.
        Settings.click(list, "Expresso");
        // Passing null gives no condition to stop early, so the host runs the full 300 ms and any
        // screen the click started would have appeared.
        host.run(300, null);
        assertEquals(1, host.reached.size());

        Settings.click(list, "Termos e condições");
        // The legal row must bring up ActivitySiteContent within 3000 ms, otherwise run returns
        // false and the assertion fails.
        assertTrue(host.run(3000, () -> host.current() instanceof ActivitySiteContent));
        String url = "https://apps.news.example/arquivo/paginas_institucionais/termos_de_utilizacao/"
                + "2007-09-09-Termos-de-Utilizacao-1";
        WebView page = (WebView) host.current().findViewById(R.id.htmlContent);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void opensOnlyItsOwnSections() throws Exception {
        Intent intent = new Intent(Settings.app(), ActivityPreferences.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AboutPreferenceFragment.class.getName());
        assertNotNull(Settings.fragment(host.<ActivityPreferences>launch(intent), AboutPreferenceFragment.class));

        // putExtra on the same key replaces the About fragment's name, so the reused intent now
        // asks only for SamsungPreferenceFragment.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SamsungPreferenceFragment.class.getName());
        try {
            host.launch(intent);
            fail("a fragment outside the headers opened");
        } catch (IllegalArgumentException refused) {
            // PreferenceActivity refuses what isValidFragment does not accept.
        }
    }
}
