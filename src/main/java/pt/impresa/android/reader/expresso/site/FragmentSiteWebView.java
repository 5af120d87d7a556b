/*
 * Shows a site page in a WebView inside a swipe-to-refresh layout and decides where every link the
 * page follows should go. newInstance stores the URL, extra query parameters and a title listener.
 * onCreateView sets up the WebView and loads the page, or shows the warning view when offline. A
 * connectivity receiver, registered between onResume and onPause, loads the page once the network
 * returns. shouldOverrideUrlLoading shares, opens a new site screen, passes the link to
 * HandleExternalIdpUrl or launches another app, and the fragment destroys its WebView in
 * onDestroy.
 */
package pt.impresa.android.reader.expresso.site;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.NetworkUtils;
import pt.impresa.android.expresso.ScrollableSwipeRefreshLayout;
import pt.impresa.android.expresso.ShareAction;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.HandleExternalIdpUrl;

/**
 * Any view that has this fragment as its click listener scrolls the page back to the top.
 */
public class FragmentSiteWebView extends Fragment implements View.OnClickListener {
    private static final String TAG = "site";

    private String url;
    private Map<String, String> queryParameters;
    private WebView htmlContent;
    private View warning;
    private WebViewPageLoadedListener onPageLoadedListener;
    /**
     * Loads the page only while the WebView is hidden, which happens only when onCreateView found
     * no network, so a page already showing is never reloaded here; going offline is ignored and
     * leaves the current page visible.
     */
    private final BroadcastReceiver connectionChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkUtils.isConnected(context);
            if (connected) {
                if (htmlContent.getVisibility() != View.VISIBLE) {
                    htmlContent.setVisibility(View.VISIBLE);
                    warning.setVisibility(View.GONE);
                    loadWebViewContent();
                }
            }
        }
    };

    /**
     * url and queryParameters may be null; loadWebViewContent then falls back to the site root and
     * appends nothing.
     */
    public static FragmentSiteWebView newInstance(String url, Map<String, String> queryParameters, WebViewPageLoadedListener onPageLoadedListener) {
        FragmentSiteWebView fragment = new FragmentSiteWebView();
        fragment.url = url;
        fragment.queryParameters = queryParameters;
        fragment.onPageLoadedListener = onPageLoadedListener;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause, since unregisterReceiver throws for a
        // receiver that is not registered.
        getActivity().registerReceiver(connectionChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (htmlContent != null) {
            htmlContent.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(connectionChangeListener);
        if (htmlContent != null) {
            htmlContent.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy makes the guards in onResume and onPause skip the dead
        // WebView.
        if (htmlContent != null) {
            htmlContent.destroy();
            htmlContent = null;
        }
        super.onDestroy();
    }

    private void loadWebViewContent() {
        // The local copy shadows the field, so the field keeps the caller's value, which
        // onReceivedTitle reports.
        String url = this.url;
        if (url == null || url.trim().isEmpty()) {
            url = "http://apps.news.example";
        }
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // Site pages are loaded over https, the only scheme that is given the user's details
        if ("apps.news.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
            uriBuilder.scheme("https");
        }
        // Parameters are appended after any already in the URL, so a key present in both appears
        // twice.
        if (queryParameters != null) {
            for (String key : queryParameters.keySet()) {
                uriBuilder.appendQueryParameter(key, queryParameters.get(key));
            }
        }
        url = uriBuilder.build().toString();
        ILog.d(TAG, "url=" + url);
        htmlContent.loadUrl(url);
    }

    /**
     * Reloads the page currently shown, not the configured URL, and does nothing while offline.
     */
    public void reload() {
        if (NetworkUtils.isConnected(getActivity())) {
            htmlContent.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ScrollableSwipeRefreshLayout view = (ScrollableSwipeRefreshLayout) inflater.inflate(
            R.layout.fragment_site, container, false);
        // Reports whether the page can still scroll upward: canScrollVertically(-1) on API 14 and
        // later, otherwise any scrollY above zero.
        view.setScrollUpCallback(
            new ScrollableSwipeRefreshLayout.ScrollUpCallback() {
                @Override
                public boolean canSwipeRefreshChildScrollUp() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        return htmlContent.canScrollVertically(-1);
                    } else {
                        return htmlContent.getScrollY() > 0;
                    }
                }
            });
        view.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });
        warning = view.findViewById(R.id.warning);
        htmlContent = (WebView) view.findViewById(R.id.htmlContent);
        // Scripts must run for pages to reach the App bridge; LOAD_NO_CACHE makes each load come
        // from the network.
        htmlContent.getSettings().setJavaScriptEnabled(true);
        htmlContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        htmlContent.getSettings().setUserAgentString(htmlContent.getSettings().getUserAgentString() + " [expressoandroid/3.0.1078]");
        // Page scripts reach JSUserInterface as window.App, for example App.getUserInfo('onUser').
        htmlContent.addJavascriptInterface(new JSUserInterface(getContext(), htmlContent), "App");
        htmlContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs for every title received, including on later pages, yet always reports the
                // fragment's url field and a fixed host rather than the page actually shown.
                if (onPageLoadedListener != null) {
                    WebViewPageLoadedListener.PageMetadata metadata = new WebViewPageLoadedListener.PageMetadata();
                    metadata.title = title;
                    metadata.url = url;
                    metadata.host = "http://apps.news.example";
                    onPageLoadedListener.onPageLoaded(metadata);
                }
                super.onReceivedTitle(view, title);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web contents debugging is turned on only for debuggable builds on API 19 and later.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }
        htmlContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consumed = false;
                if (url.startsWith("app://share")) {
                    try {
                        Uri uri = Uri.parse(url);
                        String title = uri.getQueryParameter("title");
                        String link = uri.getQueryParameter("url");
                        share(title, link);
                        consumed = true;
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Erro na partilha", Toast.LENGTH_SHORT).show();
                        ILog.e(e.getLocalizedMessage(), e);
                        consumed = true;
                    }
                } else {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    // Links to the legacy host are opened through the apps host
                    if ("expresso.sapo.pt".equalsIgnoreCase(host)) {
                        uri = uri.buildUpon().authority("apps.news.example").build();
                        host = uri.getHost();
                    }
                    if ("apps.news.example".equalsIgnoreCase(host)) {
                        // The query is split off into a map, matching the url-plus-parameters form
                        // that newInstance takes.
                        SiteActivityNavigator.with(getActivity(), ActivitySiteContent.class)
                                             .setUri(uri.buildUpon().clearQuery().build().toString())
                                             .setQueryParameters(parseQueryParameters(uri))
                                             .execute();
                        consumed = true;
                    } else if ("reader.news.example".equalsIgnoreCase(host)) {
                        consumed = HandleExternalIdpUrl.handle(getActivity(), url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No installed app opens this link, so the tap does nothing
                        }
                        consumed = true;
                    }
                }
                return consumed;
            }

            // view is the swipe layout from onCreateView, not the WebView, so its spinner follows
            // each page load from start to finish.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                view.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                view.setRefreshing(false);
            }
        });

        // Connectivity is checked only once here; when offline, the receiver loads the page later.
        boolean connected = NetworkUtils.isConnected(getContext());
        if (!connected) {
            htmlContent.setVisibility(View.GONE);
            warning.setVisibility(View.VISIBLE);
        }
        else {
            loadWebViewContent();
        }
        return view;
    }

    /**
     * Returns null rather than an empty map when there is no query, and keeps only the first value
     * of a repeated key; for example, ?a=1&a=2&b=3 gives {a=1, b=3}.
     */
    private Map<String, String> parseQueryParameters(Uri uri) {
        Map<String, String> queryParameters = null;
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
            queryParameters = new HashMap<>(queryParameterNames.size());
            for (String key : queryParameterNames) {
                queryParameters.put(key, uri.getQueryParameter(key));
            }
        }
        return queryParameters;
    }

    @Override
    public void onClick(View view) {
        scrollTop();
    }

    private void scrollTop() {
        // Animates the WebView's scrollY property from the current offset to 0 over 400 ms.
        ObjectAnimator anim = ObjectAnimator.ofInt(htmlContent, "scrollY", htmlContent.getScrollY(), 0);
        anim.setDuration(400);
        anim.start();
    }

    private void share(String title, String url) {
        ShareAction.with(getContext())
                   .setTitle(title)
                   .setUrl(url)
                   .run();
    }
}
