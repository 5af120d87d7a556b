/*
 * Callback that receives a page's title, URL and host once the WebView reports a title.
 */
package pt.impresa.android.reader.expresso.site;

public interface WebViewPageLoadedListener {
    class PageMetadata {
        public String url;
        public String title;
        public String host;
    }
    void onPageLoaded(PageMetadata metadata);
}
