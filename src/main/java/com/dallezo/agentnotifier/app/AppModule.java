/*
 * Holds the Context handed in at construction and returns it unchanged from providesApplication.
 */
package com.dallezo.agentnotifier.app;

import android.content.Context;

public class AppModule {

    Context mApplication;

    public AppModule(Context mApplication) {
        this.mApplication = mApplication;
    }

    Context providesApplication() {
        return mApplication;
    }
}
