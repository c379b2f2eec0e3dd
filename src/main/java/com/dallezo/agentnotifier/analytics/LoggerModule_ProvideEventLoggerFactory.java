package com.dallezo.agentnotifier.analytics;

import unnamed.Factory;
import unnamed.Preconditions;
import unnamed.Provider;

public final class LoggerModule_ProvideEventLoggerFactory implements Factory<EventLogger> {
  private final LoggerModule module;

  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public LoggerModule_ProvideEventLoggerFactory(LoggerModule module, Provider<AnalyticsManager> analyticsManagerProvider) {  
    assert module != null;
    this.module = module;
    assert analyticsManagerProvider != null;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public EventLogger get() {      return Preconditions.checkNotNull(module.provideEventLogger(analyticsManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventLogger> create(LoggerModule module, Provider<AnalyticsManager> analyticsManagerProvider) {
    return new LoggerModule_ProvideEventLoggerFactory(module, analyticsManagerProvider);
  }
}
