/*
 * Supplies an APIManager by asking the module to build one from the LruCache taken from the cache
 * supplier on each get call; a null result is rejected rather than returned.
 */
package com.dallezo.agentnotifier.api;

import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import com.dallezo.agentnotifier.api.retrofit2.APIManager;

import rx.Observable;
import unnamed.Preconditions;
import unnamed.ScopedSupplier;
import unnamed.Supplier;

public final class ApiManagerModule_ProvideApiManagerFactory implements ScopedSupplier<APIManager> {
  private final ApiManagerModule module;
  private final Supplier<LruCache<Object, Pair<Long, Observable<?>>>> lruCacheProvider;

  public ApiManagerModule_ProvideApiManagerFactory(ApiManagerModule module,
      Supplier<LruCache<Object, Pair<Long, Observable<?>>>> lruCacheProvider) {  
    // These asserts run only when JVM assertions are enabled; otherwise null arguments pass
    // unchecked until get.
    assert module != null;
    this.module = module;
    assert lruCacheProvider != null;
    this.lruCacheProvider = lruCacheProvider;
  }

  @Override
  public APIManager get() {
    return Preconditions.checkNotNull(module.provideApiManager(lruCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses to wire this factory.
   */
  public static ScopedSupplier<APIManager> create(ApiManagerModule module,
      Supplier<LruCache<Object, Pair<Long, Observable<?>>>> lruCacheProvider) {  
    return new ApiManagerModule_ProvideApiManagerFactory(module, lruCacheProvider);
  }
}
