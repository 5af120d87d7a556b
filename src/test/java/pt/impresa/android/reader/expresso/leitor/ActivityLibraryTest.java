/*
 * Checks the library of past issues opened through a reader deep link. It covers a first page of
 * ten issues, more issues loaded when the list is scrolled to its end, unpublished issues left
 * out, and a tapped issue opening its summary. It also checks that the library shows a warning
 * while offline and gives way to the list once the connection returns. Each test launches the link
 * through an AppHost and polls conditions until the activity reaches the state it checks.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.impresa.android.reader.expresso.AppHost.link;
import static pt.impresa.android.reader.expresso.AppHost.setOnline;
import static pt.impresa.android.reader.expresso.AppHost.texts;

/**
 * The library of past issues, reached by a reader link to a domain's library.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLibraryTest {

    private final AppHost host = new AppHost();

    /** Opens the domain's library and waits until it lists rows. */
    private ListView openLibrary(String domain) throws Exception {
        // The domain is the path segment after the library part of the link's fragment. The wait
        // ends only when the top activity is the library and its list view holds at least one row.
        host.launch(link("http://reader.newspaper.example/#/library/" + domain));
        assertTrue(host.run(10000, () -> host.current() instanceof ActivityLibrary
                && host.current().findViewById(R.id.listView) != null
                && ((ListView) host.current().findViewById(R.id.listView)).getCount() > 0));
        return (ListView) host.current().findViewById(R.id.listView);
    }

    @Test
    public void libraryListsTenIssuesLoadsMoreOnScrollAndOpensTheTappedOne() throws Exception {
        final ListView list = openLibrary("expressodiario");
        // A run with no condition lets pending work proceed before the rows are counted.
        host.run(500, null);
        assertEquals(10, list.getCount());
        assertEquals(Arrays.asList("EDIÇÃO DE 12 DE JANEIRO DE 2024", "A manhã de sexta-feira"),
                texts(list.getChildAt(0)));

        // Selecting the last row scrolls the list to its end, which asks for the next page; two
        // more issues arrive, so 10 + 2 = 12.
        list.setSelection(list.getCount() - 1);
        assertTrue(host.run(5000, () -> list.getCount() == 12));
        // Scrolls to the new end so that the list's visible rows, read next, include the oldest
        // issues.
        list.setSelection(list.getCount() - 1);
        host.run(500, null);
        // The second page follows the first without a gap or a repeat.
        List<String> last = texts(list);
        assertEquals(Arrays.asList("EDIÇÃO DE 3 DE JANEIRO DE 2024", "A manhã de quarta-feira",
                "EDIÇÃO DE 2 DE JANEIRO DE 2024", "A manhã de terça-feira",
                "EDIÇÃO DE 1 DE JANEIRO DE 2024", "A manhã de segunda-feira"), last.subList(last.size() - 6, last.size()));

        // The last visible child is the oldest issue. Clicking it opens that issue's summary,
        // whose first two texts repeat the row's two lines.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(host.run(10000, () -> host.current() instanceof ActivitySummary
                && host.current().findViewById(R.id.edition) != null));
        assertEquals(Arrays.asList("EDIÇÃO DE 1 DE JANEIRO DE 2024", "A manhã de segunda-feira"),
                texts(host.current().findViewById(R.id.container)).subList(0, 2));
    }

    @Test
    public void unpublishedIssuesAreLeftOut() throws Exception {
        // This domain's list holds only its two published issues, newest first.
        ListView list = openLibrary("expresso");
        host.run(500, null);
        assertEquals(Arrays.asList("EDIÇÃO DE 13 DE JANEIRO DE 2024", "Inverno político",
                "EDIÇÃO DE 6 DE JANEIRO DE 2024", "O ano que começa"), texts(list));
    }

    @Test
    public void offlineLibraryWaitsForTheConnection() throws Exception {
        // Set offline before the launch, so the library's first load cannot reach the network.
        setOnline(false);
        host.launch(link("http://reader.newspaper.example/#/library/expresso"));
        host.run(1000, () -> host.current() instanceof ActivityLibrary);
        final View library = host.current().findViewById(R.id.container);
        assertEquals(View.VISIBLE, library.findViewById(R.id.warning).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.listView).getVisibility());

        // Turning the connection back on is enough: the list fills with the same two issues with
        // no user action, and the warning hides.
        setOnline(true);
        assertTrue(host.run(10000, () -> ((ListView) library.findViewById(R.id.listView)).getCount() == 2));
        assertEquals(View.GONE, library.findViewById(R.id.warning).getVisibility());
        assertEquals(View.VISIBLE, library.findViewById(R.id.listView).getVisibility());
    }
}
