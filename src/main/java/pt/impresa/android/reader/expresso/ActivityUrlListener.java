/*
 * Entry activity for incoming links: it reads the intent's URI and action, picks the screen to
 * open, and passes it to ActivityNavigator with setFinishSource(true). Without a URI it opens the
 * site screen. Links on the site host are rewritten onto the apps host with the same encoded path,
 * opening the content screen when the path ends in a dated slug. Links on the reader host open the
 * summary, library or reader depending on the fragment's path segments. Any other host is handed
 * to an external viewer.
 */
package pt.impresa.android.reader.expresso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.List;
import java.util.regex.Pattern;

import pt.impresa.android.expresso.ActivityNavigator;
import pt.impresa.android.expresso.ILog;
import pt.impresa.android.reader.expresso.leitor.ActivityLibrary;
import pt.impresa.android.reader.expresso.leitor.ActivityReader;
import pt.impresa.android.reader.expresso.leitor.ActivitySummary;
import pt.impresa.android.reader.expresso.site.ActivitySite;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;

public class ActivityUrlListener extends AppCompatActivity {


    /**
     * One or more segments, each a slash followed by word characters.
     */
    private static final String PATTERN_SECTION = "(\\/\\w+)+";
    /**
     * A slash, then four, two and two digits joined by dashes, then a dash and any text.
     */
    private static final String PATTERN_ARTICLE = "(\\/(\\d{4})-(\\d{2})-(\\d{2})-(.*))";
    /**
     * Action used for links coming from a notification; only this action sets mustRecreateTask to
     * true.
     */
    public interface ACTION {
        public String VIEW_NOTIFICATION = "pt.impresa.android.reader.expresso.VIEW_NOTIFICATION";
    }

    /**
     * The whole path has to match, because matches() is used, not find():
     * /sociedade/1234-56-78-titulo matches, while /sociedade alone does not.
     */
    private static final Pattern pArticle = Pattern.compile(PATTERN_SECTION + PATTERN_ARTICLE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent listenerIntent = getIntent();
        Uri urlData = listenerIntent.getData();
        String action = listenerIntent.getAction();

        ILog.d("url-listener", "uri=" + urlData + ", action=" + action);
        // No URI, for instance a plain launch, opens the site screen.
        if(urlData == null) {
            new ActivityNavigator(this, ActivitySite.class)
                    .setFinishSource(true)
                    .execute();
        } else {
            String host = urlData.getHost();
            String path = urlData.getPath();
            String fragment = urlData.getFragment();

            ILog.d("url-listener", "path=" + path);
            ILog.d("url-listener", "fragment=" + fragment);

            if(BuildConfig.SITE_HOST.equalsIgnoreCase(host)) {
                Class<? extends Activity> target = ActivitySite.class;
                // Keeps the original encoded path but swaps scheme and host for the apps ones, so
                // the query and fragment are dropped.
                Uri.Builder siteBuilder = Uri.parse(BuildConfig.SITE_APPS_SCHEME + BuildConfig.SITE_APPS_HOST).buildUpon();

                siteBuilder.encodedPath(urlData.getEncodedPath());

                boolean openArticle = pArticle.matcher(path).matches();
                if(openArticle) {
                    target = ActivitySiteContent.class;
                }

                Bundle extras = new Bundle();
                extras.putString("url", siteBuilder.build().toString());
                extras.putBoolean("mustRecreateTask", ACTION.VIEW_NOTIFICATION.equals(action));
                new ActivityNavigator(this, target)
                        .setExtra(extras)
                        .setFinishSource(true)
                        .execute();

            } else if(BuildConfig.IDP_EXPRESSO_HOST.equalsIgnoreCase(host)) {
                // Goes on when either path or fragment has non-blank text; with both blank it
                // falls to the summary branch below.
                if((path != null && !path.trim().isEmpty()) || (fragment != null && !fragment.trim().isEmpty())) {
                    if(fragment == null || fragment.trim().isEmpty()) {
                        // Without a fragment the link is handed to an external viewer
                        Intent intent = new Intent(Intent.ACTION_VIEW, urlData);
                        startActivity(intent);
                        finish();
                    } else {
                        // The fragment is parsed as a URI of its own, so a fragment /x/d/p/5 gives
                        // the segments [x, d, p, 5].
                        List<String> fragmentParts = Uri.parse(fragment).getPathSegments();

                        String domainName;
                        // The second segment names the domain; with fewer than two segments the
                        // default domain string resource is used.
                        if(fragmentParts.size() > 1) {
                            domainName = fragmentParts.get(1);
                        } else {
                            domainName = getString(R.string.domain_expressodiario);
                        }

                        // Stays null for the library case, and is passed on as a null extra.
                        String targetPage = null;

                        Class<? extends Activity> targetActivity;
                        // Up to two segments opens the library. More segments open the reader at a
                        // page built from each segment after the first, so [a, b, c] gives /b/c.
                        if(fragmentParts.size() <= 2) {
                            targetActivity = ActivityLibrary.class;
                        } else {
                            targetActivity = ActivityReader.class;
                            StringBuilder targetPageUri = new StringBuilder();
                            int j = 0;
                            for (String part : fragmentParts) {
                                if(j++ > 0)
                                    targetPageUri.append("/").append(part);
                            }
                            targetPage = targetPageUri.toString();
                        }

                        Bundle extras = new Bundle();
                        extras.putString("domain", domainName);
                        extras.putString("targetPageUri", targetPage);

                        ILog.d("url-listener", "domain=" + domainName + ", targetPageUri=" + targetPage);

                        new ActivityNavigator(this, targetActivity)
                                .setExtra(extras)
                                .setFinishSource(true)
                                .execute();
                    }
                } else {
                    // A reader-host link with blank path and fragment opens the summary for the
                    // default domain.
                    Bundle extras = new Bundle();
                    extras.putString("domain", getString(R.string.domain_expressodiario));
                    new ActivityNavigator(this, ActivitySummary.class)
                            .setExtra(extras)
                            .setFinishSource(true)
                            .execute();
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, urlData));
                finish();
            }
        }
    }

}
