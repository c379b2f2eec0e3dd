/*
 * Opens the chat of one quote from the trip and quote ids in its intent. It adds the comment list
 * fragment, requests a manual sync that fetches the quote's comments, and stores the comments the
 * agent sends. While in front, it marks its quote as the active chat in AgentApplication and
 * clears that mark when it leaves, so isChatActive reflects the visible quote. Sent comments are
 * written through the content provider as pending rows, and a second sync request posts them. The
 * ids read by handleIntent feed the fragment, the sync request and publishComment, and they change
 * only when a new intent arrives.
 */
package com.dallezo.agentnotifier;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.account.GenericAccountService;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.RequestedTrip;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;
import com.dallezo.agentnotifier.sync.SyncAdapter;
import com.dallezo.agentnotifier.sync.SyncHelper;
import com.dallezo.agentnotifier.sync.SyncUtils;
import com.dallezo.agentnotifier.ui.CommentListFragment;

/**
 * The chat of one quote: hosts {@link CommentListFragment}, stores the comments the agent sends and
 * syncs them with the server.
 */
public class CommentsActivity extends BaseActivity {

    private int mTripId;
    private int mQuoteId;
    private boolean mFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Runs before any sync request in this class, all of which target
        // GenericAccountService.GetAccount().
        SyncUtils.CreateSyncAccount(this);
        initToolbar();
        // Must run before the fragment is built, because the fragment takes mTripId and mQuoteId.
        handleIntent(getIntent());
        // On a restore, the fragment manager re-adds the fragment and the fetch is not repeated.
        if (savedInstanceState == null) {
            User user = getIntent().getParcelableExtra("arg_user");
            RequestedTrip requestedTrip = getIntent().getParcelableExtra("trip_data");
            addFragment(CommentListFragment.getInstance(mTripId, mQuoteId, user, requestedTrip),
                    R.id.fragment_container, CommentListFragment.TAG);
            User appUser = getLoggedInUser();
            // The email is null when no user is signed in.
            performSync(appUser == null ? null : appUser.email, mQuoteId, mTripId);
        }
    }

    private void handleIntent(Intent intent) {
        mTripId = intent.getIntExtra("trip_id", 0);
        mQuoteId = intent.getIntExtra("quote_id", 0);
        // Missing ids default to 0, and isChatActive never treats 0 as an open chat.
        mFromNotification = intent.getBooleanExtra("from_notif", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, including the fragment's, see the new extras.
        setIntent(intent);
        // The old quote's mark is cleared using its id before handleIntent overwrites mQuoteId.
        // Then the new quote is marked.
        AgentApplication.getInstance().clearChatActive(mQuoteId);
        handleIntent(intent);
        AgentApplication.getInstance().setChatActive(mQuoteId);
        CommentListFragment fragment = (CommentListFragment) getSupportFragmentManager()
                .findFragmentByTag(CommentListFragment.TAG);
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, because onPause clears it.
        AgentApplication.getInstance().setChatActive(mQuoteId);
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PageView", "name", "CommentScreen");
    }

    @Override
    protected void onPause() {
        // clearChatActive clears the mark only if it still holds this quote, so another chat that
        // has since set its own mark keeps it.
        AgentApplication.getInstance().clearChatActive(mQuoteId);
        super.onPause();
    }

    private void initToolbar() {
        final Toolbar actionbarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(actionbarToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionbarToolbar.setNavigationIcon(R.drawable.ic_up);
        actionbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // opened from a notification there is no screen to go back to
                if (mFromNotification) {
                    Intent intent = new Intent(CommentsActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Shows the traveller's name and the trip id, with the quote number when the trip has several quotes.
     */
    public void setToolbarOptions(User user, String tripId, int quoteIndex) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(UtilFunctions.getUserName(user));

        TextView subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // Example: tripId "345" with quoteIndex 2 gives "Trip Id-345, Quote 2", and quoteIndex 0
        // gives "Trip Id-345".
        String trip = quoteIndex > 0 ? String.format("Trip Id-%s, Quote %d", tripId, quoteIndex)
                : String.format("Trip Id-%s", tripId);
        Spannable str = new SpannableStringBuilder(trip);
        str.setSpan(new UnderlineSpan(), 0, trip.length(), 0);
        subtitle.setText(str);
    }

    /**
     * Fetches the comments of the quote from the server.
     */
    public void performSync(String email, int quoteId, int tripId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SyncAdapter.EXTRA_SYNC_GET_COMMENT, true);
        bundle.putString(SyncAdapter.EXTRA_SYNC_EMAIL, email);
        bundle.putInt(SyncAdapter.PARAM_TRIP_ID, tripId);
        bundle.putInt(SyncAdapter.PARAM_QUOTE_ID, quoteId);
        SyncHelper.requestManualSync(GenericAccountService.GetAccount(), bundle);
    }

    /**
     * Stores the comment as pending (a new one, or one whose attachment is uploaded) and asks the sync to post it.
     */
    public void publishComment(Comment comment) {
        comment.status = AgentAppContract.CommentStatus.PENDING;
        comment.retryCount = 0;
        ContentValues values;
        // A positive _id means the row is already stored, so only the status and retry count
        // change. Otherwise the full row is built, including whether the chat of the comment's
        // quote is open.
        if (comment._id > 0) {
            values = new ContentValues();
        } else {
            values = comment.getContentValues(mTripId, comment.getExtraInfo(mTripId, getLoggedInUser()),
                    AgentApplication.getInstance().isChatActive(comment.commentableId));
        }
        // The status is stored as its enum ordinal, so reordering the CommentStatus constants
        // changes what stored rows mean.
        values.put("status", comment.status.ordinal());
        values.put("retry_count", comment.retryCount);
        if (comment._id > 0) {
            getContentResolver().update(AgentAppContract.CommentStore.buildCommentUri(String.valueOf(comment._id)),
                    values, null, null);
        } else {
            getContentResolver().insert(AgentAppContract.CommentStore.CONTENT_URI, values);
        }

        Bundle bundle = new Bundle();
        // Posting is left to the sync, which is requested only after the row has been written.
        bundle.putBoolean(SyncAdapter.EXTRA_SYNC_POST_COMMENT, true);
        bundle.putString(SyncAdapter.EXTRA_SYNC_EMAIL, comment.email);
        SyncHelper.requestManualSync(GenericAccountService.GetAccount(), bundle);
    }
}
