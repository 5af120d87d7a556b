/*
 * A layout that renders one issue page in a WebView fetched from the reader render API, and routes
 * link taps away from the WebView. bind must be called once the layout's children exist, because
 * it looks up the WebView, configures it, stores the listeners and loads the page URI built with
 * the stored token. Share links open the share sheet, idp links go to the callback, and site links
 * are routed by host. Other links go to whatever app handles them. The lifecycle and back methods
 * act on the WebView until destroy clears it, after which they do nothing.
 */
package pt.impresa.android.reader.expresso.leitor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.ShareAction;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.R;
import pt.impresa.android.reader.expresso.leitor.request.model.IDPPage;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;
import pt.impresa.android.reader.expresso.site.BackPressedListener;
import pt.impresa.android.reader.expresso.site.SiteActivityNavigator;
import pt.impresa.android.reader.expresso.site.WebViewPageLoadedListener;

public class LeitorPageView extends LinearLayout implements BackPressedListener {

  public LeitorPageView(Context context) {
    super(context);
  }

  public LeitorPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LeitorPageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Null until bind runs and again after destroy; every public method except bind checks for that.
   */
  private WebView htmlContent;
  private OnIdpUriLoading onIdpUriLoading;
  private WebViewPageLoadedListener onPageLoadedListener;
  /**
   * The page address in the app's "#library/..." form. It is reported as the metadata url in place
   * of the render API address that was actually loaded.
   */
  private String url;

  private void init() {
    htmlContent = (WebView) findViewById(R.id.htmlContent);

    htmlContent.getSettings().setJavaScriptEnabled(true);
    // LOAD_NO_CACHE makes every load fetch the page again instead of using the WebView cache.
    htmlContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    htmlContent.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView webView, String title) {
        // The arrival of a title is what signals that the page has loaded; the listener gets that
        // title, the stored url and a fixed host.
        if (onPageLoadedListener != null) {
          WebViewPageLoadedListener.PageMetadata metadata = new WebViewPageLoadedListener.PageMetadata();
          metadata.title = title;
          metadata.url = url;
          metadata.host =  "http://reader.news.example";
          onPageLoadedListener.onPageLoaded(metadata);
        }
        super.onReceivedTitle(webView, title);
      }
    });

    String initialUserAgent = htmlContent.getSettings().getUserAgentString();
    String userAgent = initialUserAgent + " [newsbrandandroid/3.0.1078]";
    htmlContent.getSettings().setUserAgentString(userAgent);

    htmlContent.setWebViewClient(new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the link itself. Only the idp branch can
        // hand back another value, taken from the callback or from the default handling.
        boolean done = true;
        if (url.startsWith("app://share")) {
          try {
            Uri uri = Uri.parse(url);
            String title = uri.getQueryParameter("title");
            String shareUrl = uri.getQueryParameter("url");
            share(title, shareUrl);
          } catch (Exception e) {
            Toast.makeText(getContext(), "Erro na partilha", Toast.LENGTH_SHORT).show();
            ILog.e(e.getLocalizedMessage(), e);
          }
        } else if (url.startsWith("idp://")) {
          if (onIdpUriLoading != null) {
            done = onIdpUriLoading.onIdpUriLoading(url.substring("idp://".length()));
          } else {
            done = super.shouldOverrideUrlLoading(view, url);
          }
        } else {
          Uri uri = Uri.parse(url);
          String host = uri.getHost();
          // Links on the legacy host are rewritten to the apps host with path and query kept, then
          // handled like any apps-host link.
          if ("legacy.newsbrand.example".equalsIgnoreCase(host)) {
            uri = uri.buildUpon().authority("apps.newsbrand.example").build();
            host = uri.getHost();
          }
          if ("apps.newsbrand.example".equalsIgnoreCase(host)) {
            // The query is split off, so the target gets the bare URI and the parameters as a
            // separate map.
            SiteActivityNavigator.with(getContext(), ActivitySiteContent.class)
                .setUri(uri.buildUpon().clearQuery().build().toString())
                .setQueryParameters(parseQueryParameters(uri))
                .execute();
          } else if ("reader.newsbrand.example".equalsIgnoreCase(host)) {
            done = HandleExternalIdpUrl.handle(getContext(), url);
          } else {
            // A link that no installed app opens is left as it is.
            try {
              getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
              ILog.e(e.getLocalizedMessage(), e);
            }
          }
        }
        return done;
      }
    });
  }

  /**
   * Returns null rather than an empty map when the URI has no query parameters. A repeated name
   * keeps only its first value, since getQueryParameter returns the first.
   */
  private Map<String, String> parseQueryParameters(Uri uri) {
    Map<String, String> queryParameters = null;

    Set<String> queryParameterNames = uri.getQueryParameterNames();
    if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
      queryParameters = new HashMap<>(queryParameterNames.size());
      for (String paramName : queryParameterNames) {
        queryParameters.put(paramName, uri.getQueryParameter(paramName));
      }
    }

    return queryParameters;
  }

  public void bind(IDPPage idpPage, OnIdpUriLoading onIdpUriLoading, WebViewPageLoadedListener onPageLoadedListener) {
    init();
    this.onIdpUriLoading = onIdpUriLoading;
    this.onPageLoadedListener = onPageLoadedListener;
    // Example: an absolute URI "/d/p/1" is loaded from the render endpoint as api/v2/render/d/p/1,
    // and url becomes "#library/d/p/1". A value without a leading slash gets one added.
    Uri uri = buildPageUri(idpPage.getAbsoluteUri());
    String pageUrlPartial = idpPage.getAbsoluteUri().toString();
    url = "#library"
        + (pageUrlPartial.startsWith("/") ? "" : "/")
        + pageUrlPartial;
    htmlContent.loadUrl(uri.toString());
  }

  public void onResume() {
    if (htmlContent != null) {
      htmlContent.onResume();
    }
  }

  public void onPause() {
    if (htmlContent != null) {
      htmlContent.onPause();
    }
  }

  public void destroy() {
    if (htmlContent != null) {
      htmlContent.destroy();
      htmlContent = null;
    }
  }

  /**
   * Returns false when there is no history or the view was destroyed, leaving the caller to handle
   * back itself.
   */
  @Override public boolean onBackPressed() {
    boolean done;
    if (htmlContent != null && htmlContent.canGoBack()) {
      htmlContent.goBack();
      done = true;
    } else {
      done = false;
    }
    return done;
  }

  /**
   * The leading slash is removed before the path is appended. The path is appended as already
   * encoded, and the token is added as a query parameter only when it is non-blank.
   */
  private Uri buildPageUri(URI pageURI) {
    String pagePath = pageURI.getPath();
    if (pagePath.startsWith("/")) {
      pagePath = pagePath.substring(1);
    }
    Uri.Builder builder = Uri.parse("https://reader.newsbrand.example").buildUpon();
    builder.appendEncodedPath("api/v2/render").appendEncodedPath(pagePath);
    String impReaderToken = SharedPreferencesUtils.readString(getContext(), R.string.imp_token);
    if (impReaderToken != null && !impReaderToken.trim().isEmpty()) {
      builder.appendQueryParameter("imp_reader_token", impReaderToken);
    }
    return builder.build();
  }

  /**
   * The shared link points at the reader host's redirect endpoint, with the target URL carried as
   * the location query parameter; the title passes through unchanged.
   */
  private void share(String title, String url) {
    Uri.Builder uriBuilder = Uri.parse("http://reader.newsbrand.example").buildUpon();
    uriBuilder.appendEncodedPath("redirect");
    uriBuilder.appendQueryParameter("location", url);

    ShareAction.with(getContext())
        .setTitle(title)
        .setUrl(uriBuilder.build().toString())
        .run();
  }

  /**
   * Receives an idp link with its scheme prefix removed; the boolean it returns becomes the result
   * of shouldOverrideUrlLoading.
   */
  public interface OnIdpUriLoading {
    public boolean onIdpUriLoading(String uri);
  }

}
