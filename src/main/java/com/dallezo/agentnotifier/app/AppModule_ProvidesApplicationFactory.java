/*
 * Supplies the Context held by an AppModule: each get call asks the module again and passes the
 * result through Preconditions.checkNotNull with a message ruling out null from a provides method.
 */
package com.dallezo.agentnotifier.app;

import android.content.Context;

import unnamed.Preconditions;
import unnamed.ScopedSupplier;

public final class AppModule_ProvidesApplicationFactory implements ScopedSupplier<Context> {
  private final AppModule module;

  public AppModule_ProvidesApplicationFactory(AppModule module) {
    // This assert runs only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.providesApplication(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ScopedSupplier<Context> create(AppModule module) {
    return new AppModule_ProvidesApplicationFactory(module);
  }
}
