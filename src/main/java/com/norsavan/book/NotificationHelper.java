/*
 * Builds and posts one notification per call on a single channel, which is created the first time
 * it is found missing on Android 8 and later. A tap opens the caller's intent through a
 * PendingIntent whose request code is also the notification id.
 */
package com.norsavan.book;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts a notification with the payload's title and message. Tapping it opens the given intent.
 * Each call posts a new notification, so earlier ones stay until read.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "com.norsavan.book_messages";
    private static final String CHANNEL_NAME = "پیام ها";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(NotificationPayload payload, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The PendingIntent starts the activity from outside any calling activity, which needs a
        // new task. CLEAR_TOP finishes the activities above an existing instance instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The mask keeps the low 28 bits of the clock, which is always a non-negative int. A
        // distinct request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // rewrite an earlier notification's intent.
        int id = (int) (System.currentTimeMillis() & 0x0fffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An icon value of 0 is not a valid small icon, so the system info icon is used in its
        // place.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getMessage()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
