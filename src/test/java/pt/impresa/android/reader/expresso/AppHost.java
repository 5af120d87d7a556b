/*
 * Keeps its own back stack of ActivityControllers in launch order, with the current screen on top.
 * run drives everything: each pass idles the main looper, then startPending starts queued
 * services, tears down finishing activities and resumes the one beneath, and launches queued
 * in-package activities, recording the rest in external. The instance methods need this stack,
 * while the static helpers only read the framework or the recorded hits. Build one host per test,
 * since the constructor clears the hits.
 */
package pt.impresa.android.reader.expresso;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.Tracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import pt.impresa.android.reader.expresso.drawer.NavigationDrawerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android system's part for the app under Robolectric: starts the activities and
 * services the app asks for, and runs the main looper while the app's background work goes on.
 * Its static steps are what the tests share besides: the intents other apps send, the screens'
 * texts, toolbars and drawer as the user taps them, the device's connection, the analytics hits
 * and plain calls to the backend stand-in.
 */
public class AppHost {
    /**
     * Every activity launched, in order, including those already finished; the stack holds only
     * the live ones.
     */
    public final List<Activity> reached = new ArrayList<>();
    /** Intents for screens outside the app (external viewers, dialers, share sheets). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Ordered bottom to top; only launch adds to it and only startPending removes from it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Holds the intents the app passed to startActivity and startService until startPending drains
     * them.
     */
    private final ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
    /**
     * When true, each launch and each outside intent is printed to standard output.
     */
    public boolean log = false;

    public AppHost() {
        // An installed app is signed: its package gets a signing certificate, as the system gives it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("01")};
        // Each run starts with no analytics hits sent.
        Tracker.SENT_HITS.clear();
    }

    public Activity current() {
        // Null before the first launch; otherwise the top activity, even one that is already
        // finishing and not yet removed by startPending.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The class is taken from the intent's component, so an intent without an explicit component
     * throws NullPointerException here.
     */
    public <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // The covered screen is paused and stopped, as on a device; a finishing one is skipped
            // because startPending will destroy it.
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        // setup runs create, start, postCreate, resume and visible, so the new screen is fully
        // shown when launch returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        reached.add(controller.get());
        if (log) {
            System.out.println("reached: " + type.getSimpleName() + " " + intent);
        }
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Presses back on the current screen; a finished screen leaves and the one below resumes. */
    public void back() throws Exception {
        // The looper run lets startPending remove the finished screen and resume the one below it.
        current().onBackPressed();
        run(500, null);
    }

    /** Runs up to millis of real time, or until done answers true; answers done's last value. */
    public boolean run(long millis, Callable<Boolean> done) throws Exception {
        // waited counts only the 20 ms sleeps, not the 100 ms of looper time each pass idles, so
        // run(500, null) makes 26 passes, checking at waited 0, 20, and so on up to 500.
        for (long waited = 0; ; waited += 20) {
            // idleFor advances the looper's clock, running posted tasks and any delayed ones that
            // fall due within those 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startPending();
            if (done != null && done.call()) {
                return true;
            }
            if (waited >= millis) {
                // With done given, running out of time answers false; without one, finishing the
                // full time answers true.
                return done == null;
            }
            // A real sleep lets background threads make progress between passes.
            Thread.sleep(20);
        }
    }

    /**
     * Runs the app for millis; answers what reached the main thread's uncaught-exception handler,
     * where a device ends the app.
     */
    public List<Throwable> crashesWhileRunning(long millis) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // Replaces the handler of this thread only; crashes on other threads still go to their own
        // handlers.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            run(millis, null);
        } finally {
            // Restored in finally, so a failing run does not leave the collector installed for
            // later tests.
            main.setUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    @SuppressWarnings("unchecked")
    private void startPending() throws Exception {
        Intent service;
        // Each queued service is created and given one start command with flags 0 and startId 1;
        // none is stopped or destroyed here.
        while ((service = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        // Walks from the top down, so a removal does not shift the indexes still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.pause().stop().destroy();
                // Only when the removed entry was the top (i now equals the size) and a screen
                // remains below does that screen restart. For example, with three screens and the
                // top at index 2 finishing, the size drops to 2 and index 1 is started and
                // resumed.
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).start().resume();
                }
            }
        }
        Intent next;
        // Activities launched here may queue further intents, and the loop keeps draining until
        // the queue is empty.
        while ((next = app.getNextStartedActivity()) != null) {
            // An implicit intent, or one naming another package, is recorded instead of started,
            // because no other app exists in the test.
            if (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(next);
                if (log) {
                    System.out.println("external: " + next);
                }
            } else {
                launch(next);
            }
        }
    }

    /** The VIEW intent for url, as a browser or another app sends it to the app's link screen. */
    public static Intent link(String url) {
        // setClass makes the intent explicit so launch can find ActivityUrlListener, while keeping
        // the VIEW action and the data the app reads.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), ActivityUrlListener.class);
    }

    /** The intent the app's navigator sends to open screen with extra ("domain", "targetPageUri", "url"...). */
    public static Intent navigate(Class<? extends Activity> screen, Bundle extra) {
        // Nests extra under "extra" inside a bundle stored under "navigate", the layout that extra
        // reads back.
        Bundle navigate = new Bundle();
        navigate.putBundle("extra", extra);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("navigate", navigate);
    }

    /** The value the app's navigator handed the activity under key ("domain", "targetPageUri", "url"). */
    public static String extra(Activity activity, String key) {
        // Throws NullPointerException when the activity was not started with a navigate bundle
        // holding an extra bundle.
        return activity.getIntent().getBundleExtra("navigate").getBundle("extra").getString(key);
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so its children are not visited at all.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped; TextView subclasses such as buttons count as text too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The web view of a site, article or settings page screen. */
    public static WebView webView(Activity activity) {
        // Null when the screen has no view with the id htmlContent.
        return (WebView) activity.findViewById(R.id.htmlContent);
    }

    /** The alert dialog on screen, or null. */
    public static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may have been dismissed or be of another kind; in either case the
        // answer is null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /** Taps the toolbar's navigation button (the drawer's menu button, or the up arrow). */
    public static void tapToolbarButton(Activity activity) {
        Toolbar toolbar = toolbar(activity);
        // Clicks every ImageButton directly under the toolbar, which covers its navigation button;
        // a toolbar without one is left untouched.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Taps the toolbar item whose action view is a text (the app's custom menu items). */
    public static void tapToolbarItem(Activity activity, int itemId) {
        // Throws NullPointerException if the item has no action view or that view has no
        // R.id.title child.
        toolbar(activity).getMenu().findItem(itemId).getActionView().findViewById(R.id.title).performClick();
    }

    /** Taps the toolbar's item; a disabled item does nothing. */
    public static boolean tapMenuItem(Activity activity, int itemId) {
        // performIdentifierAction answers false when the item is missing or disabled, which the
        // caller can assert on.
        return toolbar(activity).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The titles of the rows in the group of the site's drawer. */
    public static List<String> drawerTitles(Activity site, int group) {
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter)
                ((ExpandableListView) site.findViewById(R.id.navigation_drawer)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        // Reads the adapter's models, so titles come back even for rows scrolled out of view.
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            titles.add(adapter.getChild(group, c).getModel().getTitle());
        }
        return titles;
    }

    /**
     * Taps the site drawer's row showing title: a row of the group, or else the group's header.
     * The list is scrolled to it first when the user would not see it.
     */
    public void tapDrawerRow(Activity site, int group, String title) throws Exception {
        ExpandableListView list = (ExpandableListView) site.findViewById(R.id.navigation_drawer);
        // indexOf gives -1 when no child has the title, which selects the group's header row
        // instead.
        int child = drawerTitles(site, group).indexOf(title);
        // The packed position becomes a flat list index that counts the headers and expanded
        // children above it. With no list header views and group 0 expanded over 3 rows, group 1's
        // row 0 is flat index 5.
        int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        // setSelection scrolls the row into view, and run lets layout happen before the row is
        // read.
        if (flat < list.getFirstVisiblePosition() || flat > list.getLastVisiblePosition()) {
            list.setSelection(flat);
            run(100, null);
        }
        // getChildAt counts only the views on screen, so the flat index is made relative to the
        // first visible one.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        // Makes sure the row about to be tapped is the one named, and fails the test otherwise.
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // performItemClick goes through the list's click listeners, as a user's tap would.
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
    }

    /** Takes the device off line or back on line, telling the app as the system does. */
    public static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network; offline means no active network at all.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The broadcast makes the app's connectivity receivers react as they would to a real
        // change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The last analytics hit of the type ("event", "screenview"), event category and action; null matches any. */
    public static Map<String, String> lastHit(String type, String category, String action) {
        Map<String, String> last = null;
        // Iterates under the list's own lock, so a writer that also synchronises on it cannot
        // change the list mid-scan.
        synchronized (Tracker.SENT_HITS) {
            for (Map<String, String> hit : Tracker.SENT_HITS) {
                if ((type == null || type.equals(hit.get("&t")))
                        && (category == null || category.equals(hit.get("&ec")))
                        && (action == null || action.equals(hit.get("&ea")))) {
                    // Keeps overwriting, so the answer is the latest matching hit, not the first.
                    last = hit;
                }
            }
        }
        return last;
    }

    /** The backend stand-in's JSON answer to a GET of url. */
    public static JsonNode get(String url) throws Exception {
        // No timeouts are set, so the connection waits as long as the server takes.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException for a status of 400 or above, so an error answer fails
        // the call rather than being parsed.
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** Sends a bodiless request to the backend stand-in, as another client would; answers its status code. */
    public static int send(String method, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // getResponseCode sends the request and reads the status; unlike get, an error status is
        // answered here, not thrown.
        return connection.getResponseCode();
    }
}
