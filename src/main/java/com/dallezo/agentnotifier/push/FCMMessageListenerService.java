/*
 * Receives Firebase data messages, copies their key-value pairs into a Bundle and hands it to the
 * handler that HandlerFactory picks, or drops it when the factory returns null. New tokens are
 * fetched asynchronously and reported to AnalyticsManager as the push registration id.
 */
package com.dallezo.agentnotifier.push;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallezo.agentnotifier.BuildConfig;
import com.dallezo.agentnotifier.analytics.AnalyticsManager;

import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

public class FCMMessageListenerService extends FirebaseMessagingService {

    private static final String TAG = "FCM";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Messages with an empty data map are ignored.
            if (message.getData().size() > 0) {
                Bundle messageData = new Bundle();
                for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                    String entryKey = entry.getKey();
                    String entryValue = entry.getValue();
                    messageData.putString(entryKey, entryValue);
                    if(BuildConfig.DEBUG_STATUS)
                        Log.d(TAG, "Push Receive: Key: " + entryKey + " Value:" + entryValue);
                }
                // The same Bundle goes to the factory for routing and then to the chosen handler
                // for display.
                PushHandler pushHandler = HandlerFactory.create(getApplicationContext(), messageData);
                if (pushHandler != null) {
                    pushHandler.handlePushNotification(getApplicationContext(), messageData);
                } else {
                    Log.d(TAG, "Ignoring the messages from parse push");
                }
            }
        } catch (Throwable t) {
            Log.d("MYFCMLIST", "Error parsing FCM message", t);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token argument goes only to super; the value reported is fetched again from the
        // instance id once that task succeeds.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                sendRegistrationToServer(newToken);
            }
        });
    }

    private void sendRegistrationToServer(final String token) {
        AnalyticsManager.pushGcmRegistrationId(token);
    };
}
