/*
 * Reacts to Firebase instance-id token refreshes by reading the current token and forwarding it to
 * AnalyticsManager as the push registration id.
 */
package com.dallezo.agentnotifier.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dallezo.agentnotifier.analytics.AnalyticsManager;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "FCM";

    @Override
    public void onTokenRefresh() {
        // The callback carries no token, so it is read from the singleton.
        String token = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(token);
    }


    private void sendRegistrationToServer(final String token) {
        AnalyticsManager.pushGcmRegistrationId(token);
    };

}
