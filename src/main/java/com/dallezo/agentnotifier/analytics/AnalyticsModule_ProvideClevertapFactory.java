/*
 * Supplies the CleverTap client by calling AnalyticsModule.provideClevertap with the supplier's
 * context each time get() runs.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import unnamed.ScopedSupplier;
import unnamed.Preconditions;
import unnamed.Supplier;
import com.clevertap.android.sdk.CleverTapAPI;

public final class AnalyticsModule_ProvideClevertapFactory
    implements ScopedSupplier<CleverTapAPI> {
  private final AnalyticsModule module;

  private final Supplier<Context> applicationProvider;

  public AnalyticsModule_ProvideClevertapFactory(
      AnalyticsModule module, Supplier<Context> applicationProvider) {
    // These asserts run only when assertions are enabled, so a null argument may otherwise be
    // stored.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CleverTapAPI get() {
    // provideClevertap returns null when it catches a CleverTap exception. That null is passed to
    // Preconditions.checkNotNull here instead of going straight to the caller.
    return Preconditions.checkNotNull(
        module.provideClevertap(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedSupplier<CleverTapAPI> create(
      AnalyticsModule module, Supplier<Context> applicationProvider) {
    return new AnalyticsModule_ProvideClevertapFactory(module, applicationProvider);
  }
}
