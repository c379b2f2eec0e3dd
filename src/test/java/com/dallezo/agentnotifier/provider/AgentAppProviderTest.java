/*
 * Robolectric tests that drive the app's content provider through the application ContentResolver.
 * A notification page is parsed and inserted twice, then read back three ways: as the user-joined
 * list, as a distinct projection and through a search. Comment rows are inserted, replaced in one
 * batch and updated through an item URI, and a comment push is stored. A query through
 * NotifyingAsyncQueryHandler must reach its listener. After each test, the @After method shuts
 * down the local provider instance through a ContentProviderClient.
 */
package com.dallezo.agentnotifier.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dallezo.agentnotifier.Utils.DataParsingUtils;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.NotifyingAsyncQueryHandler;
import com.dallezo.agentnotifier.Screens;
import com.dallezo.agentnotifier.api.response.AgentNotification;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.CommentData;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract.CommentStatus;
import com.dallezo.agentnotifier.provider.AgentAppContract.CommentStore;
import com.dallezo.agentnotifier.provider.AgentAppContract.NotificationStore;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AgentAppProviderTest {

    /**
     * Two notifications in a JSON array written with single quotes, which org.json's tokenizer
     * accepts. Only the first carries a quote_id and a chat_channel, and only the second carries
     * an actual_message.
     */
    private static final String NOTIFICATION_PAGE = "["
            + "{'id':101,'action':'view','notification_category':'trip','notification_sub_category':'quote_viewed',"
            + "'created_at':'2019-05-01T10:00:00.000Z','message':'Asha viewed your quote for Goa',"
            + "'extra_info':{'trip_id':9,'quote_id':7,'user_info':{'user_id':5,'first_name':'Asha','last_name':'Rao',"
            + "'email_id':'asha@example.com','phone_no':'9800000000','pic':'','chat_channel':'chat-5'}}},"
            + "{'id':102,'action':'view','notification_category':'trip','notification_sub_category':'preferences_edited',"
            + "'created_at':'2019-05-02T10:00:00.000Z','message':'Ravi edited the preferences for Kerala',"
            + "'extra_info':{'trip_id':10,'actual_message':'call after 6','user_info':{'user_id':6,'first_name':'Ravi',"
            + "'last_name':'K','email_id':'ravi@example.com','phone_no':'','pic':''}}}]";

    /**
     * Resolver of the Robolectric application; every insert, query and batch below goes through it
     * to the provider registered for AgentAppContract.CONTENT_AUTHORITY.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void shutDownProvider() {
        ContentProviderClient client = resolver.acquireContentProviderClient(AgentAppContract.CONTENT_AUTHORITY);
        // getLocalContentProvider gives the provider object living in this process, so shutdown
        // can be called on it directly; the client is closed after that.
        client.getLocalContentProvider().shutdown();
        client.close();
    }

    @Test
    public void notificationPage_isListedDistinctAndSearchable() throws Exception {
        // The call returns 4 for a page of two notifications, so its count covers more than the
        // notification rows alone.
        assertEquals(4, DataParsingUtils.parseAndInsertNotificationArray(resolver, new JSONArray(NOTIFICATION_PAGE)));
        // a refresh brings the same page again: it replaces the rows
        DataParsingUtils.parseAndInsertNotificationArray(resolver, new JSONArray(NOTIFICATION_PAGE));

        // The list holds two rows even after the page was inserted twice, so the repeat replaced
        // rows instead of adding them. Its first row is 102, the one with the later created_at.
        Cursor list = resolver.query(NotificationStore.CONTENT_NOTIFICATION_USER_URI, null, null, null, null);
        assertEquals(2, list.getCount());
        list.moveToFirst();
        AgentNotification newest = new AgentNotification(list);
        assertEquals(102, newest.notificationId);
        // 102 is the only notification with an actual_message in extra_info, and the test expects
        // that to read back as isNoteAdded.
        assertTrue(newest.isNoteAdded);
        list.close();

        // The distinct flag travels as a query parameter on the plain store URI, with only the
        // action column projected. Both notifications have action "view", so one row comes back.
        Cursor actions = resolver.query(NotificationStore.CONTENT_URI.buildUpon()
                .appendQueryParameter("distinct", "true").build(), new String[]{"action"}, null, null, null);
        assertEquals(1, actions.getCount());
        actions.close();

        // The only text in the page containing these letters is 101's message, where they are in a
        // different case, so the search is expected to match without regard to case.
        Cursor found = resolver.query(NotificationStore.buildSearchUri("goa"), null, null, null, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(101, new AgentNotification(found).notificationId);
        found.close();

        // The sender's user row was stored from the notification's user_info. Descending order on
        // phone, channel and picture puts rows with non-empty values first. The LIMIT 1 rides at
        // the end of the sort-order string.
        Cursor sender = resolver.query(AgentAppContract.User.CONTENT_URI, null, "user_id = ?", new String[]{"5"},
                "phone_no DESC,pubnub_channel_name DESC, pic_url DESC LIMIT 1");
        sender.moveToFirst();
        User user = new User(sender);
        assertEquals("Asha", user.firstName);
        // The page's chat_channel value is expected to come back nested under
        // pubNubInfo.channels.chatChannel.
        assertEquals("chat-5", user.pubNubInfo.channels.chatChannel);
        sender.close();
    }

    @Test
    public void syncedComments_replaceSentPlaceholders_andReadBackAsSent() throws Exception {
        // A local draft with comment_id 0 and status PENDING. Its commentTime of 1 puts it first
        // in the ascending query below.
        ContentValues draft = new ContentValues();
        draft.put("commentable_id", 7);
        draft.put("comment_id", 0);
        draft.put("commentTime", 1L);
        draft.put("status", CommentStatus.PENDING.ordinal());
        Uri draftUri = resolver.insert(CommentStore.CONTENT_URI, draft);
        // This row is given no status. The batch delete below selects status SENT, and the test
        // expects this row to be gone afterwards, so an insert without a status is expected to
        // store SENT.
        ContentValues placeholder = new ContentValues();
        placeholder.put("commentable_id", 7);
        placeholder.put("comment_id", 0);
        resolver.insert(CommentStore.CONTENT_URI, placeholder);

        // as CommentsGetRequestExecutor stores a page of comments
        CommentData data = new Gson().fromJson("{'comments':[{'id':'31','comment':'Hello','commentable_id':7,"
                + "'commentable_type':'Quote','userId':5,'created_at':'2019-05-01T10:00:00.000Z'}]}", CommentData.class);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The batch deletes the sent rows with comment_id 0 for commentable 7 and then inserts one
        // row per fetched comment; applyBatch runs them in list order. The PENDING draft does not
        // match the delete's status filter, so it survives.
        ops.add(ContentProviderOperation.newDelete(CommentStore.CONTENT_URI)
                .withSelection("commentable_id=? and comment_id=? and status=?",
                        new String[]{"7", "0", "" + CommentStatus.SENT.ordinal()}).build());
        for (Comment comment : data.comments) {
            // createdAt is rewritten through DateTimeUtils.parseDate before getContentValues reads
            // it.
            comment.createdAt = DateTimeUtils.parseDate(comment.createdAt);
            ops.add(ContentProviderOperation.newInsert(CommentStore.CONTENT_URI)
                    .withValues(comment.getContentValues(9, comment.getExtraInfo(9, null), true)).build());
        }
        resolver.applyBatch(AgentAppContract.CONTENT_AUTHORITY, ops);

        Cursor c = resolver.query(CommentStore.CONTENT_URI, null, "commentable_id=?", new String[]{"7"}, "commentTime ASC");
        // Two rows remain: the draft, which sorts first with commentTime 1, and the synced
        // comment; the placeholder is gone.
        assertEquals(2, c.getCount());
        c.moveToPosition(1);
        Comment synced = new Comment(c);
        assertEquals("Hello", synced.comment);
        // The fetched JSON has no status or retry field, yet the inserted row reads back as SENT
        // with retryCount 0.
        assertEquals(CommentStatus.SENT, synced.status);
        assertEquals(0, synced.retryCount);
        c.close();

        // the sync marks a posted draft through its item URI
        ContentValues posted = new ContentValues();
        posted.put("status", CommentStatus.SENT.ordinal());
        posted.put("comment_id", 32);
        // The item URI is built from the last path segment of the URI that insert returned for the
        // draft, and exactly one row must change. The pending selection that follows, status
        // PENDING and retry_count under 3, then finds nothing.
        assertEquals(1, resolver.update(CommentStore.buildCommentUri(draftUri.getLastPathSegment()), posted, null, null));
        Cursor pending = resolver.query(CommentStore.CONTENT_URI, null, "status=? and retry_count<?",
                new String[]{String.valueOf(CommentStatus.PENDING.ordinal()), "3"}, null);
        assertEquals(0, pending.getCount());
        pending.close();
    }

    @Test
    public void commentPushFromASenderWithoutPicture_isStored() throws Exception {
        // A comment push whose user_info has no pic key, written as lenient JSON with unquoted
        // names and values. One comment row for commentable 7 is expected.
        DataParsingUtils.parseAndInsertCommentObject(resolver, new JSONObject("{id: 88, extra_info: {trip_id: 9, user_info: {user_id: 5,"
                + " first_name: Asha, last_name: Rao, email_id: 'asha@example.com', phone_no: '9800000000', role: traveller},"
                + " actionable_data: {comment: {comment_id: 61, comment_text: Hello, commentable_id: 7, created_at: '2019-05-01T10:00:00.000Z'}}}}"));
        Cursor c = resolver.query(CommentStore.CONTENT_URI, null, "commentable_id=?", new String[]{"7"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void queryThroughTheNotifyingHandler_reachesItsListener() {
        // The count starts at -1, so a value of 0 can only have been set by the listener.
        AtomicInteger rows = new AtomicInteger(-1);
        // The listener receives the token and cookie given to startQuery along with the cursor,
        // and it closes the cursor itself.
        new NotifyingAsyncQueryHandler(resolver, (token, cookie, cursor) -> {
            rows.set(cursor.getCount());
            cursor.close();
        }).startQuery(1, null, CommentStore.CONTENT_URI, null, null, null, null);
        // No comments are inserted in this test, so the listener is expected to report an empty
        // store; Screens.waitFor polls until it does.
        Screens.waitFor(() -> rows.get() == 0);
    }
}
