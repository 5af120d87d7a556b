/*
 * Shared helpers for the settings tests, placed in the same package as ActivityPreferences and its
 * fragments. open() launches ActivityPreferences through the host, taps a header in its list, and
 * waits for the fragment of the requested type and its ListView. fragment(), list(), row() and
 * click() then find things by type or by visible title. title() reads both PreferenceActivity
 * headers and preferences, so the same lookups work on the header list and on a fragment's rows.
 */
package pt.impresa.android.reader.expresso.site.preferences;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.gcm.RegistrationIntentService;
import pt.impresa.android.service.FSSOService;
import pt.impresa.android.service.auth.Session;

/**
 * What the settings tests do as a user and as the app's other screens: register the device, end
 * a session, open a settings section from its header and tap rows.
 */
class Settings {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the device as the splash does; answers the stored device id. */
    static String registerDevice(AppHost host) throws Exception {
        app().startService(new Intent(app(), RegistrationIntentService.class));
        // Waits up to 10 s for the service to store the device id; if it never does, the read
        // below returns null.
        host.run(10000, () -> SharedPreferencesUtils.readString(app(), R.string.gcm_deviceId) != null);
        return SharedPreferencesUtils.readString(app(), R.string.gcm_deviceId);
    }

    /** Ends the session on the server only, as when it expires while the app keeps it. */
    static void expire(Session session) {
        // toBlocking().subscribe() waits for the logout call to finish, so the session is already
        // dead on the server when the test taps on.
        new FSSOService(app()).logout(session.getToken()).toBlocking().subscribe();
    }

    /** Opens the settings and taps the header titled header; answers its fragment once shown. */
    static <T extends PreferenceFragment> T open(AppHost host, String header, final Class<T> type) throws Exception {
        final ActivityPreferences activity = host.launch(ActivityPreferences.class);
        click(activity.getListView(), header);
        // Waits for both the fragment and its view, because list() is null until the view exists;
        // on timeout the fragment returned may be null.
        host.run(3000, () -> fragment(activity, type) != null && list(fragment(activity, type)) != null);
        return fragment(activity, type);
    }

    static <T extends PreferenceFragment> T fragment(PreferenceActivity activity, Class<T> type) {
        // Returns the first attached fragment of the type, or null when none is attached.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static ListView list(PreferenceFragment fragment) {
        // Null while the fragment has no view yet, which is what open() polls on.
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** The row titled title (a preference or a header), or null. */
    static Object row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf turns a missing title into "null", so an untitled row only matches a
            // search for that text; with duplicate titles the first row wins.
            if (title.equals(String.valueOf(title(list, i)))) {
                return list.getItemAtPosition(i);
            }
        }
        return null;
    }

    /** Taps the row titled title. */
    static void click(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(title(list, i)))) {
                // Builds the row's view through the adapter and passes its position and id to
                // performItemClick, which calls the list's item listener as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // A missing row fails the test and names the title.
        throw new AssertionError("no row " + title);
    }

    private static CharSequence title(ListView list, int position) {
        Object item = list.getItemAtPosition(position);
        if (item instanceof PreferenceActivity.Header) {
            // A header's title can be a resource id, so getTitle needs the list's Resources to
            // resolve it.
            return ((PreferenceActivity.Header) item).getTitle(list.getResources());
        }
        // Items that are neither headers nor preferences have no title.
        return item instanceof Preference ? ((Preference) item).getTitle() : null;
    }
}
