/*
 * Delivers push messages by starting the GCM listener service directly, then inspects the
 * notifications that Robolectric's NotificationManager shadow recorded. The first test fires a
 * notification's content PendingIntent and waits for the article screen, checking that the URL was
 * moved onto the apps host as link handling does. The second test posts two messages and checks
 * that they stay two notifications whose tap intents keep their own URLs and the notification-view
 * action.
 */
package pt.impresa.android.reader.expresso;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pt.impresa.android.reader.expresso.gcm.MyGcmListenerService;
import pt.impresa.android.reader.expresso.site.ActivitySiteContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message becomes a notification; its tap opens the message's url in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static final String ARTICLE = "http://site.newspaper.example/politica/2016-01-15-um-artigo";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void tapOnTheNotificationOpensTheArticle() throws Exception {
        // The message body is expected to become the notification's content text, unchanged.
        deliver(ARTICLE, "Última hora: um artigo");
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Última hora: um artigo", shadowOf(posted.get(0)).getContentText());

        // Sends the tap's PendingIntent as the system would. The screen then opens through the
        // app's link handling, which is why the next line waits up to 5 s.
        posted.get(0).contentIntent.send();
        assertTrue(host.run(5000, () -> host.current() instanceof ActivitySiteContent));
        assertEquals("https://apps.news.example/politica/2016-01-15-um-artigo",
                shadowOf(AppHost.webView(host.current())).getLastLoadedUrl());
    }

    @Test
    public void eachMessageKeepsItsOwnNotificationAndUrl() throws Exception {
        // Two messages in a row must not collapse into one notification, and the first tap intent
        // must not take on the second message's URL.
        deliver("http://site.newspaper.example/economia", "Primeira");
        deliver(ARTICLE, "Segunda");
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());

        // The first message's notification still opens the first message's url.
        Notification first = "Primeira".equals(shadowOf(posted.get(0)).getContentText()) ? posted.get(0) : posted.get(1);
        // getSavedIntent reads the Intent wrapped in the PendingIntent without firing it.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("http://site.newspaper.example/economia", tap.getDataString());
        assertEquals(ActivityUrlListener.ACTION.VIEW_NOTIFICATION, tap.getAction());
    }

    /** Delivers a message as GCM does: by starting the listener service with the message's data. */
    private void deliver(String url, String body) throws Exception {
        // EXTRA_FROM carries the app's own configured sender id, as a real delivery would, and
        // "url" and "body" are the message data the service reads.
        context.startService(new Intent(context, MyGcmListenerService.class)
                .putExtra(GcmListenerService.EXTRA_FROM, context.getString(R.string.gcm_senderId))
                .putExtra("url", url)
                .putExtra("body", body));
        // Gives the service time to post its notification before the shadow is queried.
        host.run(200, null);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
