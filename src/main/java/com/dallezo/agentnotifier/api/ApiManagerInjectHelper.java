/*
 * Builds the APIManager component on the first request, using a 15-entry LruCache module, and
 * hands back that same component afterwards.
 */
package com.dallezo.agentnotifier.api;

/**
 * Helper class that exposes the root DI component
 */
public class ApiManagerInjectHelper {
    private static ApiManagerComponent sRootComponent;

    private static void initModules() {
        sRootComponent = getApiManagerComponentBuilder().build();
    }

    private static DaggerApiManagerComponent.Builder getApiManagerComponentBuilder() {
        // The module's plain LruCache counts each entry as size one, so 15 here bounds the number
        // of entries.
        return DaggerApiManagerComponent.builder()
                .lruCacheModule(new LruCacheModule(15));
    }

    public static ApiManagerComponent getApiManagerComponent() {
        if (sRootComponent == null) {
            initModules();
        }
        return sRootComponent;
    }
}
