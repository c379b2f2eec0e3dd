/*
 * Millisecond constants from one second up to one week, each derived from the previous, plus two
 * sentinel values, -1 and 0.
 */
package com.dallezo.agentnotifier.Utils;

public interface DurationInMillis {

    public static final long ALWAYS_EXPIRED = -1;
    public static final long ALWAYS_RETURNED = 0;
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_WEEK = 7 * ONE_DAY;

}
