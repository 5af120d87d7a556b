/*
 * Checks the App bridge that site pages call, getUserInfo with a callback name. The answer comes
 * back as a javascript: URL loaded into the web view. When logged in on the site host over https,
 * it carries the token, the email (with quotes escaped) and the uuid. Logged-out users and pages
 * on other hosts or over plain http get an empty call. A callback that is not a plain function
 * name loads nothing. The getUserInfo helpers call the bridge off the main thread and then read
 * what was loaded.
 */
package pt.impresa.android.reader.expresso.site;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.AppHost;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.auth.Accounts;
import pt.impresa.android.reader.expresso.auth.ActivityAuthCreateAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A site page's App.getUserInfo(cb) calls back with the logged-in user's details; pages
 * of other hosts or over plain http, and everyone while logged out, get an empty call.
 */
@RunWith(RobolectricTestRunner.class)
public class JSUserInterfaceTest {
    private final AppHost host = new AppHost();

    /** Creates an account on the create-account screen, which logs the user in. */
    private void logIn(String email) throws Exception {
        Activity screen = host.launch(ActivityAuthCreateAccount.class);
        Accounts.submit(screen, email, "segredo1", R.id.buttonCreateAccount);
        assertTrue(host.run(10000, () -> SharedPreferencesUtils.readString(screen, R.string.imp_token) != null));
    }

    /** The page's script calls the bridge (from the web view's bridge thread) and the answer is loaded. */
    private String getUserInfo(WebView web) throws Exception {
        return getUserInfo(web, "onUser");
    }

    private String getUserInfo(WebView web, final String callback) throws Exception {
        // The interface is the one the web view registered under "App".
        final JSUserInterface app = (JSUserInterface) shadowOf(web).getJavascriptInterface("App");
        // The bridge is called on a thread of its own, as the web view does. After join, host.run
        // lets the answer be loaded on the main thread.
        Thread bridge = new Thread(() -> app.getUserInfo(callback));
        bridge.start();
        bridge.join();
        // The answer counts as arrived once the last loaded address starts with javascript:.
        host.run(1000, () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void sitePageGetsTheLoggedInUser() throws Exception {
        // The apostrophe checks escaping: o'neil comes out as o\'neil inside the quoted script
        // string.
        String email = "o'neil." + Accounts.newEmail();
        logIn(email);
        ActivitySite site = host.launch(ActivitySite.class);
        String token = SharedPreferencesUtils.readString(site, R.string.imp_token);
        String uuid = SharedPreferencesUtils.readString(site, R.string.imp_uuid);
        assertNotNull(uuid);

        // The apostrophe in the address is escaped inside the script's string.
        assertEquals("javascript:onUser( { disqusPayload: 'null', token: '" + token + "', email: '"
                + email.replace("'", "\\'") + "', uuid: '" + uuid + "' } );", getUserInfo(AppHost.webView(site)));
    }

    @Test
    public void loggedOutUserIsAnonymous() throws Exception {
        ActivitySite site = host.launch(ActivitySite.class);
        // An empty call is the callback with nothing between its two spaces.
        assertEquals("javascript:onUser(  );", getUserInfo(AppHost.webView(site)));
    }

    @Test
    public void pageOfAnotherHostGetsNoUserDetails() throws Exception {
        logIn(Accounts.newEmail());
        // The user is logged in, but the page is on another host, so the call is empty.
        ActivitySite site = host.launch(ActivitySiteTest.siteIntent("http://jobs.news.example/", null, null));
        assertEquals("javascript:onUser(  );", getUserInfo(AppHost.webView(site)));
    }

    @Test
    public void siteHostOverPlainHttpGetsNoUserDetails() throws Exception {
        logIn(Accounts.newEmail());
        ActivitySite site = host.launch(ActivitySite.class);
        WebView web = AppHost.webView(site);
        // This is the site host over plain http, and it also gets an empty call.
        web.loadUrl("http://apps.news.example/politica");
        assertEquals("javascript:onUser(  );", getUserInfo(web));
    }

    @Test
    public void onlyAFunctionNameIsCalledBack() throws Exception {
        logIn(Accounts.newEmail());
        ActivitySite site = host.launch(ActivitySite.class);
        // A script passed instead of a name is not run: nothing is loaded.
        assertEquals("https://apps.news.example",
                getUserInfo(AppHost.webView(site), "function (user) { shown = user; }"));
    }
}
