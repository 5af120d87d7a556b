/*
 * Tests logout from the site drawer's account row after a Facebook login. setUp performs that
 * login and keeps the site activity and its token. It then clears Tracker.SENT_HITS so that only
 * hits sent during the test count. logout() taps the row, checks the confirmation text and answers
 * with the given button. A confirmed logout must unregister the device, delete the session on the
 * backend, clear the stored account preferences and send a Logout hit without a user id. tearDown
 * logs the Facebook SDK out so the next test starts clean.
 */
package pt.impresa.android.reader.expresso.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.auth.Accounts.pref;

/**
 * Logout from the drawer's account row on the site.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final AppHost host = new AppHost();
    /**
     * The site activity the login returns to; the tests tap its drawer and read its account row.
     */
    private ActivitySite site;
    /**
     * The token from setUp, checked against the backend after logout.
     */
    private String token;

    /** Logs in with Facebook from the drawer; the site it goes back to is the one logged out from. */
    @Before
    public void setUp() throws Exception {
        ActivityAuth chooser = Accounts.openChooser(host);
        chooser.findViewById(R.id.loginFacebook).performClick();
        // Waits for the chooser to start the Facebook login intent.
        host.run(2000, () -> !host.external.isEmpty());
        // The newest intent is the login request; a random token keeps the Facebook identity
        // unique per test.
        shadowOf(chooser).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "f-" + UUID.randomUUID()));
        // Waits for device registration so logout has a device to unregister.
        assertTrue(host.run(15000, () -> host.current() instanceof ActivitySite && pref(R.string.gcm_deviceId) != null));
        site = (ActivitySite) host.current();
        token = pref(R.string.imp_token);
        // Without this clear, the Login hit from setUp would satisfy the lastHit checks below.
        Tracker.SENT_HITS.clear();
    }

    @After
    public void tearDown() {
        // The SDK's login state outlives the test, so it is cleared before the next test starts.
        LoginManager.getInstance().logOut();
    }

    /** Taps the account row and answers the confirmation with the button. */
    private void logout(int button) throws Exception {
        host.tapDrawerRow(site, 0, "Terminar Sessão");
        // The row tap shows a confirmation dialog, the latest dialog Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tem a certeza que deseja terminar a sessão?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void confirmedLogoutUnregistersTheDeviceDeletesTheSessionAndClearsThePreferences() throws Exception {
        logout(DialogInterface.BUTTON_POSITIVE);

        assertTrue(host.run(15000, () -> pref(R.string.imp_token) == null));
        // The unregister step logs its HTTP outcome under this tag; the first entry must end with
        // a 200 status.
        List<ShadowLog.LogItem> unregister = ShadowLog.getLogsForTag("impresa/expresso:accountProvider/unregister");
        assertTrue(unregister.get(0).msg.endsWith("code=200"));
        // 401 means the backend deleted the session, not just the local copy.
        assertEquals(401, Accounts.sessionCode(token));
        assertNull(pref(R.string.imp_uuid));
        assertNull(pref(R.string.imp_username));
        assertNull(pref(R.string.imp_network));
        Map<String, String> hit = lastHit("event", "Authentication", "Logout");
        assertEquals("Facebook", hit.get("&el"));
        // The Logout hit carries no user id.
        assertNull(hit.get("&uid"));
        assertEquals("Iniciar Sessão", Accounts.accountRowTitle(site));
    }

    @Test
    public void declinedLogoutKeepsTheSession() throws Exception {
        logout(DialogInterface.BUTTON_NEGATIVE);

        // No condition is given, because nothing should change; the wait only gives a wrong logout
        // time to happen.
        host.run(1000, null);
        assertEquals(token, pref(R.string.imp_token));
        assertEquals(200, Accounts.sessionCode(token));
        assertNull(lastHit("event", "Authentication", "Logout"));
    }

    @Test
    public void facebookIsLoggedOutSoTheChooserDoesNotLogBackIn() throws Exception {
        logout(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.run(15000, () -> pref(R.string.imp_token) == null));

        // With the Facebook SDK logged out, opening the chooser must not log straight back in from
        // a cached token.
        host.tapDrawerRow(site, 0, "Iniciar Sessão");
        host.run(2000, null);
        assertTrue(host.current() instanceof ActivityAuth);
        assertNull(pref(R.string.imp_token));
        assertNull(lastHit("event", "Authentication", "Login"));
    }
}
