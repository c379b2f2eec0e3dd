/*
 * Declares the scoped graph's single entry point, which hands out an EventLogger.
 */
package com.dallezo.agentnotifier.app;

import com.dallezo.agentnotifier.analytics.EventLogger;

@ApplicationScope
public interface ApplicationComponent {

    EventLogger getEventLogger();
}
