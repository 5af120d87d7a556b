/*
 * Tests Google and Facebook login from the chooser, which setUp opens through the drawer. signIn
 * taps a network button and waits for the outgoing sign-in intent. It checks that intent's action
 * and requested scopes, then hands a result back with receiveResult, as the system would. A result
 * carrying a token must log in, store the network and send a Login hit with that network's label.
 * A cancel, a missing token or a token the server refuses must leave the chooser current and
 * nothing stored. tearDown logs out the Facebook SDK so its state does not leak between tests.
 */
package pt.impresa.android.reader.expresso.auth;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.auth.Accounts.pref;

/**
 * Google and Facebook login from the chooser. The sign-in screens are outside the
 * app; their results are handed back as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * One toast text covers both networks' failures.
     */
    private static final String ERROR = "Ocorreu um erro no login. Por favor tente novamente.";

    private final AppHost host = new AppHost();
    /**
     * The chooser opened in setUp; results are delivered to it and it must stay current on
     * failure.
     */
    private ActivityAuth chooser;

    @Before
    public void setUp() throws Exception {
        chooser = Accounts.openChooser(host);
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().logOut();
    }

    /** Taps the button and answers the sign-in screen it opened with the result. */
    private void signIn(int button, String action, int resultCode, Intent result) throws Exception {
        // Counting before the tap lets the wait detect the new intent even when earlier ones
        // remain in the list.
        int started = host.external.size();
        chooser.findViewById(button).performClick();
        host.run(2000, () -> host.external.size() > started);
        // The newest intent is the one this tap started.
        Intent request = host.external.get(host.external.size() - 1);
        assertEquals(action, request.getAction());
        // Facebook must ask for the profile and email permissions; the Google request must ask for
        // the email.
        if (action.equals(LoginManager.ACTION_LOGIN)) {
            assertEquals(Arrays.asList("public_profile", "email"),
                    request.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        } else {
            assertTrue(request.getBooleanExtra(GoogleSignInApi.EXTRA_REQUEST_EMAIL, false));
        }
        // Delivers the result as if the external sign-in screen had finished.
        shadowOf(chooser).receiveResult(request, resultCode, result);
    }

    private void assertLoggedIn(String network, String label) throws Exception {
        // Waits for both the site and the token, because they may come in either order.
        assertTrue(host.run(15000, () -> host.current() instanceof ActivitySite && pref(R.string.imp_token) != null));
        assertEquals(200, Accounts.sessionCode(pref(R.string.imp_token)));
        assertEquals(network, pref(R.string.imp_network));
        assertEquals(label, lastHit("event", "Authentication", "Login").get("&el"));
    }

    private void assertLoggedOut() throws Exception {
        // Waits without a condition, giving a wrong login time to happen before the checks.
        host.run(1000, null);
        assertNull(pref(R.string.imp_token));
        assertSame(chooser, host.current());
    }

    @Test
    public void googleTokenLogsIn() throws Exception {
        signIn(R.id.loginGooglePlus, GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "g-" + UUID.randomUUID()));
        assertLoggedIn("GOOGLE", "Google");
    }

    @Test
    public void googleCancelShowsTheErrorAndStaysLoggedOut() throws Exception {
        // A cancel carries no data intent.
        signIn(R.id.loginGooglePlus, GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertLoggedOut();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleTokenTheServerRefusesStaysLoggedOut() throws Exception {
        signIn(R.id.loginGooglePlus, GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, " "));
        // Unlike a cancel, the refusal needs a network round trip, hence the 10000 ms wait before
        // the checks.
        assertTrue(host.run(10000, () -> ERROR.equals(ShadowToast.getTextOfLatestToast())));
        assertLoggedOut();
    }

    @Test
    public void facebookTokenLogsIn() throws Exception {
        signIn(R.id.loginFacebook, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "f-" + UUID.randomUUID()));
        assertLoggedIn("FACEBOOK", "Facebook");
    }

    @Test
    public void facebookCancelOrErrorStaysLoggedOut() throws Exception {
        // A cancel from Facebook leaves the user logged out.
        signIn(R.id.loginFacebook, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        assertLoggedOut();
        // RESULT_OK without an access token counts as an error and also leaves the user logged
        // out.
        signIn(R.id.loginFacebook, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent());
        assertLoggedOut();
    }
}
