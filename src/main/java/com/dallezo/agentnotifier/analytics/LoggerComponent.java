/*
 * Exposes the EventLogger; tagged with the AnalyticsScope annotation.
 */
package com.dallezo.agentnotifier.analytics;

@AnalyticsScope
public interface LoggerComponent {

    EventLogger getEventLogger();
}
