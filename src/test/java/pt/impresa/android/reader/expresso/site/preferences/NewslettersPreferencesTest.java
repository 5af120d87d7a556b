/*
 * Drives the newsletters section of the settings against the test server. Each test that needs a
 * user gets a session from Accounts.signUp, opens the section through Settings, and taps its
 * checkboxes. The result is checked on screen and also by reading the user's newsletter list back
 * from the server with subscribed(). Settings.expire ends the session on the server only, so the
 * next toggle and the next list load both fail and show toasts.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.auth.Accounts;
import pt.impresa.android.service.auth.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The newsletter settings list the logged-in user's newsletters from the server, and each
 * tap subscribes or unsubscribes there.
 */
@RunWith(RobolectricTestRunner.class)
public class NewslettersPreferencesTest {

    private final AppHost host = new AppHost();
    /**
     * Stays null until a test signs up; newsletters() builds its URL from the session's user id
     * and token, so it must not run before that.
     */
    private Session session;

    @Test
    public void checkboxesFollowAndChangeTheUsersNewsletters() throws Exception {
        session = Accounts.signUp(host);
        ListView list = open();
        assertFalse(box(list, "Expresso Curto").isChecked());
        assertFalse(box(list, "Economia da semana").isChecked());
        // Newsletters that are not public are not offered.
        assertEquals(2, list.getCount());

        // On, on, then off again: the server should end with expressomatinal unsubscribed and
        // economia subscribed.
        tap(list, "Expresso Curto", true);
        tap(list, "Economia da semana", true);
        tap(list, "Expresso Curto", false);
        assertFalse(subscribed("expressomatinal"));
        assertTrue(subscribed("economia"));

        // Changed elsewhere: the screen shows the server's state, not the one stored here.
        AppHost.send("DELETE", newsletters("/economia"));
        AppHost.send("PUT", newsletters("/expressomatinal"));
        // Opening again reloads from the server, so after the DELETE and PUT above the boxes show
        // the reverse of what the taps left.
        list = open();
        assertTrue(box(list, "Expresso Curto").isChecked());
        assertFalse(box(list, "Economia da semana").isChecked());
    }

    @Test
    public void loggedOutShowsTheLoginRow() throws Exception {
        ListView list = Settings.list(Settings.open(host, "Newsletters", NewslettersPreferences.class));
        host.run(300, null);
        // Logged out, the list holds only the login row, and no toast appears because this case is
        // not treated as an error.
        assertEquals(1, list.getCount());
        Preference login = (Preference) Settings.row(list, "Login");
        assertEquals("Tem de efetuar login para ter informações das newsletters", login.getSummary());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredSessionShowsTheErrors() throws Exception {
        session = Accounts.signUp(host);
        ListView list = open();
        Settings.expire(session);
        Settings.click(list, "Expresso Curto");
        // The wait stops as soon as any toast shows, so the assertion below reads the toast caused
        // by the failed toggle.
        host.run(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro a atualizar estado", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The reset above clears the first toast, so this wait only ends on a toast from reopening
        // the section with the dead session.
        list = Settings.list(Settings.open(host, "Newsletters", NewslettersPreferences.class));
        host.run(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro a obter newsletters", ShadowToast.getTextOfLatestToast());
        // The failed load leaves the section with no rows at all, not even the login row.
        assertEquals(0, list.getCount());
    }

    private ListView open() throws Exception {
        final ListView list = Settings.list(Settings.open(host, "Newsletters", NewslettersPreferences.class));
        // The wait stops once both public newsletters are listed; after 5 s it gives up, and the
        // box() lookups then find no row.
        host.run(5000, () -> list.getCount() == 2);
        return list;
    }

    private static CheckBoxPreference box(ListView list, String title) {
        return (CheckBoxPreference) Settings.row(list, title);
    }

    /** Taps a newsletter and waits until the server has it as wanted. */
    private void tap(ListView list, String title, final boolean wanted) throws Exception {
        Settings.click(list, title);
        // The checkbox flips on screen at once, before the server answers; the wait below then
        // polls the server for the same state.
        assertEquals(wanted, box(list, title).isChecked());
        // Any title other than "Expresso Curto" maps to "economia", so only the two offered rows
        // can be tapped here.
        final String code = title.equals("Expresso Curto") ? "expressomatinal" : "economia";
        // The title is the assertion message, so a timeout names the row whose server state never
        // matched.
        assertTrue(title, host.run(5000, () -> subscribed(code) == wanted));
    }

    private String newsletters(String code) {
        // An empty code addresses the list of all the user's newsletters; a code such as
        // "/economia" is appended after the "expresso" prefix to name one.
        return "https://api.publisher.example/profile/rest/v1/user/" + session.getUser().getUuid()
                + "/newsletter/expresso" + code + "?sessionId=" + session.getToken();
    }

    /** Whether the server has the user subscribed to the newsletter with this code. */
    private boolean subscribed(String code) throws Exception {
        for (JsonNode newsletter : AppHost.get(newsletters(""))) {
            // Server keys carry a prefix; the code "economia" matches the key
            // "newsletter.expresso.economia".
            if (newsletter.get("key").asText().equals("newsletter.expresso." + code)) {
                return newsletter.get("status").asBoolean();
            }
        }
        // A newsletter missing from the server's list fails the test rather than reading as
        // unsubscribed.
        throw new AssertionError("no newsletter " + code);
    }
}
