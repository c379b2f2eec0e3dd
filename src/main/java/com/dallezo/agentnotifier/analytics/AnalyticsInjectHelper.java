/*
 * Builds one AnalyticsComponent on first use, from an AppModule over the given context and a new
 * UserModule, and keeps it in a static field so later calls return the same component.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.app.AppModule;
import com.dallezo.agentnotifier.app.UserModule;

public class AnalyticsInjectHelper {

    private static AnalyticsComponent sRootComponent;

    private static void initModules(Context app) {
        DaggerAnalyticsComponent.Builder builder = getAnalyticsComponentBuilder(app);
        sRootComponent = builder.build();
    }

    private static DaggerAnalyticsComponent.Builder getAnalyticsComponentBuilder(Context app) {

        return DaggerAnalyticsComponent.builder()
            .appModule(new AppModule(app))
            .userModule(new UserModule());
    }

    public static AnalyticsComponent getAnalyticsComponent(Context app) {

        // Only the first call's context is used to build the component; contexts passed later are
        // ignored.
        if (sRootComponent == null) {
            initModules(app);
        }

        return sRootComponent;
    }
}
