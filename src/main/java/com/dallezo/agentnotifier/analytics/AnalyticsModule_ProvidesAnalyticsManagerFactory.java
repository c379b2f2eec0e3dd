/*
 * Supplies an AnalyticsManager by reading all four suppliers on each get() and passing their
 * values to AnalyticsModule.providesAnalyticsManager. The module decides how the values are used;
 * this class only gathers them and passes the result through Preconditions.checkNotNull.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.model.User;

import com.segment.analytics.Analytics;
import unnamed.ScopedSupplier;
import unnamed.Preconditions;
import unnamed.Supplier;
import com.clevertap.android.sdk.CleverTapAPI;

public final class AnalyticsModule_ProvidesAnalyticsManagerFactory
    implements ScopedSupplier<AnalyticsManager> {
  private final AnalyticsModule module;

  private final Supplier<Context> contextProvider;

  private final Supplier<User> activeUserProvider;

  private final Supplier<CleverTapAPI> cleverTapAPIProvider;

  private final Supplier<Analytics> segmentProvider;

  public AnalyticsModule_ProvidesAnalyticsManagerFactory(
      AnalyticsModule module,
      Supplier<Context> contextProvider,
      Supplier<User> activeUserProvider,
      Supplier<CleverTapAPI> cleverTapAPIProvider,
      Supplier<Analytics> segmentProvider) {
    // These asserts run only when assertions are enabled, so a null module or supplier may
    // otherwise be stored and fail only at get().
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
    // The arguments follow the provider method's parameter order: context, user, CleverTap, then
    // Segment. Every supplier is read on each call, so any supplier failure surfaces here.
    return Preconditions.checkNotNull(
        module.providesAnalyticsManager(
            contextProvider.get(),
            activeUserProvider.get(),
            cleverTapAPIProvider.get(),
            segmentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor with the same five arguments, returned as a
   * ScopedSupplier.
   */
  public static ScopedSupplier<AnalyticsManager> create(
      AnalyticsModule module,
      Supplier<Context> contextProvider,
      Supplier<User> activeUserProvider,
      Supplier<CleverTapAPI> cleverTapAPIProvider,
      Supplier<Analytics> segmentProvider) {
    return new AnalyticsModule_ProvidesAnalyticsManagerFactory(
        module, contextProvider, activeUserProvider, cleverTapAPIProvider, segmentProvider);
  }
}
