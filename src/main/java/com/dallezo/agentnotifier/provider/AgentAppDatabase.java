/*
 * Creates the four tables the provider reads. notification and user are each keyed by
 * notification_id, comment holds the chat messages, and an FTS4 table serves as the search index.
 * The provider joins notification with user through Tables.NOTIFICATION_JOIN_USER and fills the
 * FTS table from that join. Any version change drops every table and recreates it, so no data
 * survives an upgrade.
 */
package com.dallezo.agentnotifier.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper of {@link AgentAppProvider}.
 */
public class AgentAppDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "agentapp.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * all local data.
     */
    private static final int DATABASE_VERSION = 1;

    interface Tables {
        String NOTIFICATION = "notification";
        String USER = "user";
        String COMMENT = "comment";
        String NOTIFICATION_SEARCH = "notification_search";

        /** Each notification with the user it came from. */
        String NOTIFICATION_JOIN_USER = "notification LEFT OUTER JOIN user ON notification.notification_id=user.notification_id";
    }

    public AgentAppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // a notification comes again on every refresh: the newest copy replaces the old one
        db.execSQL("CREATE TABLE " + Tables.NOTIFICATION + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "notification_id INTEGER NOT NULL,"
                + "action TEXT,"
                + "categories TEXT,"
                + "sub_category TEXT,"
                + "last_viewed_at INTEGER,"
                + "to_loc TEXT,"
                + "message TEXT,"
                + "extra_info TEXT,"
                + "UNIQUE (notification_id) ON CONFLICT REPLACE)");

        // Holds at most one user per notification: a second row with the same notification_id
        // replaces the first, and SQLite's REPLACE deletes the old row and inserts a new one with
        // a fresh _id.
        db.execSQL("CREATE TABLE " + Tables.USER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "notification_id INTEGER NOT NULL,"
                + "user_id INTEGER,"
                + "email TEXT,"
                + "first_name TEXT,"
                + "last_name TEXT,"
                + "phone_no TEXT,"
                + "pic_url TEXT,"
                + "pubnub_channel_name TEXT,"
                + "UNIQUE (notification_id) ON CONFLICT REPLACE)");

        // status defaults to SENT, so a row inserted without it counts as already on the server.
        // The column stores the enum ordinal, so reordering CommentStatus changes the meaning of
        // stored rows.
        db.execSQL("CREATE TABLE " + Tables.COMMENT + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "comment_id INTEGER DEFAULT 0,"
                + "commentText TEXT,"
                + "commentable_id INTEGER,"
                + "commentable_type TEXT,"
                + "commentTime INTEGER,"
                + "title TEXT,"
                + "user_id INTEGER,"
                + "email TEXT,"
                + "trip_id INTEGER,"
                + "role TEXT,"
                + "pic_url TEXT,"
                + "extra_info TEXT,"
                + "attachment_id INTEGER,"
                + "attachment_mimetype TEXT,"
                + "attachment_name TEXT,"
                + "attachment_local_url TEXT,"
                + "attachment_cloud_url TEXT,"
                + "status INTEGER NOT NULL DEFAULT " + AgentAppContract.CommentStatus.SENT.ordinal() + ","
                + "retry_count INTEGER NOT NULL DEFAULT 0)");

        // docid = notification_id; body = the words a notification can be found by
        db.execSQL("CREATE VIRTUAL TABLE " + Tables.NOTIFICATION_SEARCH + " USING fts4(body)");
    }

    /**
     * Every table is dropped before onCreate runs again, including comments still PENDING or
     * WAITING.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATION);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COMMENT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATION_SEARCH);
        onCreate(db);
    }
}
