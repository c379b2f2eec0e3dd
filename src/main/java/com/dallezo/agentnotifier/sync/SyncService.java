/*
 * Keeps one SyncAdapter for the whole process. onCreate builds it under a static lock, only if
 * none exists yet, and onBind returns its binder to the sync framework. onBind relies on onCreate
 * having run first.
 */
package com.dallezo.agentnotifier.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the sync framework binds to run {@link SyncAdapter}.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
