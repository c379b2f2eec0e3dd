/*
 * Supplies a User on each get call by fetching SharedPreferences from its supplier and passing
 * them to UserModule.provideAppUser.
 */
package com.dallezo.agentnotifier.app;

import android.content.SharedPreferences;

import com.dallezo.agentnotifier.model.User;

import unnamed.ScopedSupplier;
import unnamed.Supplier;

public final class UserModule_ProvideAppUserFactory implements ScopedSupplier<User> {
    private final UserModule module;
    private final Supplier<SharedPreferences> preferencesProvider;


    public UserModule_ProvideAppUserFactory(
            UserModule module, Supplier<SharedPreferences> preferencesProvider) {
        assert module != null;
        this.module = module;
        assert preferencesProvider != null;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public User get() {
        // Unlike the other factories here, this result gets no null check, so get returns null
        // when no user is stored or the stored JSON cannot be parsed.
        User user = module.provideAppUser(preferencesProvider.get());
        return user;
    }

    public static ScopedSupplier<User> create(
            UserModule module, Supplier<SharedPreferences> preferencesProvider) {
        return new UserModule_ProvideAppUserFactory(module, preferencesProvider);
    }
}
