// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): the token is generated
// locally (a random UUID kept for the process) instead of being fetched from Firebase.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /** A task already complete with the token. */
    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(mToken));
    }

    /**
     * Never null here, unlike Firebase before any token exists.
     */
    public String getToken() {
        return mToken;
    }
}
