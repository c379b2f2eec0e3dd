/*
 * Wires an LruCache supplier into an APIManager supplier and exposes the APIManager through
 * getApiManager. Instances come only from Builder, whose build requires the cache module and fills
 * in a default ApiManagerModule.
 */
package com.dallezo.agentnotifier.api;

import android.support.v4.util.LruCache;
import android.support.v4.util.Pair;

import com.dallezo.agentnotifier.api.retrofit2.APIManager;

import rx.Observable;
import unnamed.Preconditions;
import unnamed.Supplier;
import unnamed.SynchronizedLazy;

public final class DaggerApiManagerComponent implements ApiManagerComponent {
  private Supplier<LruCache<Object, Pair<Long, Observable<?>>>> provideLruCacheProvider;
  private Supplier<APIManager> provideApiManagerProvider;

  private DaggerApiManagerComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The cache supplier is created first because the APIManager factory takes it as its source of
    // LruCache instances.
    this.provideLruCacheProvider = SynchronizedLazy.of(LruCacheModule_ProvideLruCacheFactory.create(builder.lruCacheModule));

    this.provideApiManagerProvider = SynchronizedLazy.of(ApiManagerModule_ProvideApiManagerFactory.create(builder.apiManagerModule, provideLruCacheProvider));
  }

  @Override
  public APIManager getApiManager() {
    return this.provideApiManagerProvider.get();
  }

  public static final class Builder {
    private ApiManagerModule apiManagerModule;
    private LruCacheModule lruCacheModule;

    private Builder() {  
    }

    public ApiManagerComponent build() {
      // The cache module has no default, since its capacity must come from the caller, so build
      // fails at once without it.
      if (lruCacheModule == null) {
        throw new IllegalStateException(LruCacheModule.class.getCanonicalName() + " must be set");
      }
      if (apiManagerModule == null) {
       this.apiManagerModule = new ApiManagerModule();
      }
      return new DaggerApiManagerComponent(this);
    }

    public Builder apiManagerModule(ApiManagerModule apiManagerModule) {
      // Setters reject null at once instead of leaving build to substitute a default or fail
      // later.
      this.apiManagerModule = Preconditions.checkNotNull(apiManagerModule);
      return this;
    }

    public Builder lruCacheModule(LruCacheModule lruCacheModule) {
      this.lruCacheModule = Preconditions.checkNotNull(lruCacheModule);
      return this;
    }
  }
}
