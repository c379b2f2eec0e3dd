/*
 * Reads and writes single keys of one private preference file. Each write uses apply, so the
 * in-memory value changes at once and the disk write follows later. The signed-in user is stored
 * as Gson JSON and the auth cookie as plain text. Writing or deleting the cookie also updates
 * AgentCookieManager, so requests use the new value without a restart. Comment sync times are kept
 * per quote under a prefixed key.
 */
package com.dallezo.agentnotifier.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallezo.agentnotifier.api.AgentCookieManager;
import com.dallezo.agentnotifier.model.User;

import com.google.gson.Gson;

/**
 * The app's settings and login state, kept in the preference file "Agent_App_Preference"
 * (the file {@link com.dallezo.agentnotifier.app.PreferenceModule} provides).
 */
public class PreferenceUtils {

    private static final String PREFERENCE_NAME = "Agent_App_Preference";

    private static final String KEY_USER = "user";
    private static final String KEY_AUTH_COOKIE = "auth_cookie";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_COMMENTS_SYNC_TIME = "comments_sync_time_";
    private static final String KEY_LAST_SYNC_ATTEMPTED = "last_sync_attempted";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public static User getUser(Context context) {
        String userJson = getPreferences(context).getString(KEY_USER, null);
        if (userJson == null) {
            return null;
        }
        try {
            return new Gson().fromJson(userJson, User.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveUser(Context context, User user) {
        getPreferences(context).edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static String getAuthCookie(Context context) {
        return getPreferences(context).getString(KEY_AUTH_COOKIE, null);
    }

    public static void saveAuthCookie(Context context, String cookie) {
        getPreferences(context).edit().putString(KEY_AUTH_COOKIE, cookie).apply();
        // Keeps the live cookie in step with the stored one. AgentApplication loads the stored
        // cookie again at start.
        AgentCookieManager.getInstance().setLoginCookie(cookie);
    }

    /**
     * Logs out: drops the auth cookie and the signed-in user.
     */
    public static void deleteAuthCookie(Context context) {
        // The cookie and the user are removed together in one edit.
        getPreferences(context).edit().remove(KEY_AUTH_COOKIE).remove(KEY_USER).apply();
        AgentCookieManager.getInstance().setLoginCookie(null);
    }

    public static boolean isFlagSet(Context context, String key) {
        // Keys that were never set read as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setFlag(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getAdvertisingId(Context context) {
        return getPreferences(context).getString(KEY_ADVERTISING_ID, null);
    }

    public static void saveAdvertisingId(Context context, String advertisingId) {
        getPreferences(context).edit().putString(KEY_ADVERTISING_ID, advertisingId).apply();
    }

    /**
     * @return the server timestamp of the last comments fetched for the quote, null before the first
     */
    public static String getCommentsLastSyncTime(Context context, String quoteId) {
        // Example: quote "42" reads the key "comments_sync_time_42", the same key
        // saveCommentTimestamp writes for the int 42.
        return getPreferences(context).getString(KEY_COMMENTS_SYNC_TIME + quoteId, null);
    }

    public static void saveCommentTimestamp(Context context, int quoteId, String timestamp) {
        getPreferences(context).edit().putString(KEY_COMMENTS_SYNC_TIME + String.valueOf(quoteId), timestamp).apply();
    }

    public static long getLastSyncAttemptedTime(Context context) {
        // 0 means no attempt has been recorded yet.
        return getPreferences(context).getLong(KEY_LAST_SYNC_ATTEMPTED, 0L);
    }

    public static void markSyncAttemptedNow(Context context) {
        // Stored as wall-clock milliseconds, so a change to the device clock shifts later
        // comparisons.
        getPreferences(context).edit().putLong(KEY_LAST_SYNC_ATTEMPTED, System.currentTimeMillis()).apply();
    }
}
