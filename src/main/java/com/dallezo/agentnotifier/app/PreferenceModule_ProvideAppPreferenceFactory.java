/*
 * Supplies SharedPreferences on each get call. It pulls a Context from the injected supplier,
 * hands it to PreferenceModule.provideAppPreference and passes the result through
 * Preconditions.checkNotNull. The static create method only wraps the constructor. Both the module
 * and the Context supplier are fixed at construction.
 */
package com.dallezo.agentnotifier.app;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.Preconditions;
import unnamed.ScopedSupplier;
import unnamed.Supplier;

public final class PreferenceModule_ProvideAppPreferenceFactory
        implements ScopedSupplier<SharedPreferences> {
    private final PreferenceModule module;
    private final Supplier<Context> applicationProvider;


    public PreferenceModule_ProvideAppPreferenceFactory(
            PreferenceModule module, Supplier<Context> applicationProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public SharedPreferences get() {
        // The Context supplier is asked again on every get, so the preferences always come from
        // whatever Context it returns at that moment.
        return Preconditions.checkNotNull(
                module.provideAppPreference(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ScopedSupplier<SharedPreferences> create(
            PreferenceModule module, Supplier<Context> applicationProvider) {
        return new PreferenceModule_ProvideAppPreferenceFactory(module, applicationProvider);
    }
}
