/*
 * Turns a push Bundle into a JSON string marked from_push and passes it to TTNotificationService
 * for display, but only when a user is stored in preferences.
 */
package com.dallezo.agentnotifier.push;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.service.TTNotificationService;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class NativePushHandler implements PushHandler {

    private static final String TAG = "PushReceiver";
    private static final int INFO_PUSH = 1;

    @Override
    public void handlePushNotification(Context context, Bundle bundle) {
        if (PreferenceUtils.getUser(context) == null)
            return;
        try {
            JSONObject json = new JSONObject();
            // Each bundle value is read as a string and put under its own key.
            for (String key : bundle.keySet()) {
                json.put(key, bundle.getString(key));
            }
            json.put("from_push", true);
            // json is always a JSONObject here, so the New Relic instrumented toString branch is
            // taken.
            TTNotificationService.showNotification(context,!(json instanceof JSONObject)?json.toString():JSONObjectInstrumentation.toString((JSONObject)json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
