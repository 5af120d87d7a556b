/*
 * Exercises the page reader over one six-page weekly issue. It covers opening a page by deep link,
 * moving with next, previous and the seek bar, following links inside a page, sharing, the summary
 * action and up. The position is read back from the counter and section title, and a page's state
 * from its view switcher: child 0 is the page's web view, child 1 the paywall. Moves build a
 * history, so back retraces visited pages before it finishes the reader. Two tests drive the
 * lifecycle by hand through an ActivityController, to check that a load pending across a stop
 * completes on return and that pages survive recreation.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.extra;
import static pt.impresa.android.reader.expresso.AppHost.link;
import static pt.impresa.android.reader.expresso.AppHost.navigate;
import static pt.impresa.android.reader.expresso.AppHost.tapMenuItem;
import static pt.impresa.android.reader.expresso.AppHost.tapToolbarItem;
import static pt.impresa.android.reader.expresso.AppHost.texts;

/**
 * The page reader, reached by a reader link to a page of the weekly issue of 6 January
 * (six pages: 1 and 5 free, the others locked).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityReaderTest {

    /**
     * Reader link prefix for the issue; open appends a three-part page path to it.
     */
    private static final String ISSUE = "http://reader.newspaper.example/#/library/expresso/2024-01-06/";

    private final AppHost host = new AppHost();
    private ActivityReader reader;

    /**
     * Sets the reader field every other helper reads. It waits until the top activity is the
     * reader and its pager has been inflated.
     */
    private void open(String page) throws Exception {
        host.launch(link(ISSUE + page));
        assertTrue(host.run(10000, () -> host.current() instanceof ActivityReader
                && host.current().findViewById(R.id.pager) != null));
        reader = (ActivityReader) host.current();
    }

    private String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** The page counter and the section title under the pages, e.g. "2/6 Primeiro Caderno". */
    private String position() {
        // The counter is 1-based while the seek bar and pager are 0-based, so page 5 shows as "5"
        // with seek bar progress 4.
        return text(R.id.readerProgressCurrent) + "/" + text(R.id.readerProgressTotal) + " " + text(R.id.sectionTitle);
    }

    /** The shown page's switcher (the page itself, or the paywall in its place), once it has loaded. */
    private ViewSwitcher shownPage() throws Exception {
        // Takes the current item's fragment from the pager adapter and uses its root view.
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        final View page = ((PagePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // The root view is a SwipeRefreshLayout; the test takes its refresh ending as the sign
        // that the page or paywall has loaded.
        assertTrue(host.run(5000, () -> !((SwipeRefreshLayout) page).isRefreshing()));
        return (ViewSwitcher) page.findViewById(R.id.switcher);
    }

    private void tap(int id) throws Exception {
        // Clicks the control, then gives the reader a short run to apply the move.
        reader.findViewById(id).performClick();
        host.run(300, null);
    }

    @Test
    public void readerPagesThroughTheIssueAndGoesBackThroughVisitedPages() throws Exception {
        open("primeiro/destaques/editorial");
        assertEquals("2/6 Primeiro Caderno", position());
        // A locked page shows the paywall to a reader who is not logged in.
        assertEquals(1, shownPage().getDisplayedChild());
        assertTrue(texts(shownPage().getCurrentView()).containsAll(Arrays.asList("Editorial", "ENTRAR")));

        tap(R.id.actionNext);
        assertEquals("3/6 Primeiro Caderno", position());
        SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seekBar);
        // Six pages give a seek bar maximum of 5, and page 3 sits at progress 2.
        assertEquals(5, seekBar.getMax());
        assertEquals(2, seekBar.getProgress());
        // The user drags the thumb to the fifth page and lets go.
        seekBar.setProgress(4);
        // The stop-tracking callback is what commits the drag; progress 4 maps to counter 5, the
        // first page of the other segment.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.run(300, null);
        assertEquals("5/6 Economia", position());
        // A free page shows itself: its web view loads the page's render address.
        ViewSwitcher free = shownPage();
        assertEquals(0, free.getDisplayedChild());
        assertEquals("https://reader.newsbrand.example/api/v2/render/expresso/2024-01-06/economia/mercados/abertura",
                shadowOf((WebView) free.findViewById(R.id.htmlContent)).getLastLoadedUrl());

        // Back retraces the visited pages 5, 3, 2. One more back finishes the reader, since it was
        // opened on page 2.
        host.back();
        assertEquals("3/6 Primeiro Caderno", position());
        host.back();
        assertEquals("2/6 Primeiro Caderno", position());
        host.back();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void previousAndNextStopAtTheEnds() throws Exception {
        open("primeiro/destaques/capa");
        assertEquals("1/6 Primeiro Caderno", position());
        // On the first page, previous leaves the position at 1/6.
        tap(R.id.actionPrevious);
        assertEquals("1/6 Primeiro Caderno", position());

        SeekBar seekBar = (SeekBar) reader.findViewById(R.id.seekBar);
        // Progress 5 is the last page; next from there leaves it at 6/6, while previous still
        // works.
        seekBar.setProgress(5);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.run(300, null);
        tap(R.id.actionNext);
        assertEquals("6/6 Economia", position());
        tap(R.id.actionPrevious);
        assertEquals("5/6 Economia", position());
    }

    @Test
    public void pageLinksSummaryShareAndUp() throws Exception {
        open("primeiro/destaques/capa");
        WebView page = (WebView) shownPage().findViewById(R.id.htmlContent);
        // A link to another page of the issue moves there; back returns.
        assertTrue(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "idp://expresso/2024-01-06/economia/mercados/bolsa"));
        host.run(300, null);
        assertEquals("6/6 Economia", position());
        host.back();
        assertEquals("1/6 Primeiro Caderno", position());

        // Share waits for the page to load; then it shares the page's public reader address.
        assertFalse(tapMenuItem(reader, R.id.action_share));
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Capa");
        assertTrue(tapMenuItem(reader, R.id.action_share));
        host.run(300, null);
        // The recorded external intent carries the send intent as EXTRA_INTENT, the shape of a
        // chooser intent.
        Intent share = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Capa", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the public reader address built from the domain, the issue and the
        // page path.
        assertEquals("http://reader.example#library/expresso/2024-01-06/primeiro/destaques/capa",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The summary action opens the domain's latest issue.
        tapToolbarItem(reader, R.id.action_sumario);
        host.run(300, null);
        assertTrue(host.current() instanceof ActivitySummary);
        assertEquals("expresso", extra(host.current(), "domain"));
        // A null targetPageUri is how the summary is told to show the latest issue rather than the
        // one being read.
        assertNull(extra(host.current(), "targetPageUri"));
        host.back();
        // The summary action keeps the reader alive underneath, so back returns to the very same
        // instance.
        assertSame(reader, host.current());

        // Up leaves the reader for the summary of the issue being read.
        assertTrue(shadowOf(reader).clickMenuItem(android.R.id.home));
        assertTrue(host.run(10000, () -> host.current() instanceof ActivitySummary
                && host.current().findViewById(R.id.edition) != null));
        assertTrue(reader.isFinishing());
        assertEquals("EDIÇÃO DE 6 DE JANEIRO DE 2024", ((TextView) host.current().findViewById(R.id.edition))
                .getText().toString());
    }

    /**
     * The reader on a page of the issue, as the summary opens it, run by the test's own hand:
     * resumed, its request just sent, not yet drawn.
     */
    private ActivityController<ActivityReader> readerOn(String page) {
        // Builds the intent the summary would send: a domain, plus a page path without the link
        // prefix. The controller stops short of visible(), so each caller decides when the window
        // appears.
        Bundle extra = new Bundle();
        extra.putString("domain", "expresso");
        extra.putString("targetPageUri", "/expresso/2024-01-06/" + page);
        return Robolectric.buildActivity(ActivityReader.class, navigate(ActivityReader.class, extra))
                .create().start().postCreate(null).resume();
    }

    @Test
    public void leavingWhileTheIssueLoadsLoadsItOnReturn() throws Exception {
        ActivityController<ActivityReader> controller = readerOn("primeiro/destaques/editorial");
        // The user presses home while the issue is still loading, then comes back.
        controller.pause().stop();
        // The issue's response comes in while the reader is stopped; coming back must still apply
        // it.
        host.run(1000, null);
        controller.start().resume().visible();
        reader = controller.get();
        assertTrue(host.run(10000, () -> reader.findViewById(R.id.pager) != null));
        assertEquals("2/6 Primeiro Caderno", position());
        // A hidden loading container shows that the load begun before the stop finished after the
        // return, instead of being left spinning.
        assertEquals(View.GONE, reader.findViewById(R.id.loadingContainer).getVisibility());
    }

    @Test
    public void pagesOutliveRecreation() throws Exception {
        // Made visible at once, so the pager can be drawn and the paywall checked before
        // recreation.
        ActivityController<ActivityReader> controller = readerOn("primeiro/destaques/editorial").visible();
        reader = controller.get();
        assertTrue(host.run(10000, () -> reader.findViewById(R.id.pager) != null));
        assertEquals(1, shownPage().getDisplayedChild());

        // The user turns the device: the system recreates the reader and its pages.
        controller.recreate();
        reader = controller.get();
        // Both conditions are awaited so that the position and the switcher are read from a fully
        // loaded, recreated reader.
        assertTrue(host.run(10000, () -> reader.findViewById(R.id.pager) != null
                && reader.findViewById(R.id.loadingContainer).getVisibility() == View.GONE));
        assertEquals("2/6 Primeiro Caderno", position());
        // The recreated page is still locked, so it shows the paywall again (child 1).
        assertEquals(1, shownPage().getDisplayedChild());
    }

    @Test
    public void pageLinkThatNoAppOpensLeavesTheReaderAsItIs() throws Exception {
        open("primeiro/destaques/capa");
        WebView page = (WebView) shownPage().findViewById(R.id.htmlContent);
        // No app on the device opens a store link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The reader must absorb that failure: the link is still reported as handled, and neither
        // the top activity nor the position changes.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=pt.example.jornal"));
        host.run(300, null);
        assertSame(reader, host.current());
        assertEquals("1/6 Primeiro Caderno", position());
    }
}
