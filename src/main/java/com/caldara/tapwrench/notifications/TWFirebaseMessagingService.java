/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * passes the notification part and the data map to sendNotification. That method picks what a tap
 * opens: the home screen, or a web page when the data carries a url. It wraps that in a one-shot
 * pending intent with a fresh request code and builds the notification on the app's channel where
 * the platform needs one. The application object then shows it.
 */
package com.caldara.tapwrench.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.PageConfig;
import com.caldara.tapwrench.shared.Helpers;

import java.util.Map;

public class TWFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data-only messages have no notification part and are ignored here, so nothing is shown
        // for them.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification(),remoteMessage.getData());
        }
    }

    private final String TAG = TWFirebaseMessagingService.class.getSimpleName();

    /**
     * Seeded from the clock and cast to int, so only the low 32 bits remain; it is static, shared
     * by every instance, and incremented before each use in sendNotification.
     */
    private static int sRequestCode = (int) System.currentTimeMillis();


    /**
     * Enqueues a single run of TWNotificationsWorker through WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work= new OneTimeWorkRequest.Builder(TWNotificationsWorker.class)
                .build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendNotification(RemoteMessage.Notification remoteNotification, Map<String,String> data) {
        Intent intent = Helpers.getHomeActivityIntent(this);
        // The home intent stays the tap target unless the data map has a url key; then a page
        // opens that url, with the notification title as its title.
        if (data.size() > 0) {
            if (data.containsKey("url")) {
                intent = getWebPageIntent(data.get("url"), remoteNotification.getTitle());
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification has its own request code, so its pending intent keeps its own url.
        // FLAG_ONE_SHOT means the pending intent can be sent only once; from Android 12 the
        // mutability must be given.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ++sRequestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationBuilder = null;

        // From Android O onward a notification must name a channel, so the builder gets the
        // application's channel id; older versions take no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, TapWrenchApplication.getInstance().getNotificationChannel());
        } else {
            notificationBuilder = new Notification.Builder(this);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = notificationBuilder
                .setSmallIcon(R.drawable.ic_notifications_image)
                .setColor(getColor(R.color.colorAccent))
                .setContentTitle(remoteNotification.getTitle())
                .setContentText(remoteNotification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build();

        TapWrenchApplication.getInstance().showNotification(notification);
    }

    private Intent getWebPageIntent(String urlString, String title) {
        return Helpers.startingIntentWithConfig(PageConfig.newInstance(urlString, title), this);
    }
}
