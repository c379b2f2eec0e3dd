// Stand-in for Segment's Analytics (com.segment.analytics.Analytics): keeps the tracked events in memory
// (and logs them at the DEBUG log level) instead of sending them to Segment.
package unnamed;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class auo {

    private static auo sSingleton;

    private final String mWriteKey;

    private final String mTag;

    private final b mLogLevel;

    private final boolean mTrackLifecycleEvents;

    /** Events tracked so far: name and properties (null when none). */
    public final List<Pair<String, avc>> tracked = Collections.synchronizedList(new ArrayList<Pair<String, avc>>());

    auo(String writeKey, String tag, b logLevel, boolean trackLifecycleEvents) {
        mWriteKey = writeKey;
        mTag = tag;
        mLogLevel = logLevel;
        mTrackLifecycleEvents = trackLifecycleEvents;
    }

    /** with(Context): the singleton instance, a default one when none was set. */
    public static synchronized auo a(Context context) {
        if (sSingleton == null) {
            sSingleton = new a(context, null).b();
        }
        return sSingleton;
    }

    /** setSingletonInstance(Analytics). */
    public static synchronized void a(auo analytics) {
        sSingleton = analytics;
    }

    /** track(String event, Properties, Options). */
    public void a(String event, avc properties, Object options) {
        if (mLogLevel == b.DEBUG) {
            Log.d(mTag, "track " + event + " " + properties + " (write key " + mWriteKey
                    + ", lifecycle events " + mTrackLifecycleEvents + ")");
        }
        tracked.add(Pair.create(event, properties));
    }

    /** Analytics.Builder. */
    public static class a {

        private final String writeKey;

        private String tag = "analytics";

        private b logLevel = b.NONE;

        private boolean trackLifecycleEvents;

        public a(Context context, String writeKey) {
            this.writeKey = writeKey;
        }

        /** tag(String). */
        public a a(String tag) {
            this.tag = tag;
            return this;
        }

        /** logLevel(LogLevel). */
        public a a(b logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /** trackApplicationLifecycleEvents(). */
        public a a() {
            this.trackLifecycleEvents = true;
            return this;
        }

        /** build(). */
        public auo b() {
            return new auo(writeKey, tag, logLevel, trackLifecycleEvents);
        }
    }

    /** Analytics.LogLevel. */
    public enum b {
        NONE, DEBUG
    }
}
