package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.model.User;

import unnamed.auo;
import unnamed.awr;
import unnamed.aws;
import unnamed.awy;
import unnamed.lz;

public final class AnalyticsModule_ProvidesAnalyticsManagerFactory
    implements awr<AnalyticsManager> {
  private final AnalyticsModule module;

  private final awy<Context> contextProvider;

  private final awy<User> activeUserProvider;

  private final awy<lz> cleverTapAPIProvider;

  private final awy<auo> segmentProvider;

  public AnalyticsModule_ProvidesAnalyticsManagerFactory(
      AnalyticsModule module,
      awy<Context> contextProvider,
      awy<User> activeUserProvider,
      awy<lz> cleverTapAPIProvider,
      awy<auo> segmentProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert activeUserProvider != null;
    this.activeUserProvider = activeUserProvider;
    assert cleverTapAPIProvider != null;
    this.cleverTapAPIProvider = cleverTapAPIProvider;
    assert segmentProvider != null;
    this.segmentProvider = segmentProvider;
  }

  @Override
  public AnalyticsManager get() {
    return aws.a(
        module.providesAnalyticsManager(
            contextProvider.get(),
            activeUserProvider.get(),
            cleverTapAPIProvider.get(),
            segmentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static awr<AnalyticsManager> create(
      AnalyticsModule module,
      awy<Context> contextProvider,
      awy<User> activeUserProvider,
      awy<lz> cleverTapAPIProvider,
      awy<auo> segmentProvider) {
    return new AnalyticsModule_ProvidesAnalyticsManagerFactory(
        module, contextProvider, activeUserProvider, cleverTapAPIProvider, segmentProvider);
  }
}
