/*
 * Chooses the push handler for an incoming payload Bundle, or returns null to drop it. Filters run
 * first: push_id present, or a receiver email that does not match the stored user. CleverTap
 * payloads then split on whether their data field holds JSON.
 */
package com.dallezo.agentnotifier.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.dallezo.agentnotifier.BuildConfig;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import com.clevertap.android.sdk.CleverTapAPI;

@Instrumented
public class HandlerFactory {

    public static final String KEY_RECIEVER_ID = "receiver";
    public static final String KEY_USER_EMAIL_ID = "Email";

    public static PushHandler create(Context context, Bundle bundle) {
        if (bundle.containsKey("push_id")) {
            return null;
        }

        if (bundle.containsKey(KEY_RECIEVER_ID)) {
            try {
                // If the receiver value is not valid JSON or lacks an Email field, the exception
                // is printed and routing continues, so the push is not filtered.
                JSONObject jsonObject = new JSONObject(bundle.getString(KEY_RECIEVER_ID));
                if (jsonObject.getString(KEY_USER_EMAIL_ID) != null && !userIdMatched(context, jsonObject.getString(KEY_USER_EMAIL_ID))) {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (CleverTapAPI.getNotificationInfo(bundle).fromCleverTap) {
            String castLabData = bundle.getString("data");
            try {
                // Parsing here only tests that data is valid JSON; a parse failure falls back to
                // the CleverTap handler.
                if (!TextUtils.isEmpty(castLabData)) {
                    new JSONObject(castLabData);
                    return new NativePushHandler();
                } else {
                    return new ClevertapPushHandler();
                }
            } catch (JSONException exception) {
                if(BuildConfig.DEBUG_STATUS)
                    exception.printStackTrace();
                return new ClevertapPushHandler();
            }

        }

        return new NativePushHandler();
    }

    private static boolean userIdMatched(Context context, String userId) {
        User user = PreferenceUtils.getUser(context);
        // With no stored user every email matches; with a user but no sub-account the main email
        // must match, otherwise only the sub-account email matches, even if the main email equals
        // the receiver.
        return user == null || user.subAccountInfo == null ? (user == null || userId.equals(user.email)) : (userId.equals(user.subAccountInfo.email));
    }

}
