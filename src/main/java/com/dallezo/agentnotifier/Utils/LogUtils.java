package com.dallezo.agentnotifier.Utils;

import android.util.Log;

import com.dallezo.agentnotifier.BuildConfig;

/**
 * Logging helpers: debug lines only in debug builds or when the tag is loggable.
 */
public class LogUtils {

    public static void LOGD(final String tag, String message) {
        if (BuildConfig.DEBUG_STATUS || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
