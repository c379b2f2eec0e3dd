/*
 * Serves the local notification, user and comment tables to content-resolver clients by mapping
 * each URI to a code through sUriMatcher; query, insert, update and delete all branch on that
 * code. Plain tables are reached through getTable, while the notification list and search read the
 * notification-user join through a projection map. The search index changes only on an update of
 * SearchIndex.CONTENT_URI, and inserts leave it alone. Each write notifies observers through
 * notifyChange, and each cursor registers for the matching URI.
 */
package com.dallezo.agentnotifier.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dallezo.agentnotifier.provider.AgentAppDatabase.Tables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Provider of the notifications, their users and the chat comments (authority
 * {@link AgentAppContract#CONTENT_AUTHORITY}), backed by {@link AgentAppDatabase}.
 */
public class AgentAppProvider extends ContentProvider {

    private static final int NOTIFICATIONS = 100;
    private static final int NOTIFICATIONS_USERS = 101;
    private static final int NOTIFICATIONS_SEARCH = 102;
    private static final int USERS = 200;
    private static final int COMMENTS = 300;
    private static final int COMMENTS_ID = 301;
    private static final int SEARCH_INDEX = 400;

    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /** Columns of the notification list and of the search: a notification with its user. */
    private static final HashMap<String, String> sNotificationUserProjection = buildNotificationUserProjection();

    /**
     * The text indexed for each notification. IFNULL keeps one null column from turning the whole
     * concatenation into NULL: with to_loc NULL and message 'Trip request', the body still begins
     * with 'Trip request'.
     */
    private static final String SEARCH_BODY = "IFNULL(notification.message,'') || ' ' || IFNULL(notification.to_loc,'')"
            + " || ' ' || IFNULL(user.first_name,'') || ' ' || IFNULL(user.last_name,'')"
            + " || ' ' || IFNULL(user.email,'') || ' ' || IFNULL(user.phone_no,'')";

    private AgentAppDatabase mOpenHelper;

    /**
     * Both users paths end in the same segment but differ by parent: .../users matches USERS and
     * .../notifications/users matches NOTIFICATIONS_USERS. "/#" matches numeric ids only.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = AgentAppContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, AgentAppContract.PATH_NOTIFICATIONS, NOTIFICATIONS);
        matcher.addURI(authority, AgentAppContract.PATH_NOTIFICATIONS + "/" + AgentAppContract.PATH_NOTIFICATION_USERS, NOTIFICATIONS_USERS);
        matcher.addURI(authority, AgentAppContract.PATH_NOTIFICATIONS + "/" + AgentAppContract.PATH_SEARCH, NOTIFICATIONS_SEARCH);
        matcher.addURI(authority, AgentAppContract.PATH_USERS, USERS);
        matcher.addURI(authority, AgentAppContract.PATH_COMMENTS, COMMENTS);
        matcher.addURI(authority, AgentAppContract.PATH_COMMENTS + "/#", COMMENTS_ID);
        matcher.addURI(authority, AgentAppContract.PATH_SEARCH_INDEX, SEARCH_INDEX);

        return matcher;
    }

    private static HashMap<String, String> buildNotificationUserProjection() {
        final HashMap<String, String> map = new HashMap<>();
        for (String column : new String[]{"_id", "notification_id", "action", "categories", "sub_category",
                "last_viewed_at", "to_loc", "message", "extra_info"}) {
            // Both tables have _id and notification_id, so each name is qualified with its table
            // to stay unambiguous in the join, then aliased back to the plain name. A null
            // projection selects every mapped column.
            map.put(column, Tables.NOTIFICATION + "." + column + " AS " + column);
        }
        for (String column : new String[]{"user_id", "email", "first_name", "last_name", "phone_no",
                "pic_url", "pubnub_channel_name"}) {
            map.put(column, Tables.USER + "." + column + " AS " + column);
        }
        // a note (remark) came with the notification
        map.put("isNoteAdded", "(" + Tables.NOTIFICATION + ".extra_info LIKE '%\"actual_message\"%') AS isNoteAdded");
        return map;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new AgentAppDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case NOTIFICATIONS:
            case NOTIFICATIONS_USERS:
            case NOTIFICATIONS_SEARCH:
                return "vnd.android.cursor.dir/vnd.agentnotifier.notification";
            case USERS:
                return "vnd.android.cursor.dir/vnd.agentnotifier.user";
            case COMMENTS:
                return "vnd.android.cursor.dir/vnd.agentnotifier.comment";
            case COMMENTS_ID:
                return "vnd.android.cursor.item/vnd.agentnotifier.comment";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The distinct parameter applies to every URI, not only the notification list.
        builder.setDistinct("true".equals(uri.getQueryParameter(AgentAppContract.QUERY_PARAMETER_DISTINCT)));
        switch (match) {
            case NOTIFICATIONS_USERS:
            case NOTIFICATIONS_SEARCH:
                builder.setTables(Tables.NOTIFICATION_JOIN_USER);
                builder.setProjectionMap(sNotificationUserProjection);
                if (match == NOTIFICATIONS_SEARCH) {
                    final String matchExpression = buildMatchExpression(
                            uri.getQueryParameter(AgentAppContract.QUERY_PARAMETER_QUERY));
                    // A missing q, or a query of only spaces or punctuation, also ends up here.
                    if (matchExpression == null) {
                        // no words, no results
                        builder.appendWhere("0");
                    } else {
                        builder.appendWhere(Tables.NOTIFICATION + ".notification_id IN (SELECT docid FROM "
                                + Tables.NOTIFICATION_SEARCH + " WHERE body MATCH ");
                        // The expression is added as a quoted SQL literal, so it cannot change the
                        // statement.
                        builder.appendWhereEscapeString(matchExpression);
                        builder.appendWhere(")");
                    }
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "last_viewed_at DESC";
                }
                break;
            default:
                builder.setTables(getTable(uri, match));
                if (match == COMMENTS_ID) {
                    builder.appendWhere("_id=" + ContentUris.parseId(uri));
                }
        }

        // callers may end the sort order with "LIMIT n"
        String limit = null;
        if (sortOrder != null) {
            // Upper-casing with a fixed locale keeps "limit" findable in locales such as Turkish,
            // where "i" upper-cases differently; 7 is the length of " LIMIT ". For example,
            // "last_viewed_at DESC LIMIT 20" gives a limit of "20" and a sort of "last_viewed_at
            // DESC".
            final int limitAt = sortOrder.toUpperCase(Locale.ENGLISH).lastIndexOf(" LIMIT ");
            if (limitAt >= 0) {
                limit = sortOrder.substring(limitAt + 7).trim();
                sortOrder = sortOrder.substring(0, limitAt).trim();
            }
        }

        final Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder, limit);
        // Join and search cursors watch NotificationStore.CONTENT_URI, so they are notified after
        // writes to either notifications or users.
        cursor.setNotificationUri(getContext().getContentResolver(), getNotifyUri(match));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        // insertOrThrow raises an SQLException instead of returning -1, and getTable throws for
        // URIs that are not plain tables.
        final long rowId = mOpenHelper.getWritableDatabase().insertOrThrow(getTable(uri, match), null, values);
        notifyChange(match);
        if (match == NOTIFICATIONS) {
            // The returned URI carries notification_id, not the row id, because the REPLACE
            // conflict rule gives a re-sent notification a new _id. notification_id is NOT NULL in
            // the table, so a successful insert means values held one.
            return ContentUris.withAppendedId(uri, values.getAsLong("notification_id"));
        }
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (match == SEARCH_INDEX) {
            // values and selection are ignored; the result is the number of rows in the rebuilt
            // index.
            final int count = rebuildSearchIndex(db);
            notifyChange(match);
            return count;
        }
        final int count = db.update(getTable(uri, match), values, whereWithId(uri, match, selection), selectionArgs);
        notifyChange(match);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        // A null selection deletes every row of the table, though for COMMENTS_ID whereWithId
        // still limits the delete to one row.
        final int count = mOpenHelper.getWritableDatabase().delete(getTable(uri, match),
                whereWithId(uri, match, selection), selectionArgs);
        notifyChange(match);
        return count;
    }

    /**
     * Applies the operations in one transaction, so a page of notifications is written at once.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch runs each operation through this provider's insert, update and
            // delete, which use the same database and so join this transaction. An exception skips
            // setTransactionSuccessful, and endTransaction then rolls the whole batch back.
            final ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void shutdown() {
        mOpenHelper.close();
    }

    /** Rewrites the full-text index from the notifications and their users. */
    private int rebuildSearchIndex(SQLiteDatabase db) {
        // Clearing and refilling happen in one transaction, so a failed insert leaves the previous
        // index in place.
        db.beginTransaction();
        try {
            db.delete(Tables.NOTIFICATION_SEARCH, null, null);
            // docid is set to notification_id, so the MATCH subquery in query yields notification
            // ids directly; the LEFT join keeps notifications that have no user row.
            db.execSQL("INSERT INTO " + Tables.NOTIFICATION_SEARCH + " (docid, body) SELECT "
                    + Tables.NOTIFICATION + ".notification_id, " + SEARCH_BODY
                    + " FROM " + Tables.NOTIFICATION_JOIN_USER);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return (int) DatabaseUtils.queryNumEntries(db, Tables.NOTIFICATION_SEARCH);
    }

    /** Every word of the query as a prefix ("goa trip" finds "Goa trips"); null for no words. */
    private static String buildMatchExpression(String query) {
        final StringBuilder match = new StringBuilder();
        if (query != null) {
            // Splits on each run of characters that are neither letters nor digits, which also
            // strips FTS operators and quotes. "goa, trip!" gives goa and trip, then "goa* trip*",
            // which FTS matches only when both prefixes are present. A leading separator produces
            // an empty first piece, which the length check skips.
            for (String word : query.split("[^\\p{L}\\p{N}]+")) {
                if (word.length() > 0) {
                    match.append(match.length() > 0 ? " " : "").append(word).append('*');
                }
            }
        }
        return match.length() > 0 ? match.toString() : null;
    }

    /**
     * Only the plain-table codes map here, so insert and delete on the join, search and
     * search-index URIs throw, as does update on the join and search URIs.
     */
    private static String getTable(Uri uri, int match) {
        switch (match) {
            case NOTIFICATIONS:
                return Tables.NOTIFICATION;
            case USERS:
                return Tables.USER;
            case COMMENTS:
            case COMMENTS_ID:
                return Tables.COMMENT;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    private static String whereWithId(Uri uri, int match, String selection) {
        if (match != COMMENTS_ID) {
            return selection;
        }
        final String idWhere = "_id=" + ContentUris.parseId(uri);
        // For comments/7 with selection "status=?", this gives "_id=7 AND (status=?)"; the
        // parentheses stop an OR in the selection from escaping the id check.
        return TextUtils.isEmpty(selection) ? idWhere : idWhere + " AND (" + selection + ")";
    }

    private static Uri getNotifyUri(int match) {
        switch (match) {
            case USERS:
                return AgentAppContract.User.CONTENT_URI;
            case COMMENTS:
            case COMMENTS_ID:
                return AgentAppContract.CommentStore.CONTENT_URI;
            default:
                return AgentAppContract.NotificationStore.CONTENT_URI;
        }
    }

    private void notifyChange(int match) {
        getContext().getContentResolver().notifyChange(getNotifyUri(match), null);
        if (match == USERS) {
            // the notification list carries the users
            getContext().getContentResolver().notifyChange(AgentAppContract.NotificationStore.CONTENT_URI, null);
        }
    }
}
