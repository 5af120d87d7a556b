/*
 * Launches the site home and checks what it loads, the user agent suffix and the analytics hits
 * for the screen and for the page title. It also checks reloads on a swipe and after time away,
 * loading when the connection returns, and scrolling to the top on a title tap. siteIntent builds
 * the extras used to open the site home through a deep link, and JSUserInterfaceTest uses it as
 * well. Each test gets a fresh AppHost. setOnline, when called, changes connectivity before or
 * after the launch.
 */
package pt.impresa.android.reader.expresso.site;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import com.google.android.gms.analytics.Tracker;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.AppHost.setOnline;
import static pt.impresa.android.reader.expresso.AppHost.webView;

/**
 * The site home screen loads the site (or a deep link's address), reloads on swipe, after
 * time away and when the connection comes back, and scrolls to the top on a title tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySiteTest {
    private final AppHost host = new AppHost();

    /** Opens the site home as the deep-link screen does, with "url" and query parameters. */
    static Intent siteIntent(String url, String key, String value) {
        Bundle extra = new Bundle();
        extra.putString("url", url);
        if (key != null) {
            ArrayList<String> keys = new ArrayList<>();
            keys.add(key);
            Bundle values = new Bundle();
            values.putString(key, value);
            extra.putStringArrayList("queryParameterKeys", keys);
            extra.putBundle("queryParameters", values);
        }
        return AppHost.navigate(ActivitySite.class, extra);
    }

    @Test
    public void opensTheSiteAndReportsThePageView() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        host.run(300, null);
        WebView web = webView(site);
        // Without a deep link the site home is loaded over https, and the app appends its marker
        // to the web view's user agent.
        assertEquals("https://apps.news.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" [expressoandroid/3.0.1078]"));
        // The first hit sent is the screen view, under the name "Site".
        assertEquals("Site", Tracker.SENT_HITS.get(0).get("&cd"));

        // The page reports its title: the page view goes to analytics under the public address.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Início");
        Map<String, String> hit = lastHit(null, null, null);
        assertEquals("Content", hit.get("&ec"));
        assertEquals("Section", hit.get("&ea"));
        assertEquals("http://www.news.example", hit.get("&el"));
    }

    @Test
    public void opensTheDeepLinksAddressWithItsQuery() throws Exception {
        ActivitySite site = host.launch(siteIntent("http://apps.news.example/politica", "ref", "push"));
        WebView web = webView(site);
        assertEquals("https://apps.news.example/politica?ref=push", shadowOf(web).getLastLoadedUrl());

        // A deep link without an address opens the site's home.
        ActivitySite other = host.launch(siteIntent(null, null, null));
        assertEquals("https://apps.news.example", shadowOf(webView(other)).getLastLoadedUrl());
    }

    @Test
    public void swipeDownReloadsThePage() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);
        int reloads = shadowOf(web).getReloadInvocations();
        // The swipe layout is the web view's grandparent.
        ViewGroup swipe = (ViewGroup) web.getParent().getParent();
        // The drag goes down at y 100, moves in 40 px steps from 120 to 600 and goes up at 600,
        // 500 px in all. Each event's time is offset by its y so the moves come in order.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        host.run(500, null);
        // Robolectric runs the spinner's animation without drawing, so the framework's end call
        // (made while drawing the spinner) is made here.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(swipe.getChildAt(i));
            }
        }
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void titleTapScrollsToTheTop() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);
        web.scrollTo(0, 800);
        assertEquals(800, web.getScrollY());
        site.getSupportActionBar().getCustomView().performClick();
        // The scroll back to 0 may be animated, so the test waits for it instead of checking at
        // once.
        host.run(1000, () -> web.getScrollY() == 0);
        assertEquals(0, web.getScrollY());
    }

    @Test
    public void offlineShowsTheWarningAndLoadsWhenTheConnectionComesBack() throws Exception {
        // Going offline before the launch gives a warning instead of the page: the web view is
        // GONE and nothing is loaded or reloaded.
        setOnline(false);
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);
        assertEquals(View.VISIBLE, site.findViewById(R.id.warning).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // When the connection returns, the warning hides and the home is loaded with loadUrl, not
        // reloaded.
        setOnline(true);
        host.run(300, null);
        assertEquals(View.GONE, site.findViewById(R.id.warning).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://apps.news.example", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void reloadsOnlyAfterFiveSecondsAway() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = webView(site);
        int reloads = shadowOf(web).getReloadInvocations();

        // Away for a moment (bookmarks opened and closed at once): no reload.
        host.launch(ActivityBookmarks.class);
        host.back();
        assertEquals(reloads, shadowOf(web).getReloadInvocations());

        // Away for more than 5 s: the page reloads on return.
        host.launch(ActivityBookmarks.class);
        // Real time passes here through Thread.sleep, not host.run. The return then brings exactly
        // one reload.
        Thread.sleep(5000);
        host.back();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }
}
