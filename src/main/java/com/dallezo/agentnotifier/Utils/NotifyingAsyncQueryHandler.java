package com.dallezo.agentnotifier.Utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Slightly more abstract {@link AsyncQueryHandler} that helps keep a listener, which is also told when
 * an update completes (with a null cursor).
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
    /**
     * Null after clearQueryListener. Callbacks then do nothing except close cursors.
     */
    private AsyncQueryListener mListener;

    /**
     * Interface to listen for completed query and update operations.
     */
    public interface AsyncQueryListener {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public NotifyingAsyncQueryHandler(ContentResolver resolver, AsyncQueryListener listener) {
        super(resolver);
        mListener = listener;
    }

    /**
     * Clear any {@link AsyncQueryListener} set through the constructor.
     */
    public void clearQueryListener() {
        mListener = null;
    }

    public void startUpdate(Uri uri, ContentValues values) {
        // Token -1, no cookie and no selection: every row the URI matches is updated.
        startUpdate(-1, null, uri, values, null, null);
    }

    public void startUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        startUpdate(-1, null, uri, values, selection, selectionArgs);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Read once, so the null check and the call use the same listener.
        final AsyncQueryListener listener = mListener;
        if (listener != null) {
            listener.onQueryComplete(token, cookie, cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        final AsyncQueryListener listener = mListener;
        if (listener != null) {
            listener.onQueryComplete(token, cookie, null);
        }
    }
}
