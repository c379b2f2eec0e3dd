/*
 * Adapts LruCacheModule to a supplier: each get asks the module for a cache and rejects a null
 * result with a message instead of returning it.
 */
package com.dallezo.agentnotifier.api;

import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import rx.Observable;
import unnamed.Preconditions;
import unnamed.ScopedSupplier;

public final class LruCacheModule_ProvideLruCacheFactory implements ScopedSupplier<LruCache<Object, Pair<Long, Observable<?>>>> {
  private final LruCacheModule module;

  public LruCacheModule_ProvideLruCacheFactory(LruCacheModule module) {  
    // The assert applies only with JVM assertions enabled; otherwise a null module shows up on the
    // first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public LruCache<Object, Pair<Long, Observable<?>>> get() {
    return Preconditions.checkNotNull(module.provideLruCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedSupplier<LruCache<Object, Pair<Long, Observable<?>>>> create(LruCacheModule module) {  
    return new LruCacheModule_ProvideLruCacheFactory(module);
  }
}
