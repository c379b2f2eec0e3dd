package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import unnamed.auo;
import unnamed.awr;
import unnamed.aws;
import unnamed.awy;

public final class AnalyticsModule_ProvideSegmentAnalyticsFactory
    implements awr<auo> {
  private final AnalyticsModule module;

  private final awy<Context> applicationProvider;

  public AnalyticsModule_ProvideSegmentAnalyticsFactory(
      AnalyticsModule module, awy<Context> applicationProvider) {
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public auo get() {
    return aws.a(
        module.provideSegmentAnalytics(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static awr<auo> create(
      AnalyticsModule module, awy<Context> applicationProvider) {
    return new AnalyticsModule_ProvideSegmentAnalyticsFactory(module, applicationProvider);
  }
}
