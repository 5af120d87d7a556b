/*
 * Tests email login from the chooser's email form. A right password stores the session, network
 * and username, registers the device, and returns to the site with the drawer row switched to
 * "Terminar Sessão". It also sends a Login hit tagged with the stored uuid. A wrong password shows
 * a toast and leaves everything unset. The last test stops the form mid-request and resumes it. It
 * checks that the submit button is usable again and a second attempt logs in.
 */
package pt.impresa.android.reader.expresso.auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pt.impresa.android.reader.expresso.AppHost.lastHit;
import static pt.impresa.android.reader.expresso.auth.Accounts.pref;

/**
 * Email login from the chooser the drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    /**
     * A fresh harness for each test method.
     */
    private final AppHost host = new AppHost();

    /** Opens the email form from the chooser, types the address and password and taps Entrar. */
    private ActivityAuthImpresa login(String email, String password) throws Exception {
        ActivityAuthImpresa form = Accounts.openFromChooser(host, R.id.loginImpresa, ActivityAuthImpresa.class);
        Accounts.submit(form, email, password, R.id.buttonEntrar);
        return form;
    }

    @Test
    public void rightPasswordStoresTheSessionRegistersTheDeviceAndGoesBack() throws Exception {
        String email = Accounts.newUser();
        login(email, Accounts.PASSWORD);

        // Waits for gcm_deviceId rather than the token, so the device registration has finished by
        // the time the checks below run.
        assertTrue(host.run(15000, () -> host.current() instanceof ActivitySite && pref(R.string.gcm_deviceId) != null));
        String token = pref(R.string.imp_token);
        assertEquals(200, Accounts.sessionCode(token));
        assertEquals(email, pref(R.string.imp_username));
        assertEquals("IMPRESA", pref(R.string.imp_network));
        // The drawer row flips from "Iniciar Sessão" to "Terminar Sessão" once a session exists.
        assertEquals("Terminar Sessão", Accounts.accountRowTitle((ActivitySite) host.current()));
        Map<String, String> hit = lastHit("event", "Authentication", "Login");
        assertEquals("Impresa", hit.get("&el"));
        // &uid must carry the stored uuid, tying the analytics hit to the logged-in user.
        assertEquals(pref(R.string.imp_uuid), hit.get("&uid"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() throws Exception {
        ActivityAuthImpresa form = login(Accounts.newUser(), "errada");

        // The button re-enabling marks the failed answer.
        assertTrue(host.run(10000, () -> form.findViewById(R.id.buttonEntrar).isEnabled()));
        assertEquals("Ocorreu um erro no login. Verifique o username e password e tente de novo.",
                ShadowToast.getTextOfLatestToast());
        assertNull(pref(R.string.imp_token));
        assertSame(form, host.current());
        // lastHit answers null when no matching hit was sent, so a failed login sends none.
        assertNull(lastHit("event", "Authentication", "Login"));
    }

    @Test
    public void leavingWhileTheLoginRunsLetsTheUserLogInOnReturn() throws Exception {
        String email = Accounts.newUser();
        ActivityController<ActivityAuthImpresa> form = Robolectric.buildActivity(ActivityAuthImpresa.class).setup();
        Accounts.submit(form.get(), email, Accounts.PASSWORD, R.id.buttonEntrar);
        // The button stays disabled while the request runs, blocking a second submit.
        assertFalse(form.get().findViewById(R.id.buttonEntrar).isEnabled());
        // Home key before the answer comes, then back to the form.
        form.pause().stop();
        host.run(1000, null);
        form.start().resume();
        // After resume the button must be usable again, or the user could never retry.
        assertTrue(form.get().findViewById(R.id.buttonEntrar).isEnabled());

        form.get().findViewById(R.id.buttonEntrar).performClick();
        // The second tap alone must succeed; the token appearing proves it.
        assertTrue(host.run(10000, () -> pref(R.string.imp_token) != null));
        assertEquals(email, pref(R.string.imp_username));
    }
}
