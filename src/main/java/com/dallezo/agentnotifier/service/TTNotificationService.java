/*
 * Queues notification work on a JobIntentService and builds and posts a notification for each
 * queued item in the background. The two static entry points, showNotification and
 * showCommentNotification, each pack their payload under the same extra key with a different
 * action and enqueue it. onHandleWork dispatches on that action. A JSON push payload goes straight
 * into a NativePushParser. A Comment first becomes a CommentsActivity intent and a "Reply" action,
 * and then goes into a NativePushParser. Either way the parser supplies the tag, notification and
 * channel that NotificationUtils.notify posts.
 */
package com.dallezo.agentnotifier.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.agentnotifier.CommentsActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.NotificationSubCat;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.push.NativePushParser;
import com.dallezo.agentnotifier.push.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A {@link JobIntentService} that builds and shows push and comment notifications.
 */
@Instrumented
public class TTNotificationService extends JobIntentService {

    /**
     * JobIntentService requires every enqueue for this service class to use this same job ID.
     */
    private static final int JOB_ID = 201;

    /**
     * Both actions share this key, but the payload type differs: a JSON string for plain pushes
     * and a Parcelable Comment for comment notifications.
     */
    private static final String EXTRA_DATA = "notification_data";
    private static final String ACTION_SHOW_NOTIFICATION = "com.dallezo.traveller.service.show_notification";
    private static final String ACTION_SHOW_COMMENT_NOTIFICATION = "com.dallezo.traveller.service.show_comment_notification";

    /**
     * Package-private funnel that both public show methods call, so the job ID is fixed in one
     * place.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TTNotificationService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored without error.
            if (ACTION_SHOW_NOTIFICATION.equals(action)) {
                final String inputData = intent.getStringExtra(EXTRA_DATA);

                // Any failure while parsing or building is printed and swallowed, so one bad
                // payload drops only its own notification.
                try {
                    final Context mContext = getApplicationContext();
                    // A malformed payload string throws here, which the catch below absorbs.
                    JSONObject jsonObject = JSONObjectInstrumentation.init(inputData);
                    NativePushParser nativePushParser = new NativePushParser(mContext, jsonObject, true);
                    // The tag, built notification, channel name and channel ID all come from the
                    // parser, so the parser decides how repeated pushes replace one another.
                    NotificationUtils.notify(getApplicationContext(), nativePushParser.getNotificationTag(), nativePushParser.buildNotification(), nativePushParser.getChannelName(),
                            nativePushParser.getChannelId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (ACTION_SHOW_COMMENT_NOTIFICATION.equals(action)) {

                // Read back as a Parcelable, matching what showCommentNotification stored under
                // the same key.
                final Comment comment = intent.getParcelableExtra(EXTRA_DATA);

                try {
                    final Context mContext = getApplicationContext();

                    Intent commentIntent = new Intent(mContext, CommentsActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing CommentsActivity is reused and
                    // any activities above it are cleared, instead of a second copy being stacked.
                    commentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    commentIntent.putExtra("trip_id", comment.tripId);
                    commentIntent.putExtra("quote_id", comment.commentableId);

                    // Builds a User from the comment author's email, id and profile picture and
                    // passes it to the activity as "arg_user".
                    final User user = new User();
                    user.email = comment.email;
                    user.id = comment.userId;
                    user.picFileName = comment.profilePic;

                    commentIntent.putExtra("arg_user", user);
                    commentIntent.putExtra("from_notif", true);

                    // The request code comes from the COMMENT_ADDED tag for this quote, so
                    // different quotes get separate pending intents, and FLAG_UPDATE_CURRENT
                    // refreshes the extras when the same quote notifies again.
                    PendingIntent notificationReplyPendingIntent = PendingIntent.getActivity(getApplicationContext(), NotificationSubCat.COMMENT_ADDED.getTag(comment.commentableId).hashCode(), commentIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action commentReplyAction = new NotificationCompat.Action(R.drawable.ic_reply, "Reply", notificationReplyPendingIntent);

                    // The list holds just the one reply action and is sized 1 to match.
                    List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>(1);
                    actions.add(commentReplyAction);

                    // This constructor takes the fields directly rather than JSON, and it receives
                    // both commentIntent and the reply action list.
                    NativePushParser nativePushParser = new NativePushParser(getApplicationContext(), comment.commentableId,
                            NotificationSubCat.COMMENT_ADDED.getDisplayTitle(), comment.comment, NotificationSubCat.COMMENT_ADDED, commentIntent, actions);

                    NotificationUtils.notify(getApplicationContext(), nativePushParser.getNotificationTag(), nativePushParser.buildNotification(), nativePushParser.getChannelName(),
                            nativePushParser.getChannelId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues a notification built from the given JSON push payload.
     */
    public static void showNotification(Context context, String data) {
        Intent intent = new Intent(context, TTNotificationService.class);
        // The action string selects which branch of onHandleWork handles this intent.
        intent.setAction(ACTION_SHOW_NOTIFICATION);
        intent.putExtra(EXTRA_DATA, data);
        TTNotificationService.enqueueWork(context, intent);
    }

    /**
     * Queues a notification for the given comment, with a reply action.
     */
    public static void showCommentNotification(Context context, Comment comment) {
        Intent intent = new Intent(context, TTNotificationService.class);
        intent.setAction(ACTION_SHOW_COMMENT_NOTIFICATION);
        // The Comment is stored as a Parcelable extra, which onHandleWork reads back with
        // getParcelableExtra.
        intent.putExtra(EXTRA_DATA, comment);
        TTNotificationService.enqueueWork(context, intent);
    }
}
