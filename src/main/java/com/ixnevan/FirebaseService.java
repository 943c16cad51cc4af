/*
 * Receives Firebase Cloud Messaging pushes and turns each into a system notification.
 * onMessageReceived starts from fixed default text, overrides it with the notification payload's
 * title and body, then with the data payload's title and body, and takes push_id from the data;
 * sendNotification builds a high-importance notification whose tap opens MainActivity carrying
 * that push_id. New registration tokens are only logged.
 */
package com.ixnevan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Shared by the channel created here and every notification built here; the two must match for
     * notifications to use the channel's settings.
     */
    public static final String CHANNEL_ID = "high_importance_channel";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null)
            return;
        String title = "新通知";
        String message = "收到新訊息";
        /*
         * Data 欄位中的標題與內容會覆蓋 Notification 的設定
         */
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
            if (remoteMessage.getNotification().getBody() != null) {
                message = remoteMessage.getNotification().getBody();
            }
        }
        String pushId = "";
        // Data values are applied after the notification values, so when both carry a title or
        // body the data value wins; a missing key keeps the earlier value.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().get("title") != null) {
                title = remoteMessage.getData().get("title");
            }
            if (remoteMessage.getData().get("body") != null) {
                message = remoteMessage.getData().get("body");
            }
            if (remoteMessage.getData().get("push_id") != null) {
                pushId = remoteMessage.getData().get("push_id");
            }
        }
        sendNotification(title, message, pushId);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        if (token != null)
            Log.d("FCM", "New Token : " + token);
    }

    private void sendNotification(String title,String body, String pushId) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 on; creating one whose id already exists doesn't
        // change its importance, sound or vibration, so edits to these settings reach only
        // installs that don't have the channel yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            CHANNEL_ID,
                            "推播通知",
                            NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("APP推播訊息");
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 300, 200, 300});

            notificationChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);

        // Passes the push id, empty when the data had none, on to MainActivity.
        notificationIntent.putExtra("push_id", pushId);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the current time as request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT doesn't overwrite the push_id extra of an earlier notification that
        // is still shown.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        this,
                        (int) System.currentTimeMillis(),
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent);

        // Time-based id, so each push posts a new notification rather than replacing the previous
        // one.
        notificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }
}
