// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): the token is generated
// locally (a random UUID kept for the process) instead of being fetched from Firebase.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import unnamed.akg;
import unnamed.amj;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    /** getInstance(). */
    public static FirebaseInstanceId a() {
        return sInstance;
    }

    /** getInstanceId(): a task already complete with the token. */
    public InstanceIdTask d() {
        return new InstanceIdTask(new amj(mToken));
    }

    /** getToken(). */
    public String e() {
        return mToken;
    }

    /** Task&lt;InstanceIdResult&gt;: listeners are called on the main thread. */
    public static class InstanceIdTask {

        private final amj result;

        InstanceIdTask(amj result) {
            this.result = result;
        }

        /** addOnSuccessListener(OnSuccessListener). */
        public InstanceIdTask a(final akg<amj> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }
    }
}
