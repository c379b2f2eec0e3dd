package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import unnamed.awr;
import unnamed.aws;
import unnamed.awy;
import unnamed.lz;

public final class AnalyticsModule_ProvideClevertapFactory
    implements awr<lz> {
  private final AnalyticsModule module;

  private final awy<Context> applicationProvider;

  public AnalyticsModule_ProvideClevertapFactory(
      AnalyticsModule module, awy<Context> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public lz get() {
    return aws.a(
        module.provideClevertap(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static awr<lz> create(
      AnalyticsModule module, awy<Context> applicationProvider) {
    return new AnalyticsModule_ProvideClevertapFactory(module, applicationProvider);
  }
}
