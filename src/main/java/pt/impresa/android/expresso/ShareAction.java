/*
 * Builds and launches a plain-text share chooser for a title and a URL. Callers get an instance
 * from with(), chain the setters, then call run(), which puts the title in the intent subject and
 * the URL in the text, opens the chooser under the label, logs the pair and reports a
 * Content/Share analytics event.
 */
package pt.impresa.android.expresso;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class ShareAction {

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC
    // ////////////////////////////////////////////////////////////////////////////////////////////

    public static ShareAction with(Context context) { return new ShareAction(context); }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // INSTANCE
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private final WeakReference<Context> context;

    private String title;
    private String url;
    /**
     * Chooser title used unless setLabel replaces it.
     */
    private String label = "Partilhar";


    private ShareAction(Context context) {
        // Held weakly, so a builder kept around does not keep an activity alive.
        this.context = new WeakReference<>(context);
    }

    public ShareAction setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction setUrl(String url) {
        this.url = url;
        return this;
    }


    public ShareAction setLabel(String label) {
        this.label = label;
        return this;
    }

    public void run() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Unset title or URL is passed as a null extra.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);

        Context context = this.context.get();
        // If the context has already been collected, run does nothing: no chooser, log or
        // analytics event.
        if(context != null) {
            ILog.d("action/share", "title=" + title + ", url=" + url);
            context.startActivity(Intent.createChooser(sharingIntent, label));
            ExpressoAnalytics.sendEvent(context, "Content", "Share", url);
        }
    }

}
