package com.dallezo.agentnotifier.api.retrofit2;

import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs api requests on the io scheduler and delivers their results on the main thread
 */
public class APIManager {
    /**
     * Maps a cache key to the time the request started and its shared observable.
     */
    private final LruCache<Object, Pair<Long, Observable<?>>> mCache;

    public APIManager(LruCache<Object, Pair<Long, Observable<?>>> cache) {
        mCache = cache;
    }

    /**
     * No caching: every call sends the request.
     */
    public <T> Subscription execute(APIBaseRequest<T> request, APISubscriber<T> subscriber) {
        return request.loadDataFromNetwork()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Runs the request once for the cache key: a call with the same key within cacheDuration
     * re-attaches to the running (or succeeded) request instead of sending it again; a failed one is sent again
     */
    @SuppressWarnings("unchecked")
    public <T> Subscription execute(APIBaseRequest<T> request, String cacheKey, long cacheDuration, APISubscriber<T> subscriber) {
        Observable<T> observable;
        Pair<Long, Observable<?>> cached = mCache.get(cacheKey);
        // Age counts from when the request started, not when it finished. A cacheDuration of 0 or
        // less never reuses.
        if (cached != null && System.currentTimeMillis() - cached.first < cacheDuration) {
            observable = (Observable<T>) cached.second;
        } else {
            // subscribeOn comes before cache(), so the request runs once on io and its result is
            // replayed to later subscribers. doOnError drops the entry so the next call sends
            // again.
            observable = request.loadDataFromNetwork().subscribeOn(Schedulers.io()).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mCache.remove(cacheKey);
                }
            }).cache();
            // Stored before anyone subscribes, so a second call made before the first result
            // arrives joins the same request.
            mCache.put(cacheKey, new Pair<Long, Observable<?>>(System.currentTimeMillis(), observable));
        }
        // Each subscriber gets its own hop to the main thread.
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Forces the next call with this key to send again.
     */
    public void remove(String key) {
        mCache.remove(key);
    }
}
