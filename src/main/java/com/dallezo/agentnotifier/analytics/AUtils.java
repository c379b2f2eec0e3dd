/*
 * Builds analytics identifiers: event URIs of the form
 * "Android::screen::section::subCategory::ACTION", page URIs prefixed with "Android::", and a
 * session id. getSessionUUId keeps the session id and its creation time in AgentApplication and
 * replaces both once they are older than 30 minutes.
 */
package com.dallezo.agentnotifier.analytics;

import android.text.TextUtils;

import com.dallezo.agentnotifier.AgentApplication;
import com.dallezo.agentnotifier.BuildConfig;

import java.util.Locale;
import java.util.UUID;

public class AUtils implements EventConstants {
    public static String PLATFORM_URI = "Android" + "::";
    public static String BASE_EVENT_URI = PLATFORM_URI + "%s::%s::%s::%s";
    public static String BASE_PAGE_NAME_URI = PLATFORM_URI + "%s";

    /**
     * Null section, subCategory and action become empty strings, but origin must be non-null. For
     * example, origin "Android::Home", section "list", null subCategory and action "tap" give
     * "Android::Home::list::::TAP".
     */
    public static String buildEventOriginUri(String origin, String section,
                                             String subCategory,
                                             String action) {
        section = section == null ? "" : section;
        action = action == null ? "" : action;
        // Locale.ENGLISH keeps the upper-casing independent of the device language.
        action = action.toUpperCase(Locale.ENGLISH);
        subCategory = subCategory == null ? "" : subCategory;
        String screen = removeClientPrefixFromScreen(origin);

        return String.format(BASE_EVENT_URI, screen, section,
            subCategory, action);
    }

    public static String removeClientPrefixFromScreen(String screen) {
        // replace removes every occurrence of the prefix, not only a leading one.
        screen = screen.replace(PLATFORM_URI, "");
        return screen;
    }

    public static String buildPageUri(String pageName) {

        // The null check runs only in debug builds. In a release build, a null pageName is
        // formatted as the text "null".
        if (BuildConfig.DEBUG_STATUS) {
            if (pageName == null) {
                throw new IllegalArgumentException(
                    "Invalid page name");
            }
        }
        String path = pageName;

        String screen = String.format(BASE_PAGE_NAME_URI, path);
        return screen;
    }

    public static String buildPageUri(String pageName,
                                      String privatePath) {

        if (BuildConfig.DEBUG_STATUS) {
            if (pageName == null || privatePath == null) {
                throw new IllegalArgumentException(
                    "Invalid page name");
            }
        }
        // privatePath must be non-null in release builds too, since trim is called on it.
        String private_uri = privatePath.trim();

        // A leading slash is added when missing, so "orders" becomes "/orders".
        if (!private_uri.startsWith("/")) {
            private_uri = "/" + private_uri;
        }

        String screen;
        // A name that already has the prefix is not prefixed again. For example, "Android::Home"
        // gives "Android::Home/orders", and "Home" gives the same result.
        if (pageName.startsWith(PLATFORM_URI)) {
            screen = pageName + private_uri;
        } else {
            String path = pageName + private_uri;

            screen = String.format(BASE_PAGE_NAME_URI, path);
        }

        return screen;
    }

    public static String getSessionUUId() {
        String sessionId = AgentApplication.getInstance().getSessionUUid();
        long saveTime = AgentApplication.getInstance().getSavedSession();
        long currTime = System.currentTimeMillis();
        // a session expires after 30 minutes
        if (TextUtils.isEmpty(sessionId) || ((Math.abs(currTime - saveTime)) > 1800000L)) {
            sessionId = generateSessionUUid();
            AgentApplication.getInstance().setSavedSession(currTime);
            AgentApplication.getInstance().setSessionUUid(sessionId);
        }

        return sessionId;
    }

    private static String generateSessionUUid() {
        return UUID.randomUUID().toString();
    }

}
