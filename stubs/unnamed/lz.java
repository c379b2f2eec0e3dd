// Stand-in for CleverTap's CleverTapAPI (com.clevertap.android.sdk): keeps the pushed events, FCM token
// and profile in memory (and logs them) instead of sending them to CleverTap; renders CleverTap pushes
// as local notifications.
package unnamed;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class lz {

    private static final String TAG = "CleverTap";

    private static final AtomicInteger sNotificationId = new AtomicInteger();

    private static lz sInstance;

    /** Event handler (CleverTapAPI.event). */
    public final EventHandler g = new EventHandler();

    /** Data handler (CleverTapAPI.data). */
    public final DataHandler h = new DataHandler();

    /** Profile handler (CleverTapAPI.profile). */
    public final ProfileHandler i = new ProfileHandler();

    /** getInstance(Context). */
    public static synchronized lz e(Context context) throws ne, nf {
        if (sInstance == null) {
            sInstance = new lz();
        }
        return sInstance;
    }

    /** onUserLogin(Map): the profile of the user who signed in. */
    public void a(Map<String, Object> profile) {
        Log.d(TAG, "onUserLogin " + profile);
        i.profile = Collections.unmodifiableMap(new HashMap<>(profile));
    }

    /** getNotificationInfo(Bundle). */
    public static NotificationInfo a(Bundle extras) {
        boolean fromCleverTap = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                fromCleverTap |= key.startsWith("wzrk_");
            }
        }
        return new NotificationInfo(fromCleverTap);
    }

    /** createNotificationChannel(Context, channelId, channelName, description, importance, showBadge). */
    public static void a(Context context, String channelId, String channelName, String description,
                         int importance, boolean showBadge) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        channel.setShowBadge(showBadge);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /** createNotification(Context, Bundle): title "nt", message "nm", channel "wzrk_cid". */
    public static void a(Context context, Bundle extras) {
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

        /** pushEvent(String). */
        public void a(String eventName) {
            a(eventName, null);
        }

        /** pushEvent(String, Map). */
        public void a(String eventName, Map<String, Object> properties) {
            Log.d(TAG, "pushEvent " + eventName + " " + properties);
            pushed.add(Pair.create(eventName, properties == null ? null
                    : Collections.unmodifiableMap(new HashMap<>(properties))));
        }
    }

    public static class DataHandler {

        /** The FCM token last registered (null after it was unregistered). */
        public volatile String token;

        /** pushFcmRegistrationId(String, boolean). */
        public void a(String fcmToken, boolean register) {
            Log.d(TAG, (register ? "register " : "unregister ") + fcmToken);
            token = register ? fcmToken : null;
        }
    }

    public static class ProfileHandler {

        /** The profile of the last onUserLogin. */
        public volatile Map<String, Object> profile;
    }

    public static class NotificationInfo {

        /** fromCleverTap. */
        public final boolean a;

        NotificationInfo(boolean fromCleverTap) {
            this.a = fromCleverTap;
        }
    }
}
