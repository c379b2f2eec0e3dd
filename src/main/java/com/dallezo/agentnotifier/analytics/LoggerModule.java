/*
 * Wraps the given AnalyticsManager in a new EventLogger on each call.
 */
package com.dallezo.agentnotifier.analytics;

public class LoggerModule {

  @AnalyticsScope
  public EventLogger provideEventLogger(AnalyticsManager analyticsManager) {
    return new EventLogger(analyticsManager);
  }
}
