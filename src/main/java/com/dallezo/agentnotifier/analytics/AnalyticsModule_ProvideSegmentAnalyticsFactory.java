/*
 * Supplies the Segment Analytics client by calling AnalyticsModule.provideSegmentAnalytics with
 * the supplier's context each time get() runs.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.segment.analytics.Analytics;
import unnamed.ScopedSupplier;
import unnamed.Preconditions;
import unnamed.Supplier;

public final class AnalyticsModule_ProvideSegmentAnalyticsFactory
    implements ScopedSupplier<Analytics> {
  private final AnalyticsModule module;

  private final Supplier<Context> applicationProvider;

  public AnalyticsModule_ProvideSegmentAnalyticsFactory(
      AnalyticsModule module, Supplier<Context> applicationProvider) {
    // These asserts run only when assertions are enabled, so a null argument may otherwise be
    // stored.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Analytics get() {
    // provideSegmentAnalytics returns null when building or registering the client fails. That
    // result passes through Preconditions.checkNotNull before being returned.
    return Preconditions.checkNotNull(
        module.provideSegmentAnalytics(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedSupplier<Analytics> create(
      AnalyticsModule module, Supplier<Context> applicationProvider) {
    return new AnalyticsModule_ProvideSegmentAnalyticsFactory(module, applicationProvider);
  }
}
