/*
 * Shows a CleverTap-rendered notification for an incoming push on Android O and later. It first
 * makes sure a notification channel exists for the channel id carried in the payload.
 */
package com.dallezo.agentnotifier.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;

public class ClevertapPushHandler implements PushHandler {
    @Override
    public void handlePushNotification(Context context, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channel id and name come from the push payload; missing or empty values fall back to
            // fixed defaults, so a channel id is always available.
            String channelId = bundle.getString("wzrk_cid");
            String channelName = bundle.getString("channel_name");

            if (TextUtils.isEmpty(channelName))
                channelName = "General";
            if (TextUtils.isEmpty(channelId))
                channelId = "default_channel_id";

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // The channel is created only when the manager has none under this id, so an existing
            // channel is reused rather than recreated.
            if (notificationChannel == null) {
                CleverTapAPI.createNotificationChannel(context, channelId, channelName, "", NotificationManager.IMPORTANCE_HIGH, true);
            }

            CleverTapAPI.createNotification(context, bundle);

        }
    }
}
