/*
 * Lists the notifications behind a content URI in a RecyclerView, filled by a cursor loader. The
 * URI and empty-state text come from the arguments in onCreate. Later, reloadFromArguments or
 * requestQueryUpdate (which builds a search URI) replaces them and restarts the loader. Each
 * finished load copies the cursor rows into the list shared with the adapter. Pull-to-refresh is
 * handed to HomeActivity, and onRefreshComplete stops the spinner.
 */
package com.dallezo.agentnotifier.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.agentnotifier.HomeActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.adapter.NotificationAdapter;
import com.dallezo.agentnotifier.api.response.AgentNotification;
import com.dallezo.agentnotifier.provider.AgentAppContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification cards of the uri given in the argument "_uri" (the feed of Home, or a search).
 */
public class NotificationListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The same id is used for initLoader and restartLoader, so a restart replaces the running
     * query instead of adding a second loader.
     */
    private static final int ID_NOTIFICATIONS_LOADER = 2121;

    private Uri mUri;
    private String mEmptyMessage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyView;
    private NotificationAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place, never
     * reassigned.
     */
    private final List<AgentNotification> mNotifications = new ArrayList<>();

    public static NotificationListFragment getInstance(Bundle args) {
        NotificationListFragment fragment = new NotificationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // only Home fetches notifications from the server
        mSwipeRefreshLayout.setEnabled(getActivity() instanceof HomeActivity);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mAdapter = new NotificationAdapter(getActivity(), mNotifications);
        // The host activity must implement OnNotificationActionListener or this cast throws
        // ClassCastException.
        mAdapter.setNotificationActionListener((NotificationAdapter.OnNotificationActionListener) getActivity());
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(ID_NOTIFICATIONS_LOADER, null, this);
    }

    private void readArguments(Bundle args) {
        mUri = args.getParcelable("_uri");
        // The current message is the default, so a bundle without "empty_message" keeps it; a
        // bundle without "_uri" leaves mUri null.
        mEmptyMessage = args.getString("empty_message", mEmptyMessage);
    }

    public void reloadFromArguments(Bundle args) {
        readArguments(args);
        restartLoader();
    }

    public void requestQueryUpdate(String query) {
        mUri = AgentAppContract.NotificationStore.buildSearchUri(query);
        restartLoader();
    }

    private void restartLoader() {
        // mAdapter is set in onCreateView; before that only mUri changes, and the initLoader call
        // in onActivityCreated queries it later.
        if (mAdapter != null) {
            getLoaderManager().restartLoader(ID_NOTIFICATIONS_LOADER, null, this);
        }
    }

    @Override
    public void onRefresh() {
        ((HomeActivity) getActivity()).onRefresh();
    }

    public void onRefreshComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), mUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mNotifications.clear();
        // Rewinds first, because a loader can deliver the same cursor again after it was already
        // read to the end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            mNotifications.add(new AgentNotification(cursor));
        }
        mAdapter.notifyDataSetChanged();
        // The message is set on each load so a changed one shows; the view is visible only for an
        // empty list.
        mEmptyView.setText(mEmptyMessage);
        mEmptyView.setVisibility(mNotifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor is going away, so the list is emptied and the adapter redrawn.
        mNotifications.clear();
        mAdapter.notifyDataSetChanged();
    }
}
