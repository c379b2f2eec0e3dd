/*
 * Implements ApplicationComponent by delegating to a LoggerComponent. The Builder must receive
 * that component before build. The constructor then wraps it in a supplier, and each
 * getEventLogger call goes through that supplier to loggerComponent.getEventLogger, with the
 * result checked against null.
 */
package com.dallezo.agentnotifier.app;

import com.dallezo.agentnotifier.analytics.EventLogger;
import com.dallezo.agentnotifier.analytics.LoggerComponent;

import unnamed.Preconditions;
import unnamed.ScopedSupplier;
import unnamed.Supplier;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Supplier<EventLogger> getEventLoggerProvider;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getEventLoggerProvider =
        new ScopedSupplier<EventLogger>() {
          // The supplier copies the component from the builder when it is created, so later calls
          // on the builder do not reach this supplier.
          private final LoggerComponent loggerComponent = builder.loggerComponent;

          @Override
          public EventLogger get() {
            return Preconditions.checkNotNull(
                loggerComponent.getEventLogger(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
  }

  @Override
  public EventLogger getEventLogger() {
    return getEventLoggerProvider.get();
  }

  public static final class Builder {
    private LoggerComponent loggerComponent;

    private Builder() {}

    public ApplicationComponent build() {
      // Calling build before loggerComponent throws IllegalStateException naming LoggerComponent.
      if (loggerComponent == null) {
        throw new IllegalStateException(
            LoggerComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder loggerComponent(LoggerComponent loggerComponent) {
      this.loggerComponent = Preconditions.checkNotNull(loggerComponent);
      return this;
    }
  }
}
