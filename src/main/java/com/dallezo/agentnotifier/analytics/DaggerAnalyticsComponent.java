/*
 * Wires the analytics object graph: an application Context from AppModule feeds a
 * SharedPreferences supplier, which feeds the User supplier, while the Context also feeds the
 * CleverTap and Segment suppliers. All four then feed the AnalyticsManager supplier behind
 * getAnalyticsManager. The Builder collects the modules, fills in defaults for all but AppModule,
 * and hands itself to the private constructor, which builds the supplier chain once.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallezo.agentnotifier.app.AppModule;
import com.dallezo.agentnotifier.app.AppModule_ProvidesApplicationFactory;
import com.dallezo.agentnotifier.app.PreferenceModule;
import com.dallezo.agentnotifier.app.PreferenceModule_ProvideAppPreferenceFactory;
import com.dallezo.agentnotifier.app.UserModule;
import com.dallezo.agentnotifier.app.UserModule_ProvideAppUserFactory;
import com.dallezo.agentnotifier.model.User;

import unnamed.Preconditions;
import unnamed.Supplier;
import com.segment.analytics.Analytics;
import com.clevertap.android.sdk.CleverTapAPI;

public final class DaggerAnalyticsComponent implements AnalyticsComponent {
  private Supplier<Context> providesApplicationProvider;

  private Supplier<SharedPreferences> provideAppPreferenceProvider;

  private Supplier<User> provideAppUserProvider;

  private Supplier<CleverTapAPI> provideClevertapProvider;

  private Supplier<Analytics> provideSegmentAnalyticsProvider;

  /**
   * Final link of the chain. No caching wrapper is applied here, so each getAnalyticsManager call
   * goes through this supplier's get, and any reuse of the manager is up to the factory behind it.
   */
  private Supplier<AnalyticsManager> providesAnalyticsManagerProvider;

  /**
   * The assert only runs when the JVM has assertions enabled; the private constructor is only
   * reached through Builder.build(), which passes itself.
   */
  private DaggerAnalyticsComponent(Builder builder) {    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Suppliers are created in dependency order because each factory receives the suppliers it
    // needs. Moving a line above the one that assigns its input would pass a null supplier.
    this.providesApplicationProvider = AppModule_ProvidesApplicationFactory.create(builder.appModule);

    this.provideAppPreferenceProvider = PreferenceModule_ProvideAppPreferenceFactory.create(builder.preferenceModule, providesApplicationProvider);

    this.provideAppUserProvider = UserModule_ProvideAppUserFactory.create(builder.userModule, provideAppPreferenceProvider);

    this.provideClevertapProvider = AnalyticsModule_ProvideClevertapFactory.create(builder.analyticsModule, providesApplicationProvider);

    this.provideSegmentAnalyticsProvider = AnalyticsModule_ProvideSegmentAnalyticsFactory.create(builder.analyticsModule, providesApplicationProvider);

    this.providesAnalyticsManagerProvider = AnalyticsModule_ProvidesAnalyticsManagerFactory.create(builder.analyticsModule, providesApplicationProvider, provideAppUserProvider, provideClevertapProvider, provideSegmentAnalyticsProvider);
  }

  @Override
  public AnalyticsManager getAnalyticsManager() {
    return providesAnalyticsManagerProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private PreferenceModule preferenceModule;

    private UserModule userModule;

    private AnalyticsModule analyticsModule;

    private Builder() {
    }

    /**
     * AppModule has no default because it is the source of the Context. The other three modules
     * fall back to no-argument instances when their setters were never called.
     */
    public AnalyticsComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (preferenceModule == null) {
        this.preferenceModule = new PreferenceModule();
      }
      if (userModule == null) {
        this.userModule = new UserModule();
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      return new DaggerAnalyticsComponent(this);
    }

    /**
     * Each setter routes its argument through Preconditions.checkNotNull before storing it, and
     * returns the builder so calls can be chained.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder preferenceModule(PreferenceModule preferenceModule) {
      this.preferenceModule = Preconditions.checkNotNull(preferenceModule);
      return this;
    }

    public Builder userModule(UserModule userModule) {
      this.userModule = Preconditions.checkNotNull(userModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }
  }
}
