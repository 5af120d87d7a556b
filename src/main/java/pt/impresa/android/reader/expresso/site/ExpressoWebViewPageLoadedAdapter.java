/*
 * Turns page-load callbacks into analytics events. The metadata's host picks the branch. Pages on
 * the site host count as Details when the last path segment looks like a dated article slug and as
 * Section otherwise; pages on the reader host always count as Details. Either way the reported URL
 * keeps the page's path, query and fragment on a fixed public base; other hosts and blank URLs
 * send nothing.
 */
package pt.impresa.android.reader.expresso.site;

import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.impresa.android.expresso.ExpressoAnalytics;
import pt.impresa.android.expresso.ILog;

public class ExpressoWebViewPageLoadedAdapter implements WebViewPageLoadedListener {

    /**
     * Four digits, two digits, two digits, then a dash and any text: 1234-56-78-some-title
     * matches, some-title does not.
     */
    private static final Pattern article = Pattern.compile("([\\d]{4})-([\\d]{2})-([\\d]{2})-(.*)");
    /**
     * Held weakly so a listener kept by a fragment does not keep the context reachable; get
     * returns null once the context is collected.
     */
    private final WeakReference<Context> contextHolder;

    public ExpressoWebViewPageLoadedAdapter(Context context) {
        this.contextHolder = new WeakReference<Context>(context);
    }

    @Override
    public void onPageLoaded(PageMetadata pageMetadata) {
        ILog.d("listener/pageview", "title=" + (pageMetadata==null?null:pageMetadata.title) + ", url=" + (pageMetadata!=null?pageMetadata.url:null));

        if (pageMetadata != null && pageMetadata.url != null && !pageMetadata.url.trim().isEmpty()) {

            // site
            Uri host = Uri.parse(pageMetadata.host);
            // The host comes from pageMetadata.host, while the path, query and fragment come from
            // pageMetadata.url.
            if ("apps.news.example".equalsIgnoreCase(host.getHost())) {

                Uri webUri = Uri.parse(pageMetadata.url);

                String webUrl = buildSiteUrl(webUri);
                if (isArticleDetails(webUri)) {
                    ExpressoAnalytics.sendEvent(contextHolder.get(), "Content", "Details", webUrl);
                }
                else {
                    ExpressoAnalytics.sendEvent(contextHolder.get(), "Content", "Section", webUrl);
                }
            }
            // idp
            else if ("reader.news.example".equalsIgnoreCase(host.getHost())) {
                Uri webUri = Uri.parse(pageMetadata.url);

                String idpUrl = buildIdpUrl(webUri);
                ExpressoAnalytics.sendEvent(contextHolder.get(), "Content", "Details", idpUrl);
            }
        }
    }

    private boolean isArticleDetails(Uri uri) {
        // Only the last segment is tested, and the match must cover all of it: a path ending in
        // /1234-56-78-x is Details, a path of /politica is Section.
        String lastSegment = uri.getLastPathSegment();
        if (lastSegment != null && !lastSegment.trim().isEmpty()) {
            Matcher matcher = article.matcher(lastSegment);
            return matcher.matches();
        }
        else {
            return false;
        }
    }

    private String buildSiteUrl(Uri webUri) {
        Uri.Builder builder = Uri.parse("http://www.news.example").buildUpon();

        // Scheme and host come from the fixed base; path, fragment and query are copied in encoded
        // form so existing escapes stay as they are.
        builder.encodedPath(webUri.getEncodedPath());
        builder.encodedFragment(webUri.getEncodedFragment());
        builder.encodedQuery(webUri.getEncodedQuery());

        return builder.toString();
    }

    private String buildIdpUrl(Uri webUri) {
        Uri.Builder builder = Uri.parse("http://reader.news.example").buildUpon();

        // Same copying as buildSiteUrl, only onto the reader base.
        builder.encodedPath(webUri.getEncodedPath());
        builder.encodedFragment(webUri.getEncodedFragment());
        builder.encodedQuery(webUri.getEncodedQuery());

        return builder.toString();
    }

}
