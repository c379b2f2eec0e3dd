/*
 * Robolectric tests of the quote chat. setUp starts the local backend, makes the content service
 * report no pending sync, and signs the agent in. Tests then drive CommentsActivity, SyncAdapter,
 * the content provider and AttachmentLayout against that backend. Robolectric only records sync
 * requests, so open() and runRequestedSync replay the last request by calling the sync adapter
 * directly on the test thread. Assertions read rows from the list adapter, comments from the
 * provider, and the comments and stored objects the backend reports.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.dallezo.agentnotifier.Utils.DataParsingUtils;
import com.dallezo.agentnotifier.Utils.StorageUtils;
import com.dallezo.agentnotifier.account.GenericAccountService;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;
import com.dallezo.agentnotifier.provider.AgentAppProvider;
import com.dallezo.agentnotifier.sync.SyncAdapter;
import com.dallezo.agentnotifier.view.AttachmentLayout;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    /**
     * The authority under which the app's sync requests are looked up and RecordingProvider is
     * registered.
     */
    private static final String AUTHORITY = "com.dallezo.agentnotifier.database";

    private StandInBackend backend;
    private Context context;
    private ActivityController<CommentsActivity> chat;
    /**
     * Saved in setUp so tearDown can put back the default handler after tests that install their
     * own.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
        context = RuntimeEnvironment.getApplication();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Robolectric shadows the sync requests but not isSyncPending: a content service with no pending sync
        Class<?> contentService = Class.forName("android.content.IContentService");
        // The proxy returns false from every boolean method and null from every other one, so
        // isSyncPending answers no. A method with another primitive return type would fail when
        // null is unboxed.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                contentService.getClassLoader(), new Class<?>[]{contentService},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        // The method reference evaluates Screens.signIn once, and waitFor then polls that sign-in
        // screen until it is finishing.
        Screens.waitFor(Screens.signIn("agent@example.com", "secret123")::isFinishing);
    }

    @After
    public void tearDown() throws Exception {
        // Only open() sets chat, so tests that never open the chat skip this teardown.
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        backend.shutdown();
    }

    /** Opens the chat of quote 7001 of the seeded trip 3101 (traveller Priya Sharma) and runs the sync it asks for */
    private CommentsActivity open() {
        User traveller = new User();
        traveller.id = 9001;
        traveller.email = "priya.sharma@example.com";
        traveller.firstName = "Priya";
        traveller.lastName = "Sharma";
        // The extras name the seeded trip and quote and carry the traveller as a parcelable User.
        // The toolbar title is checked against that traveller's names.
        Intent intent = new Intent(context, CommentsActivity.class)
                .putExtra("trip_id", 3101).putExtra("quote_id", 7001).putExtra("arg_user", traveller);
        // setup() runs create, start, post-create, resume and visible, after which
        // runRequestedSync reads the sync the screen asked for.
        chat = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
        runRequestedSync();
        return chat.get();
    }

    /** Runs the app's sync adapter with the extras of the last sync request, as the sync framework does */
    private void runRequestedSync() {
        Account account = GenericAccountService.GetAccount();
        // These are the extras of the last sync requested for this account and authority.
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        // No ContentProviderClient is passed, and the sync runs to the end on the test thread
        // before the next step.
        new SyncAdapter(context, true).onPerformSync(account, extras, AUTHORITY, null, new SyncResult());
    }

    private ListView list() {
        return (ListView) chat.get().findViewById(R.id.list_view);
    }

    private Comment row(int position) {
        return (Comment) list().getAdapter().getItem(position);
    }

    /** The view of a row once the list shows it */
    private View rowView(int position) {
        // ListView has child views only for visible rows, so this waits until the position is on
        // screen.
        Screens.waitFor(() -> position >= list().getFirstVisiblePosition() && position <= list().getLastVisiblePosition());
        // Children are counted from the first visible row. For example, with rows 1 to 4 visible,
        // position 2 is child 1.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    /** The text of a view of a shown row */
    private String rowText(int position, int id) {
        return ((TextView) rowView(position).findViewById(id)).getText().toString();
    }

    private Cursor query(String selection, String... args) {
        // Callers close the returned cursor, using try-with-resources.
        return context.getContentResolver().query(AgentAppContract.CommentStore.CONTENT_URI, null, selection, args, null);
    }

    @Test
    public void opensServerCommentsInTimeOrderWithSenders() {
        CommentsActivity activity = open();
        // A count of two means the sync stored both seeded comments and the list reloaded them.
        Screens.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);

        assertEquals("Hi Priya, I have shared two options for Goa.", rowText(0, R.id.descTitle));
        // Rows are in time order, so the agent's greeting comes first and the traveller's question
        // second.
        assertEquals("agent", row(0).role);
        assertEquals("Can we add a water sports day?", rowText(1, R.id.descTitle));
        assertEquals("traveller", row(1).role);
        assertEquals("Priya Sharma", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString().trim());
        // The application records quote 7001's chat as active once the screen is open.
        assertTrue(AgentApplication.getInstance().isChatActive(7001));
    }

    @Test
    public void anotherQuoteArrivingWhilePausedLoadsItsTrip() {
        CommentsActivity activity = open();
        TextView quote = (TextView) activity.findViewById(R.id.btnQuoteSelection);
        // The selector shows the quote's place within its trip, so quote 7001 reads QUOTE 1 and
        // 7002 reads QUOTE 2.
        Screens.waitFor(() -> "QUOTE 1".equals(quote.getText().toString()));

        // The copied intent keeps the trip and traveller and changes only the quote. Pausing first
        // makes the new intent arrive while the screen is in the background.
        chat.pause().newIntent(new Intent(activity.getIntent()).putExtra("quote_id", 7002)).resume();

        Screens.waitFor(() -> "QUOTE 2".equals(quote.getText().toString()));
    }

    @Test
    public void aSenderNotStoredLocallyGetsNoPictureOfThePreviousSender() {
        // Only the agent, user 501, is stored with a picture. The traveller of row 1 has no user
        // row, so the adapter must not carry the agent's picture over to that row.
        ContentValues agent = new ContentValues();
        agent.put("notification_id", 8001);
        agent.put("user_id", 501);
        agent.put("pic_url", backend.url() + "files/pics/agent.png");
        context.getContentResolver().insert(AgentAppContract.User.CONTENT_URI, agent);

        open();
        Screens.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);
        // A sender with no stored user gets an empty string, neither null nor the previous
        // sender's URL.
        assertEquals("", row(1).profilePic);
    }

    /** The app's provider, keeping the cursors it hands out */
    public static class RecordingProvider extends AgentAppProvider {
        /**
         * Every cursor returned, in query order, so a test can check that each one was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void aPostSyncClosesItsPendingCommentsCursor() {
        // Registers the recording provider under the app's authority for this test, so the sync
        // adapter's queries go through it.
        RecordingProvider provider = Robolectric.setupContentProvider(RecordingProvider.class, AUTHORITY);
        Bundle extras = new Bundle();
        // With only the post-comment extra set, the test expects exactly one query, for pending
        // comments, and expects that cursor to be closed.
        extras.putBoolean(SyncAdapter.EXTRA_SYNC_POST_COMMENT, true);
        new SyncAdapter(context, true).onPerformSync(GenericAccountService.GetAccount(), extras, AUTHORITY, null, new SyncResult());

        assertEquals(1, provider.cursors.size());
        assertTrue(provider.cursors.get(0).isClosed());
        provider.shutdown();
    }

    @Test
    public void anUncaughtExceptionStillReachesTheHandlerSetBeforeTheSyncAdapter() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        // The recording handler is installed before the SyncAdapter is built, so whatever handler
        // construction leaves as default must lead back to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen.add(ex));
        new SyncAdapter(context, true);

        RuntimeException crash = new RuntimeException("crash");
        // This calls the handler that is default after construction. The assertion requires it to
        // pass the exception on to the recording handler exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Restored before asserting, so a failure does not leave the recording handler installed.
        Thread.setDefaultUncaughtExceptionHandler(original);
        assertEquals(Arrays.asList(crash), seen);
    }

    @Test
    public void sentTextShowsSendingThenTurnsSentWithServerId() {
        CommentsActivity activity = open();
        Screens.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);

        ((EditText) activity.findViewById(R.id.editText)).setText("Is the hotel sea facing?");
        // Sending stores the comment locally first. It shows as a third row labelled Sending in
        // place of a time.
        activity.findViewById(R.id.btnSend).performClick();
        Screens.waitFor(() -> list().getAdapter().getCount() == 3);
        assertEquals("Sending", rowText(2, R.id.txtTime));

        // The send requested a sync, and running it posts the comment and marks the row SENT.
        runRequestedSync();
        Screens.waitFor(() -> row(2).status == AgentAppContract.CommentStatus.SENT);
        // The new comment is third on the server, after the two seeded ones.
        List<JsonObject> onServer = backend.comments(7001);
        assertEquals("Is the hotel sea facing?", onServer.get(2).get("comment").getAsString());
        try (Cursor cursor = query("commentText=?", "Is the hotel sea facing?")) {
            cursor.moveToFirst();
            // The local row must now carry the id the server assigned.
            assertEquals(onServer.get(2).get("id").getAsString(), cursor.getString(cursor.getColumnIndex("comment_id")));
        }
    }

    /** A picture picked for the chat, as the caption screen hands it back */
    private Intent captionedPicture() throws Exception {
        File picture = new File(context.getCacheDir(), "beach.png");
        // Copies the backend's sample picture into the cache dir, so the caption screen has a real
        // file to read.
        try (InputStream in = new URL(backend.url() + "files/pics/agent.png").openStream();
             OutputStream out = new FileOutputStream(picture)) {
            in.transferTo(out);
        }

        // the picked image goes through the caption screen back to the chat
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(picture));
        // Source 200 is the value the chat itself passes for picked images, as
        // twoPickedImagesBothGoToTheCaptionScreen checks.
        Intent builderIntent = new Intent(context, AttachmentBuilderActivity.class)
                .putExtra("arg_company_name", "Priya Sharma").putParcelableArrayListExtra("arg_uri_list", uris)
                .putExtra("arg_source", 200);
        ActivityController<AttachmentBuilderActivity> builder =
                Robolectric.buildActivity(AttachmentBuilderActivity.class, builderIntent).setup();
        builder.get().findViewById(R.id.btnSend).performClick();
        // The caption screen's send sets this result, which is what the chat receives back.
        Intent result = shadowOf(builder.get()).getResultIntent();
        builder.destroy();
        return result;
    }

    @Test
    public void imageUploadsToObjectStoreAndShowsRetryAfterThreeRefusedSends() throws Exception {
        CommentsActivity activity = open();
        Screens.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);
        Intent result = captionedPicture();
        // Request code 2 is the caption screen's result, delivered straight to the list fragment
        // found by its tag.
        activity.getSupportFragmentManager().findFragmentByTag("CommentListFragment")
                .onActivityResult(2, Activity.RESULT_OK, result);
        Screens.waitFor(() -> list().getAdapter().getCount() == 3);
        assertEquals("Sending", rowText(2, R.id.txtTime));

        // the upload runs in the AWS transfer service
        Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records startService, so the transfer service is built and started by
        // hand to run the upload.
        Robolectric.buildService(TransferService.class, transfer).create().startCommand(0, 1);
        // After the upload the comment is PENDING with no retries, waiting for a sync to post it
        // with its cloud URL.
        Screens.waitFor(() -> row(2).status == AgentAppContract.CommentStatus.PENDING && row(2).retryCount == 0);
        String cloudUrl = row(2).attachmentList.get(0).cloudUrl;
        // Uploaded keys carry the sender's id: user 501 gives the prefix Attachment_User501_.
        assertTrue(cloudUrl, cloudUrl.startsWith(backend.url() + "example-documents/chat_attachments/Attachment_User501_"));
        // The ACL is looked up by object path, which is the URL with the backend's base removed.
        assertEquals("private", backend.objectAcl("/" + cloudUrl.substring(backend.url().length())));
        HttpURLConnection connection = (HttpURLConnection) new URL(cloudUrl).openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
        connection.getInputStream().transferTo(uploaded);
        // Reading the URL back shows the bytes reached the object store.
        assertTrue(uploaded.size() > 0);

        // the backend refuses the post three times
        int closedPort;
        // Binding port 0 gets a free port, and closing it at once leaves a port where connections
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the app's base URL at the closed port, so the sync's posts cannot connect.
        System.setProperty(StandInBackend.BASE_URL_SETTING, "http://127.0.0.1:" + closedPort + "/");
        // Each failed sync adds one to retryCount while the comment stays PENDING. After the third
        // failure the row shows Retry.
        for (int attempt = 1; attempt <= 3; attempt++) {
            runRequestedSync();
            // A final copy of attempt for the lambda.
            final int retries = attempt;
            Screens.waitFor(() -> row(2).retryCount == retries);
            assertEquals(AgentAppContract.CommentStatus.PENDING, row(2).status);
        }
        // Restores the real base URL for the remaining checks against the backend.
        System.setProperty(StandInBackend.BASE_URL_SETTING, backend.url());
        assertEquals("Retry", rowText(2, R.id.txtTime));
        // Only the two seeded comments are on the server, so none of the refused posts got
        // through.
        assertEquals(2, backend.comments(7001).size());
    }

    @Test
    public void attachmentIsStoredWhileTheMainThreadIsBusy() throws Exception {
        CommentsActivity activity = open();
        Screens.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);
        activity.getSupportFragmentManager().findFragmentByTag("CommentListFragment")
                .onActivityResult(2, Activity.RESULT_OK, captionedPicture());

        // the main looper is not run: compressing and storing the attachment must not wait for it
        long end = System.currentTimeMillis() + 5000;
        int stored = 0;
        while (stored == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Status is stored as the enum's ordinal, so the selection argument is that number as
            // text.
            try (Cursor cursor = query("status=?", String.valueOf(AgentAppContract.CommentStatus.WAITING.ordinal()))) {
                stored = cursor.getCount();
            }
        }
        // Exactly one waiting row, because the one picture was stored once.
        assertEquals(1, stored);
        // The list must then show the stored row as a third entry as well.
        Screens.waitFor(() -> list().getAdapter().getCount() == 3);
    }

    @Test
    public void twoPickedImagesBothGoToTheCaptionScreen() {
        CommentsActivity activity = open();
        Intent picked = new Intent();
        // Both images arrive as ClipData items, as a multi-select picker returns them, rather than
        // as the intent's data URI.
        picked.setClipData(ClipData.newRawUri("images", Uri.parse("file:///sdcard/DCIM/beach.png")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("file:///sdcard/DCIM/hotel.png")));
        // Drops activities started while opening, so the next one started must be the caption
        // screen.
        shadowOf(activity).clearNextStartedActivities();

        // Request code 1 is the image picker's result.
        activity.getSupportFragmentManager().findFragmentByTag("CommentListFragment")
                .onActivityResult(1, Activity.RESULT_OK, picked);
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent builder = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentBuilderActivity.class.getName(), builder.getComponent().getClassName());
        assertEquals(Arrays.asList(Uri.parse("file:///sdcard/DCIM/beach.png"), Uri.parse("file:///sdcard/DCIM/hotel.png")),
                builder.getParcelableArrayListExtra("arg_uri_list"));
        assertEquals(200, builder.getIntExtra("arg_source", 0));
    }

    /** Puts a document into the object store and stores a traveller's comment with it under the given name, as a comment push does */
    private void receiveDocument(int commentId, String text, String fileName) throws Exception {
        // The same bytes that receivedFileDownloadsToLocalStorage reads back from local storage.
        byte[] document = "%PDF-1.4 itinerary".getBytes("UTF-8");
        // Stores the document at the key that the push's file URL points to.
        HttpURLConnection put = (HttpURLConnection) new URL(backend.url()
                + "example-documents/chat_attachments/itinerary.pdf").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(document);
        assertEquals(200, put.getResponseCode());
        // org.json accepts these unquoted keys and values. text and fileName are put inside single
        // quotes, so they must not contain one.
        JSONObject push = new JSONObject("{id: " + commentId + ", extra_info: {trip_id: 3101, quote_id: 7001,"
                + " user_info: {user_id: 9001, first_name: Priya, last_name: Sharma, email_id: 'priya.sharma@example.com',"
                + " phone_no: '+919876543210', pic: '', role: traveller}, actionable_data: {comment: {comment_id: " + commentId + ","
                + " comment_text: '" + text + "', commentable_id: 7001, created_at: '2024-05-07T10:00:00.000Z',"
                + " attachments_attributes: [{a_id: 0, type: 'application/pdf', file_name: '" + fileName + "',"
                + " file: '" + backend.url() + "example-documents/chat_attachments/itinerary.pdf'}]}}}}");
        // Stores the comment through the app's own push parser.
        DataParsingUtils.parseAndInsertCommentObject(context.getContentResolver(), push);
    }

    /** The stored comment with the given text */
    private Comment stored(String text) {
        try (Cursor cursor = query("commentText=?", text)) {
            // moveToFirst is not checked, so the text must match a stored comment.
            cursor.moveToFirst();
            return new Comment(cursor);
        }
    }

    @Test
    public void receivedFileDownloadsToLocalStorage() throws Exception {
        // a comment of the traveller with the document, as a comment push stores it
        receiveDocument(6101, "Our flight tickets", "itinerary.pdf");
        // Grants the storage-write permission on the shadow application before the download
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        open();
        // Three rows: the two seeded comments and the pushed one with the document, last.
        Screens.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 3);
        // rowView waits until row 2 is on screen before its download button is clicked.
        rowView(2).findViewById(R.id.btn_download).performClick();

        // The download counts as done once the attachment's localUrl is set and not empty.
        Screens.waitFor(() -> row(2).attachmentList.get(0).localUrl != null
                && !row(2).attachmentList.get(0).localUrl.isEmpty());
        File file = new File(row(2).attachmentList.get(0).localUrl);
        // The saved file keeps the attachment's name and exactly the document's bytes.
        assertEquals("itinerary.pdf", file.getName());
        assertEquals("%PDF-1.4 itinerary", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void downloadInAViewReboundToAnotherCommentGoesToItsOwnCommentAndFolder() throws Exception {
        // This file name has a folder part, trips/, which the saved file must drop.
        receiveDocument(6101, "Our flight tickets", "trips/itinerary.pdf");
        receiveDocument(6102, "Our hotel voucher", "voucher.pdf");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // An attachment view outside any list, bound by hand with initView to imitate recycling.
        AttachmentLayout view = (AttachmentLayout) LayoutInflater.from(screen.get()).inflate(R.layout.layout_attachment, null);
        view.initView(stored("Our flight tickets"), new HashMap<Integer, TransferObserver>());

        view.findViewById(R.id.btn_download).performClick();
        // the list recycles the row for the other comment while the download runs
        view.initView(stored("Our hotel voucher"), new HashMap<Integer, TransferObserver>());

        // Waits for either comment to get a localUrl, so a download wrongly saved against the
        // rebound comment is caught too.
        Screens.waitFor(() -> !TextUtils.isEmpty(stored("Our flight tickets").attachmentList.get(0).localUrl)
                || !TextUtils.isEmpty(stored("Our hotel voucher").attachmentList.get(0).localUrl));
        // For example, trips/itinerary.pdf is saved as itinerary.pdf in the Documents folder of
        // the app's own cache directory.
        assertEquals(new File(StorageUtils.getOwnCacheDirectory(context, "Documents", true), "itinerary.pdf").getPath(),
                stored("Our flight tickets").attachmentList.get(0).localUrl);
        assertTrue(TextUtils.isEmpty(stored("Our hotel voucher").attachmentList.get(0).localUrl));
        // The view now shows the voucher, so its progress bar must not show the ticket's download
        // progress.
        assertEquals(0, ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
        screen.destroy();
    }

    @Test
    public void reUploadOfAFileUriIsPrivateAndOfAContentUriWithNoPathSaysSo() throws Exception {
        receiveDocument(6101, "Our flight tickets", "itinerary.pdf");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AttachmentLayout view = (AttachmentLayout) LayoutInflater.from(screen.get()).inflate(R.layout.layout_attachment, null);
        // an attachment not yet uploaded, picked as a file URI
        File document = new File(context.getCacheDir(), "itinerary.pdf");
        Files.write(document.toPath(), "%PDF-1.4 itinerary".getBytes("UTF-8"));
        Comment comment = stored("Our flight tickets");
        // An empty cloudUrl with a file localUrl makes the button upload the file instead of
        // downloading it.
        comment.attachmentList.get(0).cloudUrl = "";
        comment.attachmentList.get(0).localUrl = Uri.fromFile(document).toString();
        HashMap<Integer, TransferObserver> transfers = new HashMap<>();
        view.initView(comment, transfers);
        view.findViewById(R.id.btn_download).performClick();
        // The transfers map gains one entry for the upload the click started.
        assertEquals(1, transfers.size());
        Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the queued upload by hand, as in the image test.
        Robolectric.buildService(TransferService.class, transfer).create().startCommand(0, 1);
        // Waits until the object exists, then requires its ACL to be private.
        Screens.waitFor(() -> backend.objectAcl("/example-documents/chat_attachments/itinerary.pdf") != null);
        assertEquals("private", backend.objectAcl("/example-documents/chat_attachments/itinerary.pdf"));

        // picked content that the storage helper cannot resolve
        comment.attachmentList.get(0).localUrl = "content://media/external/file/77";
        view.initView(comment, transfers);
        view.findViewById(R.id.btn_download).performClick();
        assertEquals("File no longer available", ShadowToast.getTextOfLatestToast());
        // No second transfer was added for that URI.
        assertEquals(1, transfers.size());
        screen.destroy();
    }
}
