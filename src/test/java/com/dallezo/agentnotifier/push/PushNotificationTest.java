/*
 * Robolectric tests that hand FCM data maps to FCMMessageListenerService and then run, by hand,
 * the TTNotificationService work it starts. They check the posted notifications through
 * ShadowNotificationManager and the rows stored in the provider. Each map has the message text
 * under "nm" and a JSON payload under "data". The tests find each notification by a tag made of
 * the payload's "nsc" value followed by the quote id when extra_info has one, with notification id
 * 0. @Before saves a signed-in agent and fetches the notification shadow, and @After shuts the
 * provider down. The last test checks that a new FCM token reaches CleverTap.
 */
package com.dallezo.agentnotifier.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dallezo.agentnotifier.HomeActivity;
import com.dallezo.agentnotifier.QuoteViewActivity;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.api.response.AgentNotification;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;
import com.dallezo.agentnotifier.service.TTNotificationService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import com.clevertap.android.sdk.CleverTapAPI;

/**
 * FCM data messages handed to {@link FCMMessageListenerService}, run through {@link TTNotificationService}.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Sender fragment spliced into extra_info of the quote and comment pushes.
     * callAction_dialsTheSender expects its phone_no in the tel: URI.
     */
    private static final String SENDER = "'user_info':{'user_id':5,'first_name':'Asha','last_name':'Rao',"
            + "'email_id':'asha@example.com','phone_no':'9800000000','pic':'','chat_channel':'chat-5',"
            + "'role':'traveller','is_phone_released':true}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        // A push whose "receiver" Email differs from this saved email is expected to post nothing
        // (see pushForAnotherReceiver_postsNothing).
        User agent = new User();
        agent.email = "agent@example.com";
        PreferenceUtils.saveUser(app, agent);
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    @After
    public void shutDownProvider() {
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(AgentAppContract.CONTENT_AUTHORITY);
        client.getLocalContentProvider().shutdown();
        client.close();
    }

    private static Map<String, String> push(String message, String data) {
        Map<String, String> push = new HashMap<>();
        push.put("nm", message);
        // Payloads are written with single quotes and turned into standard JSON here. Every single
        // quote is replaced, so text spliced into a payload must not contain an apostrophe.
        push.put("data", data.replace('\'', '"'));
        return push;
    }

    private static Map<String, String> quoteViewed() {
        return quoteViewed(7);
    }

    private static Map<String, String> quoteViewed(int quoteId) {
        return push("Asha viewed your quote", "{'id':501,'nsc':'quote_viewed','created_at':'2019-05-01T10:00:00.000',"
                + "'extra_info':{'trip_id':9,'quote_id':" + quoteId + "," + SENDER + "}}");
    }

    /**
     * The comment id equals the push id. The text goes both into "nm" and into comment_text, so it
     * is subject to the quote rule in push().
     */
    private static Map<String, String> commentAdded(int id, String text) {
        return push(text, "{'id':" + id + ",'nsc':'comment_added','created_at':'2019-05-01T10:00:00.000',"
                + "'extra_info':{'trip_id':9,'quote_id':7," + SENDER + ",'actionable_data':{'comment':{'comment_id':" + id
                + ",'comment_text':'" + text + "','commentable_id':7,'created_at':'2019-05-01T10:00:00.000Z','title':'#chat'}}}}");
    }

    /** Delivers the message as FCM does and runs the notification work it queues, if any. */
    private void deliver(Map<String, String> data) throws InterruptedException {
        // The FCM service is created, given the message and destroyed. Any work it queues shows up
        // as a started-service Intent on the application shadow.
        ServiceController<FCMMessageListenerService> fcm = Robolectric.buildService(FCMMessageListenerService.class).create();
        fcm.get().onMessageReceived(new RemoteMessage(data));
        fcm.destroy();
        Intent work = shadowOf(app).getNextStartedService();
        // Some pushes queue no work at all, and then there is nothing further to run.
        if (work == null) {
            return;
        }
        // startCommand is called with flags 0 and startId 1.
        ServiceController<TTNotificationService> service = Robolectric.buildService(TTNotificationService.class, work)
                .create().startCommand(0, 1);
        // Allows up to 200 rounds of 25 ms, about 5 s, for the service to stop itself. Each round
        // idles the main looper so that work posted back to the main thread can run.
        for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the notification work did not finish", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void quoteViewed_opensTheQuoteAndIsListedAtHome() throws Exception {
        deliver(quoteViewed());

        // Tag "quote_viewed7" comes from the sub-category and quote id 7.
        Notification n = notifications.getNotification("quote_viewed7", 0);
        assertEquals("Quote Viewed", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Asha viewed your quote", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound flag is unset here, so the default sound is expected;
        // soundMuted_notificationHasNoSound checks the opposite.
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        // The tap opens a stack of intents. Index 1 is QuoteViewActivity, carrying trip and quote
        // ids taken from extra_info.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(QuoteViewActivity.class.getName(), tap[1].getComponent().getClassName());
        assertEquals(9, tap[1].getIntExtra("trip_id", 0));
        assertEquals(7, tap[1].getIntExtra("quote_id", 0));
        // Both actions are expected when user_info is present: Call Now first, then Chat.
        assertEquals("Call Now", n.actions[0].title);
        assertEquals("Chat", n.actions[1].title);

        // The push is also stored. It is listed through the user-joined URI with its message taken
        // from "nm".
        Cursor list = app.getContentResolver().query(AgentAppContract.NotificationStore.CONTENT_NOTIFICATION_USER_URI, null, null, null, null);
        assertEquals(1, list.getCount());
        list.moveToFirst();
        AgentNotification listed = new AgentNotification(list);
        list.close();
        assertEquals(501, listed.notificationId);
        assertEquals("Asha viewed your quote", listed.getMessage());
    }

    @Test
    public void twoQuotePushes_eachTapOpensItsOwnQuote() throws Exception {
        deliver(quoteViewed(8801));
        deliver(quoteViewed(8802));

        // Quote ids 8801 and 8802 give separate tags. After the second push, the first
        // notification's tap must still carry 8801.
        Intent[] tap = shadowOf(notifications.getNotification("quote_viewed8801", 0).contentIntent).getSavedIntents();
        assertEquals(8801, tap[1].getIntExtra("quote_id", 0));
    }

    @Test
    public void twoComments_stackIntoOneNotificationAndAreStored() throws Exception {
        deliver(commentAdded(601, "Is breakfast included?"));
        deliver(commentAdded(602, "And the airport pickup?"));

        // Both comments are on commentable 7 and share the tag comment_added7, so they stack into
        // one notification. Its title counts the messages and its lines appear in arrival order.
        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification("comment_added7", 0);
        assertEquals("2 new messages", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertArrayEquals(new String[]{"Is breakfast included?", "And the airport pickup?"},
                new String[]{lines[0].toString(), lines[1].toString()});

        Cursor comments = app.getContentResolver().query(AgentAppContract.CommentStore.CONTENT_URI, null,
                "commentable_id=?", new String[]{"7"}, "commentTime ASC");
        // Each comment push also stores a comment row, so commentable 7 has two.
        assertEquals(2, comments.getCount());
        comments.close();
    }

    @Test
    public void pushWithoutExtraInfo_opensHome() throws Exception {
        // Without extra_info the tag is just the sub-category, and the tap holds a single intent
        // for HomeActivity.
        deliver(push("Your tasks for today are ready", "{'id':503,'nsc':'scheduled_task','created_at':'2019-05-01T10:00:00.000'}"));

        Notification n = notifications.getNotification("scheduled_task", 0);
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutSender_isStillShown() throws Exception {
        // No user_info at all; the notification is still posted with the "nm" text.
        deliver(push("Someone viewed your quote", "{'id':504,'nsc':'quote_viewed','created_at':'2019-05-01T10:00:00.000',"
                + "'extra_info':{'trip_id':9,'quote_id':7}}"));

        Notification n = notifications.getNotification("quote_viewed7", 0);
        assertEquals("Someone viewed your quote", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushForAnotherReceiver_postsNothing() throws Exception {
        Map<String, String> data = quoteViewed();
        // The receiver Email differs from the agent saved in @Before. deliver still runs the FCM
        // service, but no notification is posted.
        data.put("receiver", "{\"Email\":\"someone.else@example.com\"}");
        deliver(data);

        assertEquals(0, notifications.size());
    }

    @Test
    public void soundMuted_notificationHasNoSound() throws Exception {
        // Setting KEY_SOUND mutes the notification. Its defaults are then exactly DEFAULT_LIGHTS,
        // with neither sound nor vibration bits set.
        PreferenceUtils.setFlag(app, NativePushParser.KEY_SOUND, true);
        deliver(quoteViewed());

        Notification n = notifications.getNotification("quote_viewed7", 0);
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
    }

    @Test
    public void callAction_dialsTheSender() throws Exception {
        deliver(quoteViewed());
        Notification n = notifications.getNotification("quote_viewed7", 0);

        // Firing Call Now is expected to start ACTION_DIAL with the sender's phone_no and to
        // cancel the notification.
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:9800000000"), dial.getData());
        assertNull(notifications.getNotification("quote_viewed7", 0));
    }

    @Test
    public void newToken_goesToCleverTap() throws Exception {
        // The token kept in CleverTapAPI's data is reset to null first, so the final assertion can
        // only pass if onNewToken stored it.
        CleverTapAPI.getInstance(app).data.pushFcmRegistrationId(null, false);
        ServiceController<FCMMessageListenerService> fcm = Robolectric.buildService(FCMMessageListenerService.class).create();
        fcm.get().onNewToken(FirebaseInstanceId.getInstance().getToken());
        // The main looper is idled in case the hand-off to CleverTap is posted rather than run
        // inline.
        shadowOf(Looper.getMainLooper()).idle();
        fcm.destroy();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), CleverTapAPI.getInstance(app).data.token);
    }
}
