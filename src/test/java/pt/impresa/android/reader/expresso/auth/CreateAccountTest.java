/*
 * Tests account creation through the chooser's "Criar conta" form. A successful creation logs the
 * user in, stores the token, username and network, and sends a Login analytics hit. When the
 * backend refuses, a toast appears, no token is stored, and the form stays current. The
 * leave-while-running test builds the form directly and tears it down mid-request. It then checks
 * that a late answer neither crashes the app nor logs anyone in. Preferences are read through
 * Accounts.pref.
 */
package pt.impresa.android.reader.expresso.auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.auth.Accounts.pref;

/**
 * Account creation from the chooser's "Criar conta".
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    /**
     * A fresh harness for each test method.
     */
    private final AppHost host = new AppHost();

    /** Opens the form from the chooser, fills it and taps Criar conta. */
    private ActivityAuthCreateAccount create(String email, String password) throws Exception {
        ActivityAuthCreateAccount form
                = Accounts.openFromChooser(host, R.id.buttonCreateAccount, ActivityAuthCreateAccount.class);
        Accounts.submit(form, email, password, R.id.buttonCreateAccount);
        return form;
    }

    /** Waits for the form to answer, then checks the message shown and that nobody is logged in. */
    private void assertRefused(ActivityAuthCreateAccount form, String message) throws Exception {
        // The button comes back on when the request ends, so waiting for it marks the answer
        // without a fixed sleep.
        assertTrue(host.run(10000, () -> form.findViewById(R.id.buttonCreateAccount).isEnabled()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Refusal stores no token, so nobody is logged in.
        assertNull(pref(R.string.imp_token));
        // The same instance must still be current, so a refusal neither closes nor replaces the
        // form.
        assertSame(form, host.current());
    }

    @Test
    public void newEmailIsLoggedInAndGoesBack() throws Exception {
        String email = Accounts.newEmail();
        create(email, Accounts.PASSWORD);

        // Waits for both conditions at once, because switching activity and storing the token may
        // finish in either order.
        assertTrue(host.run(15000, () -> host.current() instanceof ActivitySite && pref(R.string.imp_token) != null));
        // The backend must accept the stored token, not merely have issued one.
        assertEquals(200, Accounts.sessionCode(pref(R.string.imp_token)));
        assertEquals(email, pref(R.string.imp_username));
        assertEquals("IMPRESA", pref(R.string.imp_network));
        // &el is the event-label parameter of the analytics hit; lastHit finds the last event hit
        // with this category and action.
        assertEquals("Impresa", lastHit("event", "Authentication", "Login").get("&el"));
    }

    @Test
    public void leavingWhileTheSignUpRunsLogsNobodyIn() throws Exception {
        // Built outside the chooser so the test controls its lifecycle through the controller.
        ActivityController<ActivityAuthCreateAccount> form = Robolectric.buildActivity(ActivityAuthCreateAccount.class).setup();
        Accounts.submit(form.get(), Accounts.newEmail(), Accounts.PASSWORD, R.id.buttonCreateAccount);
        // Back before the answer comes.
        form.get().onBackPressed();
        // Back, then pause, stop and destroy, in the order leaving takes, while the request is
        // still pending.
        form.pause().stop().destroy();
        // The crash list is the assertion message, so any throwable from the late answer shows up
        // in the failure.
        List<Throwable> crashes = host.crashesWhileRunning(2000);
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertNull(pref(R.string.imp_token));
    }

    @Test
    public void existingEmailIsRefused() throws Exception {
        // newUser already registered this address, so the refusal comes from the duplicate email,
        // whatever the password.
        assertRefused(create(Accounts.newUser(), "outra"), "O utilizador já existe.");
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        // An empty password gets the generic creation error, not a field-specific one.
        assertRefused(create(Accounts.newEmail(), ""), "Erro na criação do utilizador. Tente de novo mais tarde.");
    }
}
