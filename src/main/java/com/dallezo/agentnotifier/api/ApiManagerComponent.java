package com.dallezo.agentnotifier.api;

import com.dallezo.agentnotifier.api.retrofit2.APIManager;
import com.dallezo.agentnotifier.app.ApplicationScope;

/**
 * DI Component for APIManager. It takes LruCacheModule and ApiManagerModule as modules to provide
 * the APIManager
 */
@ApplicationScope
public interface ApiManagerComponent {
    /**
     * Built from ApiManagerModule with the cache supplied by LruCacheModule.
     */
    APIManager getApiManager();
}
