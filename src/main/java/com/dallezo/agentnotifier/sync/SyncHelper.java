/*
 * Drives comment syncing for one account. requestManualSync merges the caller's extras with manual
 * and expedited flags, makes the account syncable, cancels any queued or running sync for the
 * authority and then requests a new one. performSync reads those extras back. For a manual fetch
 * it runs a comment fetch for one trip, quote and page. For posting, it loads the pending local
 * comments that are still under the retry limit, groups them by trip and quote, and posts each
 * group. A successful post marks the group's rows SENT with their server IDs, while a failed one
 * raises each row's retry count.
 */
package com.dallezo.agentnotifier.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.dallezo.agentnotifier.AgentApplication;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.api.CommentsGetRequestExecutor;
import com.dallezo.agentnotifier.api.generated.PostCommentsRequest;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.schedulers.Schedulers;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class SyncHelper {

    private static final String TAG = "TTSyncHelper";

    private Context mContext;

    public SyncHelper(Context ctx) {
        this.mContext = ctx;

    }

    /**
     * Requests a manual sync with no extra parameters.
     */
    public static void requestManualSync(Account chosenAccount) {
        requestManualSync(chosenAccount, null);
    }

    public static void requestManualSync(Account chosenAccount, Bundle bundle) {
        if (chosenAccount != null) {
            LogUtils.LOGD(TAG, "Requesting manual sync for account " + chosenAccount.name);
            // Manual and expedited ask the framework to run right away, ignoring backoff and the
            // user's sync settings, and putAll runs afterwards, so any matching keys in the
            // caller's bundle override them.
            Bundle b = new Bundle();
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            if (bundle != null) {
                b.putAll(bundle);
            }

            // Enabling automatic sync and marking the account syncable keeps requestSync below
            // from being ignored for this authority.
            ContentResolver.setSyncAutomatically(chosenAccount, AgentAppContract.CONTENT_AUTHORITY, true);
            ContentResolver.setIsSyncable(chosenAccount, AgentAppContract.CONTENT_AUTHORITY, 1);
            boolean pending = ContentResolver.isSyncPending(chosenAccount, AgentAppContract.CONTENT_AUTHORITY);
            if (pending) {
                LogUtils.LOGD(TAG, "Warning: sync is PENDING. Will cancel.");
            }
            boolean active = ContentResolver.isSyncActive(chosenAccount, AgentAppContract.CONTENT_AUTHORITY);
            if (active) {
                LogUtils.LOGD(TAG, "Warning: sync is ACTIVE. Will cancel.");
            }
            // Any queued or running sync for this authority is cancelled first, so the sync that
            // runs is the one carrying these extras.
            if (pending || active) {
                LogUtils.LOGD(TAG, "Cancelling previously pending/active sync.");
                ContentResolver.cancelSync(chosenAccount, AgentAppContract.CONTENT_AUTHORITY);
            }

            LogUtils.LOGD(TAG, "Requesting sync now.");
            ContentResolver.requestSync(chosenAccount, AgentAppContract.CONTENT_AUTHORITY, b);
        } else {
            LogUtils.LOGD(TAG, "Can't request manual sync -- no chosen account.");
        }
    }

    /**
     * This type is separate from com.dallezo.agentnotifier.api.AuthException, which is the one
     * performSync catches.
     */
    public static class AuthException extends RuntimeException {
    }

    /**
     * Fetches comments for a trip/quote when requested and posts pending local comments.
     *
     * @param syncResult The sync result object to update with statistics.
     * @param account    Account to sync.
     * @param extras     Sync extras selecting what to fetch or post.
     * @return true if the comments fetch ran successfully.
     */
    @SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources"})
    public boolean performSync(SyncResult syncResult, Account account, Bundle extras) {


        // Falls back to the stored user's email when the extras carry none, and it stays null or
        // empty if neither is available, which turns off the posting step below.
        String email = extras.getString(SyncAdapter.EXTRA_SYNC_EMAIL);
        if (TextUtils.isEmpty(email)) {
            User user = PreferenceUtils.getUser(mContext);
            if (user != null)
                email = user.email;
        }

        long lastSyncMarker = PreferenceUtils.getLastSyncAttemptedTime(mContext);

        long currentSyncTime = System.currentTimeMillis();
        boolean success = false;

        final boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        final boolean postComment = extras.getBoolean(SyncAdapter.EXTRA_SYNC_POST_COMMENT, false);
        final boolean getComment = extras.getBoolean(SyncAdapter.EXTRA_SYNC_GET_COMMENT, false);


        LogUtils.LOGD(TAG, "Performing sync for account: " + account);
        // The attempt time is stored before any network work, so it is recorded even when the
        // fetch or post later throws.
        PreferenceUtils.markSyncAttemptedNow(mContext);

        // Fetching needs both the get-comment flag and a manual sync, so periodic syncs never
        // fetch comments.
        if (getComment && manualSync) {

            final int tripId = extras.getInt(SyncAdapter.PARAM_TRIP_ID);
            final int quoteId = extras.getInt(SyncAdapter.PARAM_QUOTE_ID);
            // The page defaults to 1, and a missing trip or quote ID reads as 0 because
            // Bundle.getInt defaults to 0.
            final int page = extras.getInt(SyncAdapter.PARAM_PAGE_COUNT, 1);

            CommentsGetRequestExecutor commentsGetRequestExecutor = new CommentsGetRequestExecutor(mContext, tripId, quoteId, page);
            try {
                // success becomes true only when execute returns, and an api AuthException leaves
                // it false, while other exceptions propagate to SyncAdapter's catch.
                commentsGetRequestExecutor.execute();
                success = true;
            } catch (com.dallezo.agentnotifier.api.AuthException e) {
                e.printStackTrace();
            }
        }

        // Selects rows whose status is the PENDING ordinal and whose retry_count is below
        // Comment.MAX_RETRY_COUNT, oldest commentTime first, and this only runs when an email is
        // available.
        if (postComment && !TextUtils.isEmpty(email)) {
            //Post comments if any pending

            final Cursor cursor = mContext.getContentResolver().query(AgentAppContract.CommentStore.CONTENT_URI,
                    null, "status" + "=? and " +
                            "retry_count" + "<?",
                            new String[]{String.valueOf(AgentAppContract.CommentStatus.PENDING.ordinal()), String.valueOf(Comment.MAX_RETRY_COUNT)},
                    "commentTime" + " ASC");

            if (cursor.getCount() > 0) {

                // Pending comments grouped by (trip id, quote id)
                final Map<Pair<Integer, Integer>, List<Comment>> tripsCommentArray = new LinkedHashMap();

                while (cursor.moveToNext()) {

                   final Comment comment = new Comment(cursor);
                   // The trip ID comes straight from the cursor column, while the quote ID comes
                   // from the parsed comment's commentableId.
                   final int tripId = cursor.getInt(cursor.getColumnIndex("trip_id"));

                    final Pair<Integer, Integer> tripQuotePair = new Pair<Integer, Integer>(tripId, comment.commentableId);

                    List<Comment> tripQuoteComments = tripsCommentArray.get(tripQuotePair);

                    if (tripQuoteComments == null) {
                        // The full cursor count is only an upper bound on the size of any one
                        // group.
                        tripQuoteComments = new ArrayList<Comment>(cursor.getCount());
                        tripsCommentArray.put(tripQuotePair, tripQuoteComments);
                    }

                    // Only the in-memory copy is converted to GMT for sending, and the stored row
                    // keeps its original createdAt.
                    comment.createdAt = DateTimeUtils.formatToGMTTime(comment.createdAt);

                    tripQuoteComments.add(comment);
                }

                final Set<Pair<Integer, Integer>> tripQuotePairSet = tripsCommentArray.keySet();

                for (Pair<Integer, Integer> pair : tripQuotePairSet) {

                    // A try block around each group means an exception while posting one trip and
                    // quote pair does not stop the remaining pairs from being posted.
                    try {
                        // Subscribing and observing on Schedulers.immediate keeps this chain on
                        // the calling sync thread instead of moving it to another scheduler.
                        new PostCommentsRequest(email + "post", pair.first, pair.second,
                    tripsCommentArray.get(pair)).loadDataFromNetwork().subscribeOn(Schedulers.immediate()).observeOn(Schedulers.immediate())
                    .flatMap(new Func1<Comment.List, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Comment.List response) {
                            boolean updated = false;
                            List<Comment> commentsOfQuotes = tripsCommentArray.get(pair);

                            // Server comments are matched to local ones by position, with the i-th
                            // reply giving the ID for the i-th local comment. If 3 local comments
                            // get 2 back, nothing is marked, the rows stay pending and one I/O
                            // exception is counted.
                            if (response != null && commentsOfQuotes.size() == response.size()) {
                                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(commentsOfQuotes.size());

                                for (int i = 0; i < commentsOfQuotes.size(); i++) {
                                    // Each row's status becomes the SENT ordinal and its
                                    // comment_id is set to the server ID, which also removes it
                                    // from the pending query on later syncs.
                                    final ContentProviderOperation operation = ContentProviderOperation.newUpdate(
                                            AgentAppContract.CommentStore.buildCommentUri(Integer.toString(commentsOfQuotes.get(i)._id)))
                                            .withValue("status", AgentAppContract.CommentStatus.SENT.ordinal())
                                            .withValue("comment_id", response.get(i).id).build();

                                    operations.add(operation);
                                }

                                try {
                                    // All the group's updates are applied in one batch, and the
                                    // stats grow by the number of results returned.
                                    final ContentProviderResult[] result = mContext.getContentResolver()
                                            .applyBatch(AgentAppContract.CONTENT_AUTHORITY, operations);

                                    if (syncResult != null && syncResult.stats != null) {
                                        syncResult.stats.numEntries += result.length;
                                        syncResult.stats.numUpdates += result.length;
                                    }

                                    updated = true;

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    // If the batch fails, it is counted as a parse exception and
                                    // the rows keep their PENDING status.
                                    syncResult.stats.numParseExceptions++;
                                } catch (OperationApplicationException e) {
                                    e.printStackTrace();
                                    syncResult.stats.numParseExceptions++;
                                }
                            } else {
                                syncResult.stats.numIoExceptions++;
                            }

                            // The updated flag is emitted but onNext ignores it, so only the stats
                            // and row updates record the outcome.
                            return Observable.just(updated);
                        }
                    }).subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a request error the whole group counts as one I/O exception, and
                            // each of its comments is charged one retry.
                            syncResult.stats.numIoExceptions++;

                            final List<Comment> commentsOfQuotes = tripsCommentArray.get(pair);

                            final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(commentsOfQuotes.size());

                            for (int i = 0; i < commentsOfQuotes.size(); i++) {
                                Comment comment = commentsOfQuotes.get(i);

                                // Once a row's count reaches MAX_RETRY_COUNT, it no longer matches
                                // the pending query and is not posted again.
                                comment.retryCount++;

                                boolean hasAttachments = comment.attachmentList != null && comment.attachmentList.size() > 0;

                                final ContentProviderOperation operation = ContentProviderOperation.newUpdate(
                                        AgentAppContract.CommentStore.buildCommentUri(Integer.toString(comment._id))
                                ).withValue("retry_count", comment.retryCount)
                                        .withValue("attachment_cloud_url",
                                                comment.retryCount == Comment.MAX_RETRY_COUNT ? null : (hasAttachments ? comment.attachmentList.get(0).cloudUrl : null)).build();

                                operations.add(operation);
                            }

                            try {
                                // The application-wide resolver is used here instead of
                                // mContext's.
                                final ContentResolver contentResolver = AgentApplication.getInstance().getContentResolver();
                                contentResolver.applyBatch(AgentAppContract.CONTENT_AUTHORITY, operations);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            } catch (OperationApplicationException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(Boolean isSuccess) {

                        }
                    });
                    } catch (Exception e) {
                        e.printStackTrace();
                        syncResult.stats.numIoExceptions++;
                    }
                }
            }
            // The cursor is closed after every group has been handled, and only on this posting
            // path, since the query runs only here.
            cursor.close();
        }

        // The return value reflects only the fetch step, and the outcome of posting shows up only
        // in syncResult.stats.
        return success;
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    private void increaseIoExceptions(SyncResult syncResult) {
        if (syncResult != null && syncResult.stats != null) {
            ++syncResult.stats.numIoExceptions;
        }
    }

    private void increaseSuccesses(SyncResult syncResult) {
        if (syncResult != null && syncResult.stats != null) {
            ++syncResult.stats.numEntries;
            ++syncResult.stats.numUpdates;
        }
    }
}
