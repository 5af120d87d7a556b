/*
 * Writes a set of bookmark addresses into shared preferences under the bookmarks key, opens the
 * bookmarks screen over the site home and checks that the rows shown equal that set. It also
 * checks that the up arrow returns to the site home and that empty storage lists no items.
 */
package pt.impresa.android.reader.expresso.site;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bookmarks screen lists the stored bookmark set, one address a row.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBookmarksTest {
    private final AppHost host = new AppHost();

    @Test
    public void listsTheStoredBookmarks() throws Exception {
        // Both sides are HashSets, so the row order on screen does not matter.
        Set<String> stored = new HashSet<>(Arrays.asList(
                "http://apps.news.example/politica/2017-09-20-um", "http://apps.news.example/cultura/2017-09-21-dois"));
        SharedPreferencesUtils.writeStringSet(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.bookmarks), stored);
        // The site home is launched first so there is a screen for the up arrow to return to.
        ActivitySite site = host.launch(ActivitySite.class);
        ActivityBookmarks bookmarks = host.launch(ActivityBookmarks.class);
        host.run(100, null);

        RecyclerView list = (RecyclerView) bookmarks.findViewById(R.id.listView);
        Set<String> shown = new HashSet<>();
        // getChildCount counts only the rows laid out on screen, and both of these fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(stored, shown);
        // The screen view is reported under the custom dimension "&cd".
        assertEquals("Site - Favoritos", AppHost.lastHit(null, null, null).get("&cd"));

        // The up arrow goes back to the screen it came from.
        AppHost.tapToolbarButton(bookmarks);
        host.run(300, null);
        assertTrue(bookmarks.isFinishing());
        assertEquals(site, host.current());
    }

    @Test
    public void noBookmarksListsNothing() throws Exception {
        ActivityBookmarks bookmarks = host.launch(ActivityBookmarks.class);
        host.run(100, null);
        // The adapter's item count is checked rather than the child count, which would also be 0
        // before layout.
        assertEquals(0, ((RecyclerView) bookmarks.findViewById(R.id.listView)).getAdapter().getItemCount());
    }
}
