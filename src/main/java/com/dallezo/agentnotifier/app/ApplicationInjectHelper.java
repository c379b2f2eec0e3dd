/*
 * Builds one ApplicationComponent, wired to the logger component from LoggerInjectHelper, and
 * keeps it in a static field for every later caller.
 */
package com.dallezo.agentnotifier.app;

import android.content.Context;

import com.dallezo.agentnotifier.analytics.LoggerInjectHelper;

public class ApplicationInjectHelper {
    private static ApplicationComponent sRootComponent;

    private static void initModules(Context context) {
        sRootComponent = getApplicationComponentBuilder(context)
                .build();
    }

    private static DaggerApplicationComponent.Builder getApplicationComponentBuilder(Context context) {
        return DaggerApplicationComponent.builder()
                .loggerComponent(LoggerInjectHelper.getLoggerComponent(context));
    }

    public static ApplicationComponent getApplicationComponent(Context context) {
        // Only the first call, while sRootComponent is still null, builds the component; later
        // calls return that same instance and ignore their context.
        if (sRootComponent == null)
            initModules(context);
        return sRootComponent;
    }
}
