/*
 * Posts and cancels notifications keyed by a tag string with the fixed id 0, or by the tag's hash
 * on pre-Eclair devices. On Android O and later, posting first creates the given channel with high
 * importance if it does not exist yet.
 */
package com.dallezo.agentnotifier.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtils {
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void notify(Context context, String tag, Notification notification, String channel, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // An existing channel is left as it is, so a later name or importance never changes
            // it.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channel, NotificationManager.IMPORTANCE_HIGH));
            }
        }

        // The fixed id means one notification per tag; posting the same tag again replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            notificationManager.notify(tag, 0, notification);
        else
            notificationManager.notify(tag.hashCode(), notification);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context, String tag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            notificationManager.cancel(tag, 0);
        else
            notificationManager.cancel(tag.hashCode());
    }
}
