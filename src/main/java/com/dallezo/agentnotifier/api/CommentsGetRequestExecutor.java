/*
 * Pulls one quote's comments posted since its last sync, stores the new ones through the content
 * provider and records the server timestamp as the new sync point. The network observable feeds a
 * flatMap that builds one batch of provider operations, applies it and emits the operation count.
 * The subscriber ignores that count and only prints errors. Both scheduling calls use the
 * immediate scheduler, so no thread switch is added here.
 */
package com.dallezo.agentnotifier.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.api.generated.GetAllCommentsRequest;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.CommentData;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;

public class CommentsGetRequestExecutor {
    private static final String TAG = "CommentsApiRequest";
    private int tripId;
    private int quoteId;
    private Context context;
    private int count;


    public CommentsGetRequestExecutor(Context context, int tripId, int quoteId, int count) {
        this.context = context;
        this.tripId = tripId;
        this.quoteId = quoteId;
        this.count = count;
    }

    @SuppressWarnings("RedundantTypeArguments")
    public void execute() throws AuthException {

        // The since-time is read per quote id from preferences and moves forward only after a
        // successful batch below.
        new GetAllCommentsRequest(tripId, quoteId, PreferenceUtils.getCommentsLastSyncTime
                (context, String.valueOf(quoteId))).loadDataFromNetwork().flatMap(new
                Func1<CommentData, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(CommentData commentData) {
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(commentData.comments.size());
                        // Drop this quote's locally sent comments that have no server id yet
                        ops.add(ContentProviderOperation.newDelete(AgentAppContract.CommentStore.CONTENT_URI)
                                .withSelection("commentable_id=? and comment_id=? and status=?",
                                        new String[]{String.valueOf(quoteId), "0", "" + AgentAppContract.CommentStatus.SENT.ordinal()})
                                .build());
                        // user caches the last looked-up author; the query reruns only when the
                        // author changes or the previous lookup found nothing, so comments by
                        // users 5, 5, 7 cost two queries.
                        User user = null;
                        User loggedInUser = PreferenceUtils.getUser(context);
                        for (Comment comment : commentData.comments) {
                            if (user == null || comment.userId != user.id) {
                                // The sort puts rows with the highest phone, channel and picture
                                // values first, and the LIMIT 1 appended to it keeps a single row.
                                Cursor userCursor = context.getContentResolver().query(AgentAppContract.User.CONTENT_URI, null,
                                        "user_id = ?", new String[]{String.valueOf(comment.userId)},
                                        "phone_no DESC,pubnub_channel_name DESC, pic_url DESC LIMIT 1");
                                user = userCursor.moveToFirst() ? new User(userCursor) : null;
                                userCursor.close();
                            }
                            // The signed-in user's picture comes from preferences, not from the
                            // users table.
                            if (comment.userId == loggedInUser.id) {
                                comment.profilePic = loggedInUser.picFileName;
                            } else {
                                comment.profilePic = user == null ? "" : user.picFileName;
                            }
                            // Existence is checked by server comment id alone, not by quote, so a
                            // comment already stored is skipped.
                            Cursor comentCursor = context.getContentResolver().query(AgentAppContract.CommentStore.CONTENT_URI, new String[]{"_id"},
                                    "comment_id=?",
                                    new String[]{String.valueOf(comment.id)}, null);
                            if (comentCursor.getCount() == 0) {
                                comment.createdAt = DateTimeUtils.parseDate(comment.createdAt);
                                ops.add(ContentProviderOperation.newInsert(AgentAppContract.CommentStore.CONTENT_URI).withValues(comment.getContentValues(tripId, comment.getExtraInfo(tripId, user), true)).build());
                            }
                            comentCursor.close();
                        }

                        try {
                            context.getContentResolver().applyBatch(AgentAppContract.CONTENT_AUTHORITY, ops);
                            // The timestamp is saved only if applyBatch returned normally; on a
                            // provider failure the stack trace is printed, the old sync time stays
                            // and the count is still emitted.
                            PreferenceUtils.saveCommentTimestamp(context, quoteId, DateTimeUtils.parseDate(commentData.timestamp));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                        // The count includes the leading delete: 3 server comments with 1 already
                        // stored give 1 delete plus 2 inserts, so 3.
                        return Observable.just(ops == null ? 0 : ops.size());
                    }
                }).subscribeOn(Schedulers.immediate()).observeOn(Schedulers.immediate()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Network or mapping failures end here and are printed, not rethrown to the caller
                // of execute.
                throwable.printStackTrace();
            }

            @Override
            public void onNext(Integer integer) {
            }
        });
    }
}
