/*
 * Exercises the notifications section against the test server, keyed by the device id that
 * Settings.registerDevice stores in shared preferences. The subscriptions field holds that
 * device's subscription URL; the first test sets it and topics() reads it back. A tap disables the
 * fragment's preference screen until the server answers, so open() and tap() wait for the screen
 * to be enabled again before the test checks anything. The other tests cover a missing or unknown
 * device id, a session that expires while the screen is open, and destroying the activity before
 * the list arrives.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.Accounts;
import pt.impresa.android.service.auth.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The notification settings show the server's device channel and topics for this device,
 * and each tap changes them on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPreferenceTest {

    /**
     * The device-channel checkbox; topic rows are only enabled while it is checked.
     */
    private static final String DEVICE = "Receber notificações neste device";

    private final AppHost host = new AppHost();
    private String subscriptions;

    @Test
    public void checkboxesFollowAndChangeTheServersSubscriptions() throws Exception {
        // The subscription URL is built from the device id that registerDevice returns, so that id
        // must be stored first.
        subscriptions = "https://api.publisher.example/profile/rest/v3/device/" + Settings.registerDevice(host)
                + "/subscription/expresso";
        NotificationsPreferenceFragment fragment = open();
        ListView list = Settings.list(fragment);
        assertFalse(box(list, DEVICE).isChecked());
        // Topics stay off while the device channel is off.
        assertFalse(box(list, "Política").isChecked());
        assertFalse(box(list, "Política").isEnabled());

        // Turning the device channel on must reach the server and enable the topic rows, which the
        // next two asserts check.
        tap(fragment, DEVICE);
        assertTrue(AppHost.get(subscriptions).at("/channels/device").asBoolean());
        assertTrue(box(list, "Política").isEnabled());
        tap(fragment, "Política");
        tap(fragment, "Última hora");
        // The server keeps the order breaking news, politics, economy, so Última hora and Política
        // on with Economia off read "[true, true, false]".
        assertEquals("[true, true, false]", topics());
        tap(fragment, "Política");
        assertEquals("[true, false, false]", topics());

        // Changed elsewhere: the screen shows the server's state, not the one stored here.
        AppHost.send("DELETE", subscriptions + "/breaking-news");
        AppHost.send("POST", subscriptions + "/section/economia");
        // Reopening reloads from the server: breaking news was deleted and economia was posted,
        // while Política is still off from the tap above.
        list = Settings.list(open());
        assertTrue(box(list, DEVICE).isChecked());
        assertFalse(box(list, "Última hora").isChecked());
        assertFalse(box(list, "Política").isChecked());
        assertTrue(box(list, "Economia").isChecked());
    }

    @Test
    public void withoutAKnownDeviceOrSessionTheScreenSaysSo() throws Exception {
        // No device registered yet: nothing to list, and nothing to complain about.
        ListView list = Settings.list(Settings.open(host, "Notificações", NotificationsPreferenceFragment.class));
        // A fixed 300 ms run leaves room for a late answer or toast to appear before both are
        // checked.
        host.run(300, null);
        assertEquals(0, list.getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A device id the server does not know.
        SharedPreferencesUtils.writeString(Settings.app(), R.string.gcm_deviceId, "unknown-device");
        // Opening the section with the unknown id makes its list request fail, which shows the
        // "listar" error toast.
        Settings.open(host, "Notificações", NotificationsPreferenceFragment.class);
        assertTrue(host.run(5000, () -> ShadowToast.showedToast("Erro a listar subscrições possíveis.")));

        // A session that expired while the screen was open: the subscription is refused.
        SharedPreferencesUtils.remove(Settings.app(), R.string.gcm_deviceId);
        Session session = Accounts.signUp(host);
        Settings.registerDevice(host);
        NotificationsPreferenceFragment fragment = open();
        tap(fragment, DEVICE);
        Settings.expire(session);
        // showedToast looks at every toast shown, so earlier ones are cleared so that only a toast
        // from this tap can satisfy the wait.
        ShadowToast.reset();
        Settings.click(Settings.list(fragment), "Economia");
        assertTrue(host.run(5000, () -> ShadowToast.showedToast("Erro na comunicação com o servidor.")));
    }

    @Test
    public void leavingBeforeTheListArrivesIsHarmless() throws Exception {
        Settings.registerDevice(host);
        // The screen asks for the list, and the user leaves before the answer is handled.
        Intent intent = new Intent(Settings.app(), ActivityPreferences.class).putExtra(
                PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName());
        // The whole lifecycle runs synchronously, so the activity is destroyed before the host
        // gets to handle the server's answer.
        Robolectric.buildActivity(ActivityPreferences.class, intent).create().start().resume()
                   .pause().stop().destroy();
        // An empty list, printed as "[]", means handling the late answer after destroy threw
        // nothing within the 1000 ms.
        assertEquals("[]", host.crashesWhileRunning(1000).toString());
    }

    private NotificationsPreferenceFragment open() throws Exception {
        final NotificationsPreferenceFragment fragment
                = Settings.open(host, "Notificações", NotificationsPreferenceFragment.class);
        // Economia is the last topic row; once it is listed, the second wait covers the screen
        // still being disabled while a request is out.
        host.run(5000, () -> Settings.row(Settings.list(fragment), "Economia") != null);
        host.run(5000, () -> fragment.getPreferenceScreen().isEnabled());
        return fragment;
    }

    private static CheckBoxPreference box(ListView list, String title) {
        return (CheckBoxPreference) Settings.row(list, title);
    }

    /** Taps a checkbox and waits until the screen, disabled meanwhile, is enabled again. */
    private void tap(final NotificationsPreferenceFragment fragment, String title) throws Exception {
        Settings.click(Settings.list(fragment), title);
        // Checked right after the click, before the host runs, so the screen must be disabled
        // synchronously by the tap itself.
        assertFalse(fragment.getPreferenceScreen().isEnabled());
        host.run(5000, () -> fragment.getPreferenceScreen().isEnabled());
    }

    /** The server's topic states, in its order (breaking news, politics, economy). */
    private String topics() throws Exception {
        StringBuilder states = new StringBuilder();
        for (JsonNode topic : AppHost.get(subscriptions).get("topics")) {
            // The first topic opens with "[" and the rest with ", "; true, false, false becomes
            // "[true, false, false]". With no topics only "]" is returned.
            states.append(states.length() == 0 ? "[" : ", ").append(topic.get("status").asBoolean());
        }
        return states.append("]").toString();
    }
}
