/*
 * Adapts LoggerModule.provideEventLogger to the supplier interface: each get fetches the current
 * AnalyticsManager, passes it to the module and rejects a null result. It caches nothing itself;
 * DaggerLoggerComponent wraps it in SynchronizedLazy to keep one logger.
 */
package com.dallezo.agentnotifier.analytics;

import unnamed.ScopedSupplier;
import unnamed.Preconditions;
import unnamed.Supplier;

public final class LoggerModule_ProvideEventLoggerFactory implements ScopedSupplier<EventLogger> {
  private final LoggerModule module;

  private final Supplier<AnalyticsManager> analyticsManagerProvider;

  /**
   * The asserts only fire with JVM assertions enabled. Otherwise null arguments are stored and
   * cause a NullPointerException later, in get.
   */
  public LoggerModule_ProvideEventLoggerFactory(LoggerModule module, Supplier<AnalyticsManager> analyticsManagerProvider) {  
    assert module != null;
    this.module = module;
    assert analyticsManagerProvider != null;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public EventLogger get() {      return Preconditions.checkNotNull(module.provideEventLogger(analyticsManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedSupplier<EventLogger> create(LoggerModule module, Supplier<AnalyticsManager> analyticsManagerProvider) {
    return new LoggerModule_ProvideEventLoggerFactory(module, analyticsManagerProvider);
  }
}
