/*
 * Provides the analytics objects: a CleverTap client, a Segment Analytics client registered as
 * that library's singleton, and an AnalyticsManager built from the context, user and CleverTap
 * client.
 */
package com.dallezo.agentnotifier.analytics;

import android.content.Context;

import com.dallezo.agentnotifier.BuildConfig;
import com.dallezo.agentnotifier.model.User;

import com.segment.analytics.Analytics;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

public class AnalyticsModule {
    public AnalyticsModule() {
    }

    public AnalyticsManager providesAnalyticsManager(Context context, User activeUser, CleverTapAPI cleverTapAPI, Analytics segment) {
        return new AnalyticsManager(context,
            activeUser, cleverTapAPI);
    }

    /**
     * Returns null, instead of throwing, when CleverTap's metadata or permissions exception is
     * caught.
     */
    public CleverTapAPI provideClevertap(Context context) {
        try {
            return CleverTapAPI.getInstance(context);
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        }
        return null;
    }

    public Analytics provideSegmentAnalytics(Context context) {

        Analytics segment;
        try {
            // The client is tagged "AgentApp", logs at DEBUG only in debug builds, and tracks
            // application lifecycle events automatically.
            segment = new Analytics.Builder(context, "YOUR_SEGMENT_WRITE_KEY")
                .tag("AgentApp")
                .logLevel(BuildConfig.DEBUG_STATUS ? Analytics.LogLevel.DEBUG : Analytics.LogLevel.NONE)
                .trackApplicationLifecycleEvents()
                .build();
            // Registering the singleton makes Analytics.with(context) in
            // AnalyticsManager.reportEvent return this client.
            Analytics.setSingletonInstance(segment);

        } catch (Exception e) {
            // Any failure while building or registering the client makes this method return null.
            segment = null;
            e.printStackTrace();
        }
        return segment;
    }
}
