// Stand-in for Segment's Analytics (com.segment.analytics.Analytics): keeps the tracked events in memory
// (and logs them at the DEBUG log level) instead of sending them to Segment.
package com.segment.analytics;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The write key and lifecycle flag only show up in the DEBUG log line, and track ignores its
 * options argument.
 */
public class Analytics {

    private static Analytics sSingleton;

    private final String mWriteKey;

    private final String mTag;

    private final LogLevel mLogLevel;

    private final boolean mTrackLifecycleEvents;

    /** Events tracked so far: name and properties (null when none). */
    public final List<Pair<String, Properties>> tracked = Collections.synchronizedList(new ArrayList<Pair<String, Properties>>());

    Analytics(String writeKey, String tag, LogLevel logLevel, boolean trackLifecycleEvents) {
        mWriteKey = writeKey;
        mTag = tag;
        mLogLevel = logLevel;
        mTrackLifecycleEvents = trackLifecycleEvents;
    }

    /** The singleton instance, a default one when none was set. */
    public static synchronized Analytics with(Context context) {
        if (sSingleton == null) {
            // Segment's Builder throws on a null or empty write key; this stub accepts null.
            sSingleton = new Builder(context, null).build();
        }
        return sSingleton;
    }

    public static synchronized void setSingletonInstance(Analytics analytics) {
        // Segment throws if a singleton already exists; here the old one is replaced.
        sSingleton = analytics;
    }

    public void track(String event, Properties properties, Object options) {
        if (mLogLevel == LogLevel.DEBUG) {
            Log.d(mTag, "track " + event + " " + properties + " (write key " + mWriteKey
                    + ", lifecycle events " + mTrackLifecycleEvents + ")");
        }
        tracked.add(Pair.create(event, properties));
    }

    public static class Builder {

        private final String writeKey;

        private String tag = "analytics";

        private LogLevel logLevel = LogLevel.NONE;

        private boolean trackLifecycleEvents;

        public Builder(Context context, String writeKey) {
            this.writeKey = writeKey;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder trackApplicationLifecycleEvents() {
            this.trackLifecycleEvents = true;
            return this;
        }

        public Analytics build() {
            return new Analytics(writeKey, tag, logLevel, trackLifecycleEvents);
        }
    }

    public enum LogLevel {
        NONE, DEBUG
    }
}
