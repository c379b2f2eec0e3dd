/*
 * Sends app events to CleverTap or Segment and registers the logged-in user's profile and FCM
 * token with CleverTap. The constructor stores the context, user and CleverTap client, then calls
 * setProfile at once when a user is present. reportEvent routes each MEvent by its flags: CT sends
 * it to CleverTap, otherwise segment sends it to Segment, and an event with neither flag is not
 * sent. The CleverTap client is held in a static field, so the most recently constructed manager's
 * client is the one every instance and pushGcmRegistrationId use.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dallezo.agentnotifier.BuildConfig;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.model.MEvent;
import com.dallezo.agentnotifier.model.User;

import java.util.HashMap;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.clevertap.android.sdk.CleverTapAPI;

public class AnalyticsManager {
    public static final String TAG = "AnalyticsManager";

    public Context mContext;
    /**
     * Static: each constructor call replaces the client for all instances.
     */
    private static CleverTapAPI mCleverTapAPI;
    public User mUser;

    public AnalyticsManager(Context context, User loginUser, CleverTapAPI cleverTapAPI) {
        this.mCleverTapAPI = cleverTapAPI;
        this.mContext = context;
        this.mUser = loginUser;
        init();
    }

    public void init() {
        if (mUser != null) {
            setProfile(mUser);
        }
    }

    public void reportEvent(MEvent event) {
        if (BuildConfig.DEBUG_STATUS) {
            LogUtils.LOGD(TAG, event.toString());
        }
        // The property key is used when event() is empty. Only the Segment path uses this name;
        // CleverTap receives event() directly.
        String eventName = TextUtils.isEmpty(event.event()) ? event.propertyKey() : event.event();
        // CT takes precedence, so an event with both flags goes only to CleverTap.
        if (event.CT) {
            if (event.properties() != null ) {
                mCleverTapAPI.event.push(event.event(), event.properties());
            } else {
                mCleverTapAPI.event.push(event.event());
            }
        } else {
            if (event.segment) {
                if (BuildConfig.DEBUG_STATUS) {
                    LogUtils.LOGD("AnalyticsManagerSegment", String.valueOf(event.properties()));
                }
                Properties properties = null;
                if (event.properties() != null) {
                    // Copies each entry into Segment Properties. With no properties, track
                    // receives null instead.
                    properties = new Properties();

                    for (String key : event.properties().keySet()) {
                        properties.putValue(key, event.properties().get(key));
                    }
                }
                Analytics.with(mContext).track(eventName, properties, null);
            }
        }
    }

    /**
     * loginUser must be non-null, since its fields are read directly. The FCM token is fetched
     * asynchronously, so its registration may run after onUserLogin has already sent the profile.
     */
    public void setProfile(User loginUser) {
        this.mUser = loginUser;
        HashMap<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("Name", UtilFunctions.getUserName(mUser));
        profileUpdate.put("Identity", mUser.id);
        profileUpdate.put("Email", mUser.email);
        profileUpdate.put("account_type", mUser.accountType);
        profileUpdate.put("BuildType", BuildConfig.DEBUG_STATUS ? "debug" : "release");

        // Register the FCM token with CleverTap for push notifications
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                String FCMToken = result.getToken();
                LogUtils.LOGD("RefreshedToken : ", FCMToken);
                mCleverTapAPI.data.pushFcmRegistrationId(FCMToken, true);
            }
        });

        mCleverTapAPI.onUserLogin(profileUpdate);
    }

    /**
     * Static, so it can be called without a manager instance; it does nothing until some manager
     * has stored a CleverTap client.
     */
    public static void pushGcmRegistrationId(String gcmRegToken) {
        if (mCleverTapAPI != null && mCleverTapAPI.data != null) {
            mCleverTapAPI.data.pushFcmRegistrationId(gcmRegToken, true);
        }
    }

    public void resetClevertapProfile() {
        if (mCleverTapAPI.profile != null) {
        }
    }
}
