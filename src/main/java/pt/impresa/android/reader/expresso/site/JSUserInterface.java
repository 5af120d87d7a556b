/*
 * Page scripts reach this bridge as App, and its getUserInfo answers by calling a page-named
 * JavaScript function with the stored login details. The call arrives on a WebView background
 * thread, reads the stored values and builds both a full and an empty callback script. It then
 * posts them to the WebView's UI thread, where the URL of the page then shown decides which one
 * runs. The Context and WebView are held weakly, so the bridge keeps neither alive.
 */
package pt.impresa.android.reader.expresso.site;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;

public class JSUserInterface {

    private static final String SITE_HOST = "apps.news.example";

    private final WeakReference<Context> context;
    private final WeakReference<WebView> jsExecuter;

    public JSUserInterface(Context context, WebView jsExecuter) {
        this.context = new WeakReference<>(context);
        this.jsExecuter = new WeakReference<>(jsExecuter);
    }

    /**
     * Sends nothing if the context is gone, the callback name fails the check or the WebView is
     * collected; with callback onUser and a stored token it runs javascript:onUser( {
     * disqusPayload: '…', token: '…', email: '…', uuid: '…' } );, and without a token both scripts
     * become onUser(  ).
     */
    @JavascriptInterface
    public void getUserInfo(String callback) {
        Context ctx = context.get();
        // Only a plain function name is called back, so the page's string runs no other script
        if (ctx != null && callback != null && callback.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
            String token = SharedPreferencesUtils.readString(ctx, R.string.imp_token);
            String disqusPayload = SharedPreferencesUtils.readString(ctx, R.string.imp_disqusPayload);
            String email = SharedPreferencesUtils.readString(ctx, R.string.imp_username);
            String uuid  = SharedPreferencesUtils.readString(ctx, R.string.imp_uuid);
            String userinfo = "";
            if (token != null && !token.trim().isEmpty()) {
                // A missing value becomes the quoted text 'null', not a JavaScript null.
                userinfo = "{ disqusPayload: '" + escape(disqusPayload) + "', token: '" + escape(token) + "', email: '" + escape(email) + "', uuid: '" + escape(uuid) + "' }";
            }
            final String url = "javascript:" + callback + "( " + userinfo + " );";
            final String anonymousUrl = "javascript:" + callback + "(  );";
            final WebView webView = jsExecuter.get();
            if (webView != null) {
                // getUrl and loadUrl run on the UI thread, so the host check applies to the page
                // shown when the runnable runs.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSitePage(webView.getUrl())) {
                            webView.loadUrl(url);
                        } else {
                            webView.loadUrl(anonymousUrl);
                        }
                    }
                });
            }
        }
    }

    // User data is only handed to pages served from the site host over https
    private static boolean isSitePage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        return "https".equalsIgnoreCase(uri.getScheme()) && SITE_HOST.equalsIgnoreCase(uri.getHost());
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escape(String value) {
        // Backslashes are replaced first so the ones added for quotes and newlines are not
        // doubled; for example, it's becomes it\'s.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
    }
}
