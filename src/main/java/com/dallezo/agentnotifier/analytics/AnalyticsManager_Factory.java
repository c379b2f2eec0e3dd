/*
 * Supplies a new AnalyticsManager on each get(), taking the context, user and CleverTap client
 * from the three suppliers at that moment.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.model.User;

import unnamed.ScopedSupplier;
import unnamed.Supplier;
import com.clevertap.android.sdk.CleverTapAPI;

public final class AnalyticsManager_Factory implements ScopedSupplier<AnalyticsManager> {
  private final Supplier<Context> contextProvider;

  private final Supplier<User> userProvider;

  private final Supplier<CleverTapAPI> cleverTapAPIProvider;

  public AnalyticsManager_Factory(
      Supplier<Context> contextProvider,
      Supplier<User> userProvider,
      Supplier<CleverTapAPI> cleverTapAPIProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null supplier is stored and
    // fails later, at get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert cleverTapAPIProvider != null;
    this.cleverTapAPIProvider = cleverTapAPIProvider;
  }

  @Override
  public AnalyticsManager get() {
    // Each call builds a fresh manager, and its constructor calls setProfile whenever the supplied
    // user is non-null.
    return new AnalyticsManager(
        contextProvider.get(), userProvider.get(), cleverTapAPIProvider.get());
  }

  /**
   * Equivalent to calling the constructor, returned as a ScopedSupplier.
   */
  public static ScopedSupplier<AnalyticsManager> create(
      Supplier<Context> contextProvider,
      Supplier<User> userProvider,
      Supplier<CleverTapAPI> cleverTapAPIProvider) {
    return new AnalyticsManager_Factory(contextProvider, userProvider, cleverTapAPIProvider);
  }
}
