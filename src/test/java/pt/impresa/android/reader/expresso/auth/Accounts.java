package pt.impresa.android.reader.expresso.auth;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brilevel.android.ui.listview.model.ListRowItem;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.site.ActivitySite;

import static org.junit.Assert.assertTrue;

/**
 * Steps the account tests share: a user made on the backend stand-in, the way to the login
 * screens through the site's drawer, and what the app stored or reported.
 */
class Accounts {
    static final String PASSWORD = "segredo-1";
    private static final String SSO = "https://api.publisher.example/sso/v1/api/";

    /** A new unique address, so tests sharing the stand-in do not meet. */
    static String newEmail() {
        return "u" + UUID.randomUUID() + "@example.com";
    }

    /** Makes an account with PASSWORD on the stand-in, as signing up elsewhere would. */
    static String newUser() throws Exception {
        String email = newEmail();
        int code = code(new Request.Builder().url(SSO + "user")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"userEmail\":\"" + email + "\",\"userPassword\":\"" + PASSWORD + "\"}")));
        assertTrue("user made: " + code, code / 100 == 2);
        return email;
    }

    /** The stand-in's answer code for a session check of the token (200 valid, 401 gone). */
    static int sessionCode(String token) throws Exception {
        return code(new Request.Builder().url(SSO + "session?sessionId=" + token));
    }

    private static int code(Request.Builder request) throws Exception {
        Response response = new OkHttpClient().newCall(request.build()).execute();
        response.body().close();
        return response.code();
    }

    static String pref(int key) {
        return SharedPreferencesUtils.readString(RuntimeEnvironment.getApplication(), key);
    }

    /** Opens the site, then the login chooser from the drawer's account row. */
    static ActivityAuth openChooser(AppHost host) throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        host.run(0, null);
        clickDrawerRow(site, "Iniciar Sessão");
        host.run(5000, () -> host.current() instanceof ActivityAuth);
        return (ActivityAuth) host.current();
    }

    /** Clicks the drawer row showing title, as a tap on it does. */
    static void clickDrawerRow(ActivitySite site, String title) {
        ExpandableListView list = (ExpandableListView) site.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                DrawerRow row = (DrawerRow) ((ListRowItem<?, ?>) adapter.getChild(g, c)).getModel();
                if (title.equals(row.getTitle())) {
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                            adapter.getChildId(g, c));
                    return;
                }
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The title the drawer's account row shows now. */
    static String accountRowTitle(ActivitySite site) {
        ExpandableListView list = (ExpandableListView) site.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        View row = list.getChildAt(1);
        return row == null ? null : ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** The last analytics event hit with the category and action, or null. */
    static Map<String, String> lastEvent(String category, String action) {
        Map<String, String> found = null;
        synchronized (Tracker.SENT_HITS) {
            for (Map<String, String> hit : Tracker.SENT_HITS) {
                if ("event".equals(hit.get("&t")) && category.equals(hit.get("&ec")) && action.equals(hit.get("&ea"))) {
                    found = hit;
                }
            }
        }
        return found;
    }
}
