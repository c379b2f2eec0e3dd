/*
 * Turns notification and comment JSON from the server into content provider inserts, applying them
 * in one batch per call under the app's content authority. Each notification produces a row in the
 * notification store plus a row in the user table keyed by the same notification_id. A comment
 * produces a user row plus a comment store row. After any batch that returns results, an empty
 * update is sent to the search index URI. Each method returns the number of operation results, not
 * the number of notifications.
 */
package com.dallezo.agentnotifier.Utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.provider.AgentAppContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

@Instrumented
public class DataParsingUtils {

    private static final String TAG = "DataParsingUtils";

    /**
     * Builds two inserts per array element and applies them together; for three well-formed
     * elements the batch holds six operations and six is returned. A JSONException inside one
     * element is caught and printed, and the loop continues with the next element. Operations
     * already added for that element stay in the batch, so an element without user_info still
     * inserts its notification row. Exceptions from applyBatch propagate to the caller.
     */
    public static int parseAndInsertNotificationArray(ContentResolver contentResolver, JSONArray data) throws JSONException, RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject item = (JSONObject) data.get(i);

                // Required fields are read with getX and throw into the catch. to_loc and the
                // user's pic and chat channel use optString, which gives an empty string when the
                // key is absent.
                int id = item.getInt("id");
                ContentProviderOperation.Builder notificationOp = ContentProviderOperation
                        .newInsert(AgentAppContract.NotificationStore.CONTENT_URI)
                        .withValue("notification_id", id)
                        .withValue("action",
                                item.getString("action"))
                        .withValue("categories",
                                item.getString("notification_category"))
                        .withValue("sub_category",
                                item.getString("notification_sub_category"))
                        .withValue("last_viewed_at",
                                DateTimeUtils.getTimeInMillis(DateTimeUtils.parseDate(item.getString("created_at"))))
                        .withValue("to_loc",
                                item.optString("to_loc"))
                        .withValue("message",
                                item.getString("message"));
                // getJSONObject throws when extra_info is missing or is not an object. Reaching
                // the next step therefore means extra_info is an object, and it is stored as its
                // JSON text.
                JSONObject extra_info = item.getJSONObject("extra_info");

                notificationOp.withValue("extra_info",
                        extra_info == null ? "" :
                                extra_info instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) extra_info) : (extra_info).toString()
                );
                batch.add(notificationOp.build());

                JSONObject userObj = extra_info.getJSONObject("user_info");
                ContentProviderOperation.Builder userOp = ContentProviderOperation
                        .newInsert(AgentAppContract.User.CONTENT_URI)
                        .withValue("notification_id", id)
                        .withValue("email", userObj.getString("email_id"))
                        .withValue("first_name", userObj.getString("first_name"))
                        .withValue("last_name", userObj.getString("last_name"))
                        .withValue("user_id", userObj.getString("user_id"))
                        .withValue("phone_no", userObj.getString("phone_no"))
                        .withValue("pic_url", userObj.optString("pic"))
                        .withValue("pubnub_channel_name", userObj.optString("chat_channel"));
                batch.add(userOp.build());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final ContentProviderResult[] results = contentResolver
                .applyBatch(AgentAppContract.CONTENT_AUTHORITY, batch);
        Log.v(TAG, results.length + " records inserted into db");

        // An empty input array gives an empty batch and zero results, so there is no index
        // refresh.
        if (results.length > 0) {
            contentResolver.update(AgentAppContract.SearchIndex.CONTENT_URI,
                    new ContentValues(), null, null);
        }

        return results.length;
    }

    /**
     * Handles a single notification whose payload is held in the "data" field as a JSON string,
     * which is parsed again. sub_category comes from the nsc key of the parsed data and the
     * message from nm on the outer object. categories and action are stored as empty strings, and
     * notificationId comes from the caller. Nothing is caught here, so a missing required field
     * throws before the batch is applied and nothing is inserted.
     */
    public static int parseAndInsertNotificationObject(ContentResolver contentResolver, long notificationId, JSONObject item) throws JSONException, RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> inserts = Lists.newArrayList();

        JSONObject data = JSONObjectInstrumentation.init(item.getString("data"));
        // created_at is optional here; when it is missing, optString passes an empty string to the
        // GMT parser.
        long createdAt = DateTimeUtils.parseGMTFormatString(data.optString("created_at"), true);
        ContentProviderOperation.Builder insertOperation = ContentProviderOperation
                .newInsert(AgentAppContract.NotificationStore.CONTENT_URI)
                .withValue("notification_id", notificationId)
                .withValue("sub_category", data.optString("nsc", ""))
                .withValue("categories", "")
                .withValue("action", "")
                .withValue("last_viewed_at", createdAt)
                .withValue("to_loc", item.optString("to_loc"))
                .withValue("message",
                        item.optString("nm"));

        JSONObject extra_info = data.getJSONObject("extra_info");
        insertOperation.withValue("extra_info",
                extra_info == null ? "" :
                        extra_info instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) extra_info) : (extra_info).toString()
        );
        inserts.add(insertOperation.build());

        JSONObject userObj = extra_info.getJSONObject("user_info");
        // The builder variable is reused for the user row; the notification insert has already
        // been built and added.
        insertOperation = ContentProviderOperation
                .newInsert(AgentAppContract.User.CONTENT_URI)
                .withValue("notification_id", notificationId)
                .withValue("email", userObj.getString("email_id"))
                .withValue("first_name", userObj.getString("first_name"))
                .withValue("last_name", userObj.getString("last_name"))
                .withValue("user_id", userObj.getString("user_id"))
                .withValue("phone_no", userObj.getString("phone_no"))
                .withValue("pic_url", userObj.optString("pic"))
                .withValue("pubnub_channel_name", userObj.optString("chat_channel"));
        inserts.add(insertOperation.build());

        final ContentProviderResult[] results = contentResolver
                .applyBatch(AgentAppContract.CONTENT_AUTHORITY, inserts);
        Log.v(TAG, results.length + " records inserted into db");

        if (results.length > 0) {
            contentResolver.update(AgentAppContract.SearchIndex.CONTENT_URI,
                    new ContentValues(), null, null);
        }

        return results.length;
    }

    /**
     * Stores one comment notification. The author goes to the user table and the comment to the
     * comment store in a single batch, so a full success returns 2. extra_info, its user_info and
     * actionable_data, and actionable_data's comment must all exist, or a JSONException is thrown
     * before anything is applied.
     */
    public static int parseAndInsertCommentObject(ContentResolver contentResolver, JSONObject item) throws JSONException, RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> inserts = Lists.newArrayList();

        int notificationId = item.getInt("id");

        JSONObject extra_info = item.getJSONObject("extra_info");
        JSONObject userObj = extra_info.getJSONObject("user_info");
        JSONObject actionable_data = extra_info.getJSONObject("actionable_data");
        JSONObject commentObj = actionable_data.getJSONObject("comment");

        ContentProviderOperation.Builder insertOperation = ContentProviderOperation
                .newInsert(AgentAppContract.User.CONTENT_URI)
                .withValue("notification_id", notificationId)
                .withValue("email", userObj.getString("email_id"))
                .withValue("first_name", userObj.getString("first_name"))
                .withValue("last_name", userObj.getString("last_name"))
                .withValue("user_id", userObj.getString("user_id"))
                .withValue("phone_no", userObj.getString("phone_no"))
                .withValue("pic_url", userObj.optString("pic"))
                .withValue("pubnub_channel_name", userObj.optString("chat_channel"));
        inserts.add(insertOperation.build());

        Gson gson = new Gson();
        // Gson fills the Comment from the comment object's JSON. The fields below are then
        // overwritten from the comment text and the author's user_info.
        Comment comment = GsonInstrumentation.fromJson(gson,
                commentObj instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) commentObj) : commentObj.toString(),
                Comment.class);//commentObj.toString() will give Json String
        comment.comment = commentObj.optString("comment_text", "");
        comment.email = userObj.getString("email_id");
        // user_id is read with getInt here, although the user row stores it with getString.
        // org.json converts a numeric string such as "17" to 17 and throws on a non-numeric value.
        // userId and user_Id receive the same value.
        comment.userId = userObj.getInt("user_id");
        comment.user_Id = userObj.getInt("user_id");
        // Comments that arrive from the server are marked SENT.
        comment.status = AgentAppContract.CommentStatus.SENT;
        comment.profilePic = userObj.optString("pic");
        comment.userName = UtilFunctions.getUserName(userObj.optString("first_name"), userObj.optString("last_name"), userObj.getString("email_id"));
        comment.role = userObj.getString("role");

        // The comment row is tied to extra_info's trip_id, which is -1 when absent, and it also
        // carries the full extra_info JSON text.
        insertOperation = ContentProviderOperation
                .newInsert(AgentAppContract.CommentStore.CONTENT_URI)
                .withValues(comment.getContentValues(
                        extra_info.optInt("trip_id", -1),
                        extra_info instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) extra_info) : extra_info.toString(), true));
        inserts.add(insertOperation.build());

        final ContentProviderResult[] results = contentResolver
                .applyBatch(AgentAppContract.CONTENT_AUTHORITY, inserts);
        Log.v(TAG, results.length + " records inserted into db");

        if (results.length > 0) {
            contentResolver.update(AgentAppContract.SearchIndex.CONTENT_URI,
                    new ContentValues(), null, null);
        }

        return results.length;
    }
}
