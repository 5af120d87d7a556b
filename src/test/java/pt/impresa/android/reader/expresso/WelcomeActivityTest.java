/*
 * Drives the first-run welcome flow under Robolectric through the AppHost harness, which tracks
 * the current activity across launches. Each pager test reaches the pager through openWelcome,
 * which starts the launch screen and taps "Não" on its push prompt. The tests then swipe, tap and
 * press back, and poll host.run until the expected activity is current. The shared state they
 * check is the pref_welcomed flag in shared preferences. Closing towards the site, from the pager
 * or from SamsungWelcomeActivity, sets it; backing out of the first page leaves it false.
 */
package pt.impresa.android.reader.expresso;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.auth.Accounts;
import pt.impresa.android.reader.expresso.auth.ActivityAuthCreateAccount;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.welcome.SamsungWelcomeActivity;
import pt.impresa.android.reader.expresso.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The first-run welcome pager, reached from the launch screen, and the Samsung welcome.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The same application Robolectric hands to the activities, so preferences they write can be
     * read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own harness.
     */
    private final AppHost host = new AppHost();

    @Test
    public void pagesBackAndCloseOpenTheSite() throws Exception {
        WelcomeActivity welcome = openWelcome();
        ViewPager pager = welcome.findViewById(R.id.pager_welcome);
        // Four pages, indices 0 to 3; index 3 is the finish page the tests swipe to.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        swipeTo(pager, 3);
        // The finish page holds the login chooser.
        assertNotNull(welcome.findViewById(R.id.loginImpresa));
        // On the finish page, back only steps one page down (3 to 2) and leaves the activity
        // running.
        host.back();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(welcome.isFinishing());

        swipeTo(pager, 3);
        welcome.findViewById(R.id.action_close).performClick();
        // Waits up to 3000 ms for the site to become the current activity; the boolean result is
        // what is asserted.
        assertTrue(host.run(3000, () -> host.current() instanceof ActivitySite));
        assertTrue(welcome.isFinishing());
        // A missing key reads as false because of the default, so true here proves the close wrote
        // the flag.
        assertTrue(SharedPreferencesUtils.readBoolean(context, R.string.pref_welcomed, false));
    }

    @Test
    public void backOnTheFirstPageLeavesUnwelcomed() throws Exception {
        WelcomeActivity welcome = openWelcome();
        host.back();
        assertTrue(welcome.isFinishing());
        // Leaving from page 0 finishes the pager without writing the flag.
        assertFalse(SharedPreferencesUtils.readBoolean(context, R.string.pref_welcomed, false));
    }

    @Test
    public void accountCreatedFromTheFinishPageLeadsToTheSite() throws Exception {
        WelcomeActivity welcome = openWelcome();
        swipeTo((ViewPager) welcome.findViewById(R.id.pager_welcome), 3);
        welcome.findViewById(R.id.buttonCreateAccount).performClick();
        assertTrue(host.run(3000, () -> host.current() instanceof ActivityAuthCreateAccount));

        // A fresh unique address means the backend cannot refuse it as an existing user.
        Accounts.submit(host.current(), Accounts.newEmail(), "segredo123", R.id.buttonCreateAccount);
        assertTrue(host.run(10000, () -> host.current() instanceof ActivitySite));
        // Only presence is checked, because the token's value comes from the backend.
        assertNotNull(SharedPreferencesUtils.readString(context, R.string.imp_token));
    }

    @Test
    public void samsungWelcomeShowsTheChooserAndNotNowOpensTheSite() throws Exception {
        // Launched directly, without the launch screen, so no push prompt comes up first.
        SamsungWelcomeActivity samsung = host.launch(SamsungWelcomeActivity.class);
        assertNotNull(samsung.findViewById(R.id.loginImpresa));
        samsung.findViewById(R.id.buttonCancel).performClick();
        assertTrue(host.run(3000, () -> host.current() instanceof ActivitySite));
        assertTrue(SharedPreferencesUtils.readBoolean(context, R.string.pref_welcomed, false));
    }

    /** First run: the launch screen, its push prompt answered "Não", opens the welcome pager. */
    private WelcomeActivity openWelcome() throws Exception {
        host.launch(SplashScreenActivity.class);
        // The condition is evaluated on every poll, so the prompt's negative button is tapped
        // whenever the dialog appears. The wait ends only once WelcomeActivity is current.
        assertTrue(host.run(15000, () -> {
            AlertDialog prompt = AppHost.shownDialog();
            if (prompt != null) {
                prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            return host.current() instanceof WelcomeActivity;
        }));
        // The assertion above guarantees this cast holds.
        return (WelcomeActivity) host.current();
    }

    private void swipeTo(ViewPager pager, int page) throws Exception {
        // Changes the page programmatically instead of with a swipe gesture. The 300 ms run lets
        // the page change and its views settle before callers look views up; with a null condition
        // its result is ignored.
        pager.setCurrentItem(page);
        host.run(300, null);
    }
}
