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

import unnamed.akg;
import unnamed.amj;
import unnamed.auo;
import unnamed.avc;
import unnamed.lz;

public class AnalyticsManager {
    public static final String TAG = "AnalyticsManager";

    public Context mContext;
    private static lz mCleverTapAPI;
    public User mUser;

    public AnalyticsManager(Context context, User loginUser, lz cleverTapAPI) {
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
        String eventName = TextUtils.isEmpty(event.event()) ? event.propertyKey() : event.event();
        if (event.CT) {
            if (event.properties() != null ) {
                mCleverTapAPI.g.a(event.event(), event.properties());
            } else {
                mCleverTapAPI.g.a(event.event());
            }
        } else {
            if (event.segment) {
                if (BuildConfig.DEBUG_STATUS) {
                    LogUtils.LOGD("AnalyticsManagerSegment", String.valueOf(event.properties()));
                }
                avc properties = null;
                if (event.properties() != null) {
                    properties = new avc();

                    for (String key : event.properties().keySet()) {
                        properties.c(key, event.properties().get(key));
                    }
                }
                auo.a(mContext).a(eventName, properties, null);
            }
        }
    }

    public void setProfile(User loginUser) {
        this.mUser = loginUser;
        HashMap<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("Name", UtilFunctions.getUserName(mUser));
        profileUpdate.put("Identity", mUser.id);
        profileUpdate.put("Email", mUser.email);
        profileUpdate.put("account_type", mUser.accountType);
        profileUpdate.put("BuildType", BuildConfig.DEBUG_STATUS ? "debug" : "release");

        // Register the FCM token with CleverTap for push notifications
        FirebaseInstanceId.a().d().a(new akg<amj>() {
            @Override
            public void onSuccess(amj result) {
                String FCMToken = result.a();
                LogUtils.LOGD("RefreshedToken : ", FCMToken);
                mCleverTapAPI.h.a(FCMToken, true);
            }
        });

        mCleverTapAPI.a(profileUpdate);
    }

    public static void pushGcmRegistrationId(String gcmRegToken) {
        if (mCleverTapAPI != null && mCleverTapAPI.h != null) {
            mCleverTapAPI.h.a(gcmRegToken, true);
        }
    }

    public void resetClevertapProfile() {
        if (mCleverTapAPI.i != null) {
        }
    }
}
