/*
 * Covers the issue summary for the daily and the weekly domains: its cover, section list and
 * buttons, and the reader pages and library they open. It also covers the toolbar's domain switch,
 * the weekly issue's tab per segment, offline behaviour and an unknown issue's error. Tests either
 * launch a reader link through AppHost and poll until the wanted views exist, or drive the
 * activity's lifecycle by hand through summaryOf. The lifecycle tests check that a load begun
 * before a stop finishes on return and that recreation keeps the shown texts. Content is compared
 * as the ordered list of texts that texts() gathers from a view tree.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.semanario.FragmentSemanarioPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.extra;
import static pt.impresa.android.reader.expresso.AppHost.link;
import static pt.impresa.android.reader.expresso.AppHost.navigate;
import static pt.impresa.android.reader.expresso.AppHost.setOnline;
import static pt.impresa.android.reader.expresso.AppHost.tapToolbarItem;
import static pt.impresa.android.reader.expresso.AppHost.texts;

/**
 * The issue summary of the daily and the weekly domains, reached by a reader link and the
 * toolbar's domain items.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySummaryTest {

    private final AppHost host = new AppHost();

    /** Opens the daily summary from a bare reader link and waits for its content. */
    private ActivitySummary openDaily() throws Exception {
        // A link with no fragment path lands on the daily domain's summary; its listView appears
        // only once the issue is shown.
        host.launch(link("http://reader.newspaper.example"));
        assertTrue(host.run(10000, () -> host.current() instanceof ActivitySummary
                && host.current().findViewById(R.id.listView) != null));
        return (ActivitySummary) host.current();
    }

    /** Taps the summary row showing name, as the user taps a page in the section list. */
    private static void tapPage(View list, String name) {
        // Searches only the rows laid out as children and passes the child index as the position.
        // This matches the adapter position only while the list is scrolled to its top.
        ExpandableListView rows = (ExpandableListView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(name)) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
                return;
            }
        }
        // The failure message lists every visible row's text, so a missing title shows what was
        // there instead.
        throw new AssertionError("no row " + name + " in " + texts(rows));
    }

    @Test
    public void dailySummaryShowsCoverSectionsAndPagesAndOpensThem() throws Exception {
        final ActivitySummary summary = openDaily();
        final ImageView cover = (ImageView) summary.findViewById(R.id.cover);
        // The cover counts as loaded once its drawable is the Picasso drawable. It is matched by
        // simple name, so that class is never referenced here.
        assertTrue(host.run(5000, () -> cover.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
        List<String> shown = texts(summary.findViewById(R.id.container));
        // The latest daily issue; its first page (the cover page) is left out of the section list.
        assertEquals(Arrays.asList("EDIÇÃO DE 12 DE JANEIRO DE 2024", "A manhã de sexta-feira", "LER",
                "EDIÇÕES ANTERIORES", "SUMÁRIO", "Abertura", "2", "Tema do dia", "Opinião", "3", "Crónica"), shown);

        tapPage(summary.findViewById(R.id.listView), "Crónica");
        host.run(1000, () -> host.current() instanceof ActivityReader);
        // A page tap opens the reader on a domain, issue, segment, section and page path; back
        // returns to the same summary instance.
        assertEquals("/expressodiario/2024-01-12/diario/opiniao/cronica", extra(host.current(), "targetPageUri"));
        host.back();
        assertSame(summary, host.current());

        // Read opens the first page, the cover, even though the section list leaves it out.
        summary.findViewById(R.id.buttonRead).performClick();
        host.run(1000, () -> host.current() instanceof ActivityReader);
        assertEquals("/expressodiario/2024-01-12/diario/abertura/capa", extra(host.current(), "targetPageUri"));
        host.back();

        // The library button passes only the domain, so the library lists that domain's issues.
        summary.findViewById(R.id.buttonLibrary).performClick();
        host.run(1000, () -> host.current() instanceof ActivityLibrary);
        assertEquals("expressodiario", extra(host.current(), "domain"));
    }

    @Test
    public void weeklySummaryShowsOneTabPerSegment() throws Exception {
        ActivitySummary daily = openDaily();
        assertTrue(texts(daily.findViewById(R.id.toolbar)).containsAll(Arrays.asList("EDIÇÃO DIÁRIA", "SEMANÁRIO")));
        // The shown domain's own item does nothing.
        tapToolbarItem(daily, R.id.action_diario);
        host.run(300, null);
        assertSame(daily, host.current());

        tapToolbarItem(daily, R.id.action_semanario);
        // Waits for a different activity that has a pager, since the weekly summary shows its
        // segments as pager pages.
        assertTrue(host.run(10000, () -> host.current() != daily && host.current().findViewById(R.id.pager) != null));
        Activity weekly = host.current();
        assertEquals("expresso", extra(weekly, "domain"));
        // In each domain the toolbar words both items differently, so these labels tell the weekly
        // toolbar from the daily one.
        assertTrue(texts(weekly.findViewById(R.id.toolbar)).containsAll(Arrays.asList("DIÁRIO", "EDIÇÃO SEMANAL")));
        TabLayout tabs = (TabLayout) weekly.findViewById(R.id.tabsLayout);
        assertEquals(Arrays.asList("Primeiro Caderno", "Economia"), texts(tabs));

        ViewPager pager = (ViewPager) weekly.findViewById(R.id.pager);
        FragmentSemanarioPagerAdapter pages = (FragmentSemanarioPagerAdapter) pager.getAdapter();
        // Each segment shows its own cover text and sections, dated with the issue.
        assertEquals(Arrays.asList("EDIÇÃO DE 13 DE JANEIRO DE 2024", "Política, país e mundo", "LER",
                "EDIÇÕES ANTERIORES", "SUMÁRIO", "Destaques", "1", "Capa", "2", "Entrevista", "Mundo", "3", "Europa"),
                texts(pages.getItem(0).getView()));

        // Selecting tab 1 moves the pager to item 1; that segment's Read button then opens its own
        // first page.
        tabs.getTabAt(1).select();
        host.run(500, null);
        assertEquals(1, pager.getCurrentItem());
        View economia = pages.getItem(1).getView();
        assertTrue(texts(economia).containsAll(Arrays.asList("Empresas e mercados", "Empresas", "Abertura", "Energia")));
        economia.findViewById(R.id.buttonRead).performClick();
        host.run(1000, () -> host.current() instanceof ActivityReader);
        assertEquals("/expresso/2024-01-13/economia/empresas/abertura", extra(host.current(), "targetPageUri"));
    }

    @Test
    public void offlineSummaryWaitsForTheConnectionAndItsButtonsWarn() throws Exception {
        // Set offline before the launch, so the summary shows its warning and never inflates its
        // list.
        setOnline(false);
        host.launch(link("http://reader.newspaper.example"));
        host.run(1000, () -> host.current() instanceof ActivitySummary);
        Activity summary = host.current();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.warning).getVisibility());
        assertNull(summary.findViewById(R.id.listView));

        setOnline(true);
        assertTrue(host.run(10000, () -> summary.findViewById(R.id.listView) != null));
        assertEquals(View.GONE, summary.findViewById(R.id.warning).getVisibility());

        // Offline after loading: each button shows the no-connection dialog instead of navigating.
        // Each dialog is dismissed so that getLatestDialog reads a fresh one for the next button.
        setOnline(false);
        for (View button : new View[] {summary.findViewById(R.id.buttonRead), summary.findViewById(R.id.buttonLibrary)}) {
            button.performClick();
            host.run(300, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(summary.getString(R.string.warning_no_connection),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
        // A page tap while offline also shows the dialog, and the summary stays on top.
        tapPage(summary.findViewById(R.id.listView), "Crónica");
        host.run(300, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertSame(summary, host.current());
    }

    @Test
    public void unknownIssueShowsTheError() throws Exception {
        // A reader link to a page of an issue the server does not have; up leads to its summary.
        host.launch(link("http://reader.newspaper.example/#/library/expresso/1999-01-02/primeiro/destaques/capa"));
        // The reader shows an error view for the missing issue; up still leads to that issue's
        // summary, which shows its own error.
        assertTrue(host.run(10000, () -> host.current() instanceof ActivityReader
                && host.current().findViewById(R.id.errorMessage) != null));
        shadowOf(host.current()).clickMenuItem(android.R.id.home);
        assertTrue(host.run(10000, () -> host.current() instanceof ActivitySummary
                && host.current().findViewById(R.id.errorMessage) != null));
        assertEquals("Erro a obter o sumário",
                ((TextView) host.current().findViewById(R.id.errorMessage)).getText().toString());
        // Asserts only that the loading container is not visible, so GONE and INVISIBLE both pass.
        assertFalse(host.current().findViewById(R.id.loadingContainer).getVisibility() == View.VISIBLE);
    }

    /**
     * The summary of the domain's latest issue, as the toolbar opens it, run by the test's own hand:
     * resumed, its request just sent, not yet drawn.
     */
    private static ActivityController<ActivitySummary> summaryOf(String domain) {
        // Only a domain is passed, with no issue, so the summary loads that domain's latest issue.
        Bundle extra = new Bundle();
        extra.putString("domain", domain);
        return Robolectric.buildActivity(ActivitySummary.class, navigate(ActivitySummary.class, extra))
                .create().start().postCreate(null).resume();
    }

    @Test
    public void leavingWhileTheSummaryLoadsLoadsItOnReturn() throws Exception {
        ActivityController<ActivitySummary> controller = summaryOf("expressodiario");
        // The user presses home while the summary is still loading, then comes back.
        controller.pause().stop();
        // The response comes in while the summary is stopped; on return the edition must appear
        // and the loading container hide.
        host.run(1000, null);
        controller.start().resume().visible();
        ActivitySummary summary = controller.get();
        assertTrue(host.run(10000, () -> summary.findViewById(R.id.edition) != null));
        assertEquals("EDIÇÃO DE 12 DE JANEIRO DE 2024", ((TextView) summary.findViewById(R.id.edition)).getText().toString());
        assertEquals(View.GONE, summary.findViewById(R.id.loadingContainer).getVisibility());
    }

    @Test
    public void dailyAndWeeklySummariesOutliveRecreation() throws Exception {
        // The same recreation check runs for both domains; the weekly domain adds its segment
        // pager, whose fragments the system recreates too.
        for (String domain : Arrays.asList("expressodiario", "expresso")) {
            ActivityController<ActivitySummary> controller = summaryOf(domain).visible();
            assertTrue(host.run(10000, () -> controller.get().findViewById(R.id.edition) != null));
            // The texts captured before recreation are the expectation afterwards, so the content
            // must come back unchanged.
            List<String> shown = texts(controller.get().findViewById(R.id.container));
            // The user turns the device: the system recreates the summary and its fragments.
            controller.recreate();
            ActivitySummary summary = controller.get();
            assertTrue(host.run(10000, () -> summary.findViewById(R.id.edition) != null
                    && summary.findViewById(R.id.loadingContainer).getVisibility() == View.GONE));
            assertEquals(shown, texts(summary.findViewById(R.id.container)));
        }
    }
}
