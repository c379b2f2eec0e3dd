package com.dallezo.agentnotifier.provider;

import android.net.Uri;

/**
 * Contract of the content provider {@link AgentAppProvider}: the notifications with their users,
 * the chat comments and the search index over the notifications.
 */
public class AgentAppContract {

    public static final String CONTENT_AUTHORITY = "com.dallezo.agentnotifier.database";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    static final String PATH_NOTIFICATIONS = "notifications";
    static final String PATH_NOTIFICATION_USERS = "users";
    static final String PATH_SEARCH = "search";
    static final String PATH_USERS = "users";
    static final String PATH_COMMENTS = "comments";
    static final String PATH_SEARCH_INDEX = "search_index";

    /** Query parameter of a search URI holding the words typed by the agent. */
    static final String QUERY_PARAMETER_QUERY = "q";

    /** Query parameter asking for distinct rows ("true"). */
    static final String QUERY_PARAMETER_DISTINCT = "distinct";

    public static class NotificationStore {
        /** The notifications: insert, and query (honours {@code ?distinct=true}). */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATIONS).build();

        /** The notifications joined with their user, newest first; rows carry {@code isNoteAdded}. */
        public static final Uri CONTENT_NOTIFICATION_USER_URI =
                CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION_USERS).build();

        /** The notifications (with their user) whose text matches every word of the query. */
        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(PATH_SEARCH)
                    .appendQueryParameter(QUERY_PARAMETER_QUERY, query == null ? "" : query).build();
        }
    }

    public static class User {
        /** The sender of each notification or comment push, one row per notification. */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();
    }

    public static class CommentStore {
        /** The chat comments of the quotes. */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMMENTS).build();

        /** One comment, by its local {@code _id}. */
        public static Uri buildCommentUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    public static class SearchIndex {
        /** {@code update} on this URI rebuilds the full-text index of the notifications. */
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_SEARCH_INDEX).build();
    }

    /** The state of a comment, stored by its ordinal in the column {@code status}. */
    public enum CommentStatus {
        /** On the server. */
        SENT,
        /** Waiting to be posted by the sync. */
        PENDING,
        /** Its attachment is still uploading. */
        WAITING;

        public static final CommentStatus[] VALUES = values();
    }
}
