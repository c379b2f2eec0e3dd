/*
 * Wraps android.util.Log: debug lines are written in debug builds or when the tag is loggable at
 * DEBUG, and null error messages are dropped.
 */
package unnamed;

import android.util.Log;

public class RtmsLog {


    private static final int TAG_PREFIX_LENGTH = "TT_".length();

    public static void logDebug(String tag, String message) {
        if (BuildConfig.DEBUG || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (message != null) {
            Log.e(tag, message);
        }
    }
}
