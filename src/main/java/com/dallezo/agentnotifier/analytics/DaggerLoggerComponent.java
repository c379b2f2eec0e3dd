/*
 * Builds an EventLogger on top of an existing AnalyticsComponent: the AnalyticsManager supplier
 * forwards to that component, and LoggerModule's factory receives that supplier. The Builder
 * requires the AnalyticsComponent and defaults the LoggerModule.
 */
package com.dallezo.agentnotifier.analytics;

import unnamed.ScopedSupplier;
import unnamed.Preconditions;
import unnamed.Supplier;
import unnamed.SynchronizedLazy;

public final class DaggerLoggerComponent implements LoggerComponent {
  private Supplier<AnalyticsManager> getAnalyticsManagerProvider;

  private Supplier<EventLogger> provideEventLoggerProvider;

  private DaggerLoggerComponent(Builder builder) {    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The component is copied into a field when this supplier is created, so later builder changes
    // do not reach it. Every get asks the component again and rejects a null manager.
    this.getAnalyticsManagerProvider = new ScopedSupplier<AnalyticsManager>() {
      private final AnalyticsComponent analyticsComponent = builder.analyticsComponent;

      @Override
      public AnalyticsManager get() {
        return Preconditions.checkNotNull(analyticsComponent.getAnalyticsManager(), "Cannot return null from a non-@Nullable component method");
      }
    };

    // scoped wrapper: the event logger is created once per component
    this.provideEventLoggerProvider = SynchronizedLazy.of(LoggerModule_ProvideEventLoggerFactory.create(builder.loggerModule, getAnalyticsManagerProvider));
  }

  @Override
  public EventLogger getEventLogger() {
    return provideEventLoggerProvider.get();
  }

  public static final class Builder {
    private LoggerModule loggerModule;

    private AnalyticsComponent analyticsComponent;

    private Builder() {
    }

    /**
     * Throws IllegalStateException if analyticsComponent was never set, so a built LoggerComponent
     * always has a source for its AnalyticsManager.
     */
    public LoggerComponent build() {
      if (loggerModule == null) {
        this.loggerModule = new LoggerModule();
      }
      if (analyticsComponent == null) {
        throw new IllegalStateException(AnalyticsComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoggerComponent(this);
    }

    public Builder loggerModule(LoggerModule loggerModule) {
      this.loggerModule = Preconditions.checkNotNull(loggerModule);
      return this;
    }

    public Builder analyticsComponent(AnalyticsComponent analyticsComponent) {
      this.analyticsComponent = Preconditions.checkNotNull(analyticsComponent);
      return this;
    }
  }
}
