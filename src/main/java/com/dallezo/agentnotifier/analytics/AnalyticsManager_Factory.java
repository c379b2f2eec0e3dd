package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.model.User;

import unnamed.awr;
import unnamed.awy;
import unnamed.lz;

public final class AnalyticsManager_Factory implements awr<AnalyticsManager> {
  private final awy<Context> contextProvider;

  private final awy<User> userProvider;

  private final awy<lz> cleverTapAPIProvider;

  public AnalyticsManager_Factory(
      awy<Context> contextProvider,
      awy<User> userProvider,
      awy<lz> cleverTapAPIProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userProvider != null;
    this.userProvider = userProvider;
    assert cleverTapAPIProvider != null;
    this.cleverTapAPIProvider = cleverTapAPIProvider;
  }

  @Override
  public AnalyticsManager get() {
    return new AnalyticsManager(
        contextProvider.get(), userProvider.get(), cleverTapAPIProvider.get());
  }

  public static awr<AnalyticsManager> create(
      awy<Context> contextProvider,
      awy<User> userProvider,
      awy<lz> cleverTapAPIProvider) {
    return new AnalyticsManager_Factory(contextProvider, userProvider, cleverTapAPIProvider);
  }
}
