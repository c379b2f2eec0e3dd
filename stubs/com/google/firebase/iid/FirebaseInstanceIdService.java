// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID): a plain service
// whose subclasses are told when the token is refreshed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
