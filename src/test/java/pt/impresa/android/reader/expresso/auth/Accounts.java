/*
 * Static helpers the auth tests share. newAccount registers a user directly through FSSOService
 * and blocks until it answers. newUser returns that user's email, and signUp also logs the user in
 * through LoginStatusHandler. sessionCode asks the backend whether a token is still live.
 * openChooser and openFromChooser navigate from the site's drawer to the login screens, submit
 * fills a form and taps its button, and pref and accountRowTitle read back what the app stored or
 * shows. Every method that navigates takes the caller's AppHost, because the helpers hold no state
 * of their own.
 */
package pt.impresa.android.reader.expresso.auth;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.service.FSSOService;
import pt.impresa.android.service.auth.CreateUserCredentials;
import pt.impresa.android.service.auth.Session;
import retrofit.Response;

import static org.junit.Assert.assertTrue;

/**
 * Account steps the tests share: a user made on the backend stand-in, logged in or not, the way
 * to the login screens through the site's drawer, their forms, and what the app stored.
 */
public class Accounts {
    /**
     * Every user newAccount creates gets this password, so tests that log in as a newUser type
     * this same value.
     */
    static final String PASSWORD = "segredo-1";

    /** A new unique address, so tests sharing the stand-in do not meet. */
    public static String newEmail() {
        // A random UUID keeps addresses apart across tests and runs; the result is "u", then 36
        // UUID characters, then the domain.
        return "u" + UUID.randomUUID() + "@example.com";
    }

    /** Makes an account with a new email and PASSWORD on the stand-in, as the create-account screen does. */
    private static Session newAccount() {
        CreateUserCredentials account = new CreateUserCredentials();
        account.setDomainCode("expresso");
        account.setUserEmail(newEmail());
        account.setUserPassword(PASSWORD);
        // Asks for a session in the answer, which newUser and signUp read the user and token from.
        account.setGenerateSession(true);
        // toBlocking().first() waits for the first emission, so the account exists before any test
        // step continues.
        Response<Session> made = new FSSOService(RuntimeEnvironment.getApplication()).createAccount(account)
                .toBlocking().first();
        // The failure message carries the HTTP status, to tell refusal apart from other errors.
        assertTrue("user made: " + made.code(), made.isSuccess());
        return made.body();
    }

    /** Makes an account on the stand-in, as signing up elsewhere would; answers its email. */
    static String newUser() {
        return newAccount().getUser().getEmail();
    }

    /** Logs in a new user as the create-account screen does; answers the session. */
    public static Session signUp(AppHost host) throws Exception {
        Session session = newAccount();
        // Hands the session to the same handler the create-account screen calls, marked as the
        // email network.
        LoginStatusHandler.onLogin(RuntimeEnvironment.getApplication(), session, LoginStatusHandler.Network.IMPRESA);
        // Gives the handler's asynchronous follow-up work time to run before the test checks the
        // stored state.
        host.run(500, null);
        return session;
    }

    /** The stand-in's answer code for a session check of the token (200 valid, 401 gone). */
    static int sessionCode(String token) throws Exception {
        // Returns the HTTP status: 200 while the session lives, 401 after logout deletes it, as
        // LogoutTest checks.
        return AppHost.send("GET", "https://api.publisher.example/sso/v1/api/session?sessionId=" + token);
    }

    static String pref(int key) {
        // Returns null for an absent key, which the tests rely on with assertNull.
        return SharedPreferencesUtils.readString(RuntimeEnvironment.getApplication(), key);
    }

    /** Types the email and password into the form and taps its button. */
    public static void submit(Activity form, String email, String password, int button) {
        ((EditText) form.findViewById(R.id.username)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // Both fields are set before the click, so the click handler reads them.
        form.findViewById(button).performClick();
    }

    /** Opens the site, then the login chooser from the drawer's account row. */
    static ActivityAuth openChooser(AppHost host) throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        // A zero-time run lets queued startup work happen before the drawer is tapped.
        host.run(0, null);
        // The expected title "Iniciar Sessão" means the row is only tapped while nobody is logged
        // in.
        host.tapDrawerRow(site, 0, "Iniciar Sessão");
        // The wait's result is not asserted; if the chooser never opened, the cast below fails
        // instead.
        host.run(5000, () -> host.current() instanceof ActivityAuth);
        return (ActivityAuth) host.current();
    }

    /** Opens the login chooser and taps its button; answers the screen of type it opens. */
    static <T extends Activity> T openFromChooser(AppHost host, int button, Class<T> type) throws Exception {
        openChooser(host).findViewById(button).performClick();
        // type.isInstance is used because the class comes in as a runtime value.
        host.run(5000, () -> type.isInstance(host.current()));
        return type.cast(host.current());
    }

    /** The title the drawer's account row shows now. */
    static String accountRowTitle(ActivitySite site) {
        ExpandableListView list = (ExpandableListView) site.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // Takes the second visible child of the list. If it has not been laid out, the method
        // returns null instead of throwing.
        View row = list.getChildAt(1);
        return row == null ? null : ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
