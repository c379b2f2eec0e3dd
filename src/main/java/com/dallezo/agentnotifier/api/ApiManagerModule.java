package com.dallezo.agentnotifier.api;

import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import com.dallezo.agentnotifier.api.retrofit2.APIManager;
import com.dallezo.agentnotifier.app.ApplicationScope;

import rx.Observable;

/**
 * A dagger module specific to APIManager
 * It provides the APIManager specific dependencies
 */
public class ApiManagerModule {
    /**
     * Application-scoped; the given cache is handed straight to the APIManager constructor.
     */
    @ApplicationScope
    public APIManager provideApiManager(LruCache<Object, Pair<Long, Observable<?>>> lruCache) {
        return new APIManager(lruCache);
    }
}
