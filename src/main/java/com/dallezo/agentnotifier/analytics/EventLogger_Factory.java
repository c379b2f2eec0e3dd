/*
 * Supplies a new EventLogger on each get, built from whatever AnalyticsManager the given supplier
 * returns at that moment; no instance is cached here. create is a static shorthand for the
 * constructor.
 */
package com.dallezo.agentnotifier.analytics;

import unnamed.ScopedSupplier;
import unnamed.Supplier;

public final class EventLogger_Factory implements ScopedSupplier<EventLogger> {
  private final Supplier<AnalyticsManager> analyticsManagerProvider;

  public EventLogger_Factory(Supplier<AnalyticsManager> analyticsManagerProvider) {  
    assert analyticsManagerProvider != null;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public EventLogger get() {
    return new EventLogger(analyticsManagerProvider.get());
  }

  public static ScopedSupplier<EventLogger> create(Supplier<AnalyticsManager> analyticsManagerProvider) {
    return new EventLogger_Factory(analyticsManagerProvider);
  }
}
