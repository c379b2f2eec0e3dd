/*
 * Keeps a single LoggerComponent in a static field and builds it on the first call from the
 * AnalyticsComponent for the given Context. Later calls return the cached component and ignore
 * their Context.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

public class LoggerInjectHelper {

  private static LoggerComponent sRootComponent;

  private static void initModules(Context context) {
    sRootComponent = getLoggerComponentBuilder(context).build();
  }

  private static DaggerLoggerComponent.Builder getLoggerComponentBuilder(Context context) {
    return DaggerLoggerComponent.builder().analyticsComponent(AnalyticsInjectHelper.getAnalyticsComponent(context));
  }

  public static LoggerComponent getLoggerComponent(Context context) {
    if (sRootComponent == null) {
      initModules(context);
    }
    return sRootComponent;
  }
}
