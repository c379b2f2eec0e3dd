/*
 * Exposes the AnalyticsManager that the analytics component supplies.
 */
package com.dallezo.agentnotifier.analytics;

public interface AnalyticsComponent {

    AnalyticsManager getAnalyticsManager();
}
