/*
 * Creates the LruCache that APIManager receives, with the capacity given at construction; each
 * provideLruCache call logs and returns a new cache.
 */
package com.dallezo.agentnotifier.api;

import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.app.ApplicationScope;

import rx.Observable;

/**
 * Module that provides the LruCache handed to APIManager
 */
public class LruCacheModule {
    int capacity;

    public LruCacheModule(int capacity) {
        this.capacity = capacity;
    }

    @ApplicationScope
    public LruCache<Object, Pair<Long, Observable<?>>> provideLruCache() {
        LogUtils.LOGD("APIManager", "instance created LruCache");
        // With the default entry size of one, capacity is a count of entries.
        return new LruCache<>(capacity);
    }
}
