package com.dallezo.agentnotifier.analytics;

import unnamed.Factory;
import unnamed.Provider;

public final class EventLogger_Factory implements Factory<EventLogger> {
  private final Provider<AnalyticsManager> analyticsManagerProvider;

  public EventLogger_Factory(Provider<AnalyticsManager> analyticsManagerProvider) {  
    assert analyticsManagerProvider != null;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public EventLogger get() {
    return new EventLogger(analyticsManagerProvider.get());
  }

  public static Factory<EventLogger> create(Provider<AnalyticsManager> analyticsManagerProvider) {
    return new EventLogger_Factory(analyticsManagerProvider);
  }
}
