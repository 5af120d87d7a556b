/*
 * Turns each incoming push message into a system notification. onMessageReceived reads the "url"
 * and "body" entries from the message bundle and hands them to showNotification. That method
 * builds a notification whose tap opens ActivityUrlListener with the url as the intent data. Each
 * notification takes its id from a counter kept in shared preferences, so successive messages get
 * distinct ids and appear side by side.
 */
package pt.impresa.android.reader.expresso.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import pt.impresa.android.expresso.ILog;
import pt.impresa.android.expresso.SharedPreferencesUtils;
import pt.impresa.android.reader.expresso.ActivityUrlListener;
import pt.impresa.android.reader.expresso.R;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String url = data.getString("url");
        String body = data.getString("body");

        ILog.d("gcm/messageReceived", "data=" + data.toString());
        ILog.d("gcm/messageReceived", "From: " + from + ", url=" + url + ", body=" + body);

        // The sender id is only logged; the url and body are passed on exactly as read from the
        // bundle.
        showNotification(body, url);

    }

    private void showNotification(String body, String url) {
        Intent intent = new Intent(this, ActivityUrlListener.class);
        intent.setData(Uri.parse(url));
        intent.setAction("pt.impresa.android.reader.expresso.VIEW_NOTIFICATION");
        // The request code is the notification's id, so every notification gets its own pending
        // intent, even for the same url; FLAG_ONE_SHOT lets each be sent once.
        int notificationId = getNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Auto-cancel removes the notification once it is tapped. The big-text style lets the
        // expanded notification show the whole body, which the plain content text may cut short.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                .setContentTitle("Expresso Online")
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("Expresso Online").bigText(body));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the same counter value used as the pending intent's request code ties each
        // notification to its own tap intent.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Returns the stored counter and saves it plus one, defaulting to 0 when nothing is stored.
     * The first call returns 0 and stores 1, the next returns 1 and stores 2, and the sequence
     * continues across app restarts.
     */
    private int getNotificationId() {
        int notificationId = SharedPreferencesUtils.readInt(this, R.string.gcm_notification_id, 0);
        SharedPreferencesUtils.writeInt(this, R.string.gcm_notification_id, notificationId + 1);
        return notificationId;
    }

}
