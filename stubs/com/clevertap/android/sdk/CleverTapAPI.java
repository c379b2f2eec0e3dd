// Stand-in for CleverTap's CleverTapAPI (com.clevertap.android.sdk): keeps the pushed events, FCM token
// and profile in memory (and logs them) instead of sending them to CleverTap; renders CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Imitates the CleverTap client in memory: getInstance lazily makes one shared instance, and
 * events, the FCM token and the login profile are only logged and kept in its handlers' public
 * fields for reading back, while extras with wzrk_ keys can be shown as local notifications.
 */
public class CleverTapAPI {

    private static final String TAG = "CleverTap";

    private static final AtomicInteger sNotificationId = new AtomicInteger();

    private static CleverTapAPI sInstance;

    public final EventHandler event = new EventHandler();

    public final DataHandler data = new DataHandler();

    public final ProfileHandler profile = new ProfileHandler();

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        // The context is ignored and neither declared exception is ever thrown, whereas the real
        // SDK reads its account settings from the app's manifest metadata.
        if (sInstance == null) {
            sInstance = new CleverTapAPI();
        }
        return sInstance;
    }

    /** The profile of the user who signed in. */
    public void onUserLogin(Map<String, Object> profileUpdate) {
        Log.d(TAG, "onUserLogin " + profileUpdate);
        profile.userProfile = Collections.unmodifiableMap(new HashMap<>(profileUpdate));
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        boolean fromCleverTap = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                fromCleverTap |= key.startsWith("wzrk_");
            }
        }
        return new NotificationInfo(fromCleverTap);
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 String description, int importance, boolean showBadge) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        channel.setShowBadge(showBadge);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /** Title "nt", message "nm", channel "wzrk_cid". */
    public static void createNotification(Context context, Bundle extras) {
        String message = extras.getString("nm");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String title = extras.getString("nt");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String channelId = extras.getString("wzrk_cid");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "default_channel_id";
        }
        int icon = context.getApplicationInfo().icon;
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        context.getSystemService(NotificationManager.class)
                .notify(sNotificationId.incrementAndGet(), builder.build());
    }

    public static class EventHandler {

        /** Events pushed so far: name and properties (null when none). */
        public final List<Pair<String, Map<String, Object>>> pushed =
                Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());

        public void push(String eventName) {
            push(eventName, null);
        }

        public void push(String eventName, Map<String, Object> properties) {
            // Unlike the real SDK, which queues events for upload to CleverTap, this only logs the
            // event and stores it in pushed.
            Log.d(TAG, "pushEvent " + eventName + " " + properties);
            pushed.add(Pair.create(eventName, properties == null ? null
                    : Collections.unmodifiableMap(new HashMap<>(properties))));
        }
    }

    public static class DataHandler {

        /** The FCM token last registered (null after it was unregistered). */
        public volatile String token;

        public void pushFcmRegistrationId(String fcmToken, boolean register) {
            Log.d(TAG, (register ? "register " : "unregister ") + fcmToken);
            token = register ? fcmToken : null;
        }
    }

    public static class ProfileHandler {

        /** The profile of the last onUserLogin. */
        public volatile Map<String, Object> userProfile;
    }

    public static class NotificationInfo {

        public final boolean fromCleverTap;

        NotificationInfo(boolean fromCleverTap) {
            this.fromCleverTap = fromCleverTap;
        }
    }
}
