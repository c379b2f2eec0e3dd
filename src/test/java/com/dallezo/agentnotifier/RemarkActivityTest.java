/*
 * Robolectric tests for the notes screen of a quote: loading the note history, posting a new note
 * with a status, sub-status and reminder, rejecting a note without a full status, and showing an
 * error with retry. Each test runs against a fresh backend signed into in setUp. holdRequests
 * swaps the RxJava io scheduler for a TestScheduler, so requests started while the hook is set run
 * only when the test triggers them. With it, the tests check that a load or post that completes
 * while the screen is stopped still updates the screen after it resumes. tearDown clears the hook
 * so a failing test does not hold requests in later tests.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.agentnotifier.model.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class RemarkActivityTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
        // Sign-in must finish before the notes screen loads its history.
        Screens.waitFor(Screens.signIn("agent@example.com", "secret123")::isFinishing);
    }

    @After
    public void tearDown() throws Exception {
        // Clears any hook left set by a test that failed while holding requests.
        holdRequests(null);
        backend.shutdown();
    }

    /** Opens the notes of a quote of the seeded trip 3101 (traveller Priya Sharma) and waits for the history. */
    private ActivityController<RemarkActivity> open(int quoteId) {
        ActivityController<RemarkActivity> controller = Robolectric.buildActivity(RemarkActivity.class, intent(quoteId)).setup();
        View progress = controller.get().findViewById(R.id.progressBarPreviousRemarks);
        // The history progress bar hides once the previous notes have loaded, successfully or not.
        Screens.waitFor(() -> progress.getVisibility() == View.GONE);
        return controller;
    }

    /** Holds the api requests started from now on until the given scheduler runs them; null: no longer */
    private static void holdRequests(TestScheduler requests) {
        // Schedulers.io() returns the given TestScheduler while the hook is set, and null restores
        // the default io scheduler; only requests subscribed on io while the hook is set are held.
        RxJavaHooks.setOnIOScheduler(requests == null ? null : scheduler -> requests);
    }

    private static Intent intent(int quoteId) {
        User traveller = new User();
        // The traveller's id and email go with the intent; the toolbar shows the name.
        traveller.id = 9001;
        traveller.email = "priya.sharma@example.com";
        traveller.firstName = "Priya";
        traveller.lastName = "Sharma";
        return new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class)
                .putExtra("trip_id", 3101).putExtra("quote_id", quoteId).putExtra("arg_user", traveller);
    }

    private static String text(ActivityController<RemarkActivity> controller, int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** The text of the note rows under the fixed title and divider of the agent notes */
    private static String agentNote(ActivityController<RemarkActivity> controller, int index) {
        ViewGroup notes = (ViewGroup) controller.get().findViewById(R.id.layoutAgentRemarks);
        // The agent notes layout starts with a fixed title and a divider, so note 0 is child 2,
        // note 1 is child 3, and so on.
        return ((TextView) notes.getChildAt(2 + index).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void historyShowsSeededNotesDecodedStatusAndOpensPreferences() {
        ActivityController<RemarkActivity> remarks = open(7001);

        assertEquals("Priya Sharma", text(remarks, R.id.toolbar_title).trim());
        assertEquals("Trip Id-3101", text(remarks, R.id.toolbar_subtitle));
        // The seeded stored status is shown as readable text for both status and sub-status, not
        // as its code.
        assertEquals("Interested", text(remarks, R.id.txtStatusValue1));
        assertEquals("Wants changes to the quote", text(remarks, R.id.txtStatusValue2));
        assertEquals("May 10, 10:00 AM", text(remarks, R.id.txtReminderTime));
        // Each note row joins the note text and its time with two spaces, a pipe and two spaces.
        assertEquals("Called, wants a sea-facing room  |  May 03, 04:15 PM", agentNote(remarks, 0));
        ViewGroup adminNotes = (ViewGroup) remarks.get().findViewById(R.id.layoutAdminRemarks);
        // The admin note is the second text of its layout, after the title.
        assertTrue(Screens.texts(adminNotes).get(1).startsWith("Traveller prefers North Goa, push quote 7001"));

        remarks.get().findViewById(R.id.toolbar_subtitle).performClick();
        Intent preferences = shadowOf(remarks.get()).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), preferences.getComponent().getClassName());
        assertEquals(3101, preferences.getIntExtra("trip_id", -1));
        remarks.pause().stop().destroy();
    }

    @Test
    public void addedNotePostsPickedStatusAndReminderAndShowsAtTopOfHistory() {
        ActivityController<RemarkActivity> remarks = open(7001);
        RemarkActivity activity = remarks.get();

        // status "Not reachable" (2nd), then its sub-status "Wrong number" (3rd)
        activity.findViewById(R.id.layoutStatus).performClick();
        // The first popup lists statuses and the second their sub-statuses; index 1 then index 2
        // means status 2 and sub-status 3, stored below as the code "2.3".
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        // a reminder tomorrow at 18:30
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.txtDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with the positive button does what tapping OK would do and passes the
        // chosen date to the screen.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.txtTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        ((EditText) activity.findViewById(R.id.eTxtPersonalRemark)).setText("Asked to call after 6 pm");
        activity.findViewById(R.id.btnDone).performClick();
        Screens.waitFor(() -> activity.getString(R.string.message_remark_added).equals(ShadowToast.getTextOfLatestToast()));

        JsonObject stored = backend.remarks(7001);
        assertEquals("2.3", stored.get("agent_complete_status").getAsString());
        tomorrow.set(Calendar.HOUR_OF_DAY, 18);
        tomorrow.set(Calendar.MINUTE, 30);
        // The stored reminder uses a fixed English pattern, for example a date followed by "at
        // 06:30 PM", while the screen shows a shorter form without the year.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.ENGLISH).format(tomorrow.getTime()),
                stored.get("agent_reminder_date").getAsString());
        assertEquals("Not reachable", text(remarks, R.id.txtStatusValue1));
        assertEquals("Wrong number", text(remarks, R.id.txtStatusValue2));
        assertEquals(new SimpleDateFormat("MMM dd, hh:mm a").format(tomorrow.getTime()), text(remarks, R.id.txtReminderTime));
        assertTrue(agentNote(remarks, 0).startsWith("Asked to call after 6 pm  |  "));
        // After a successful post the status line label shows the status text string.
        assertEquals(activity.getString(R.string.txt_status), text(remarks, R.id.txtStatusLine1));
        remarks.pause().stop().destroy();

        // Reopening loads the history from the backend again, so the new status and note must have
        // been stored, not just drawn locally.
        ActivityController<RemarkActivity> reopened = open(7001);
        assertEquals("Not reachable", text(reopened, R.id.txtStatusValue1));
        assertEquals("Wrong number", text(reopened, R.id.txtStatusValue2));
        assertTrue(Screens.texts(reopened.get().findViewById(R.id.layoutAgentRemarks)).stream()
                .anyMatch(note -> note.startsWith("Asked to call after 6 pm  |  ")));
        reopened.pause().stop().destroy();
    }

    @Test
    public void doneWithoutStatusPostsNothing() throws Exception {
        ActivityController<RemarkActivity> remarks = open(7001);
        ((EditText) remarks.get().findViewById(R.id.eTxtPersonalRemark)).setText("No status picked");
        remarks.get().findViewById(R.id.btnDone).performClick();

        // Without a status, Done only shows this toast.
        assertEquals("Please select status line", ShadowToast.getTextOfLatestToast());
        // a status picked, but its sub-status list closed without a pick
        remarks.get().findViewById(R.id.layoutStatus).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        // Dismissing the sub-status popup leaves the status incomplete, so Done must still be
        // rejected.
        ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
        // Resetting the toasts means the check below sees the second rejection, not the first.
        ShadowToast.reset();
        remarks.get().findViewById(R.id.btnDone).performClick();
        assertEquals("Please select status line", ShadowToast.getTextOfLatestToast());
        // The pause gives any request a wrongly started post time to reach the backend before the
        // note count is read; the seeded history has one agent note.
        Thread.sleep(200);
        Screens.waitFor(() -> true);
        assertEquals(1, backend.remarks(7001).getAsJsonArray("agent_remarks").size());
        assertEquals(View.GONE, remarks.get().findViewById(R.id.progressLayout).getVisibility());
        remarks.pause().stop().destroy();
    }

    @Test
    public void requestsCutOffByLeavingTheScreenCompleteOnReturn() {
        // the history, still loading when the screen is left
        TestScheduler requests = new TestScheduler();
        holdRequests(requests);
        // The hook is set while setup runs, so the history request is held until triggerActions.
        ActivityController<RemarkActivity> remarks = Robolectric.buildActivity(RemarkActivity.class, intent(7001)).setup();
        // The hook is cleared right away so later requests are not held.
        holdRequests(null);
        remarks.pause().stop();
        // The held history request runs while the screen is stopped; after start and resume the
        // loaded statuses must still appear.
        requests.triggerActions();
        remarks.start().resume();
        View progress = remarks.get().findViewById(R.id.progressBarPreviousRemarks);
        Screens.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Interested", text(remarks, R.id.txtStatusValue1));
        remarks.pause().stop().destroy();

        // a note, still posting when the screen is left
        ActivityController<RemarkActivity> notes = open(7001);
        notes.get().findViewById(R.id.layoutStatus).performClick();
        // Status index 2 and sub-status index 0 give the stored code "3.1", shown as Booked.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // Only the post from Done is held; it completes while the screen is stopped.
        holdRequests(requests);
        notes.get().findViewById(R.id.btnDone).performClick();
        holdRequests(null);
        notes.pause().stop();
        requests.triggerActions();
        notes.start().resume();
        Screens.waitFor(() -> notes.get().getString(R.string.message_remark_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, notes.get().findViewById(R.id.progressLayout).getVisibility());
        assertEquals("3.1", backend.remarks(7001).get("agent_complete_status").getAsString());
        assertEquals("Booked", text(notes, R.id.txtStatusValue1));
        notes.pause().stop().destroy();
    }

    @Test
    public void backendErrorShowsErrorWithRetry() {
        // Quote 9999 is unknown, so the history load fails with the backend's message, the retry
        // view shows and the previous notes stay hidden.
        ActivityController<RemarkActivity> remarks = open(9999);
        View decor = remarks.get().getWindow().getDecorView();
        assertTrue(Screens.texts(decor).contains("Quote not found"));
        View retry = remarks.get().findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, remarks.get().findViewById(R.id.layoutPreviousRemarks).getVisibility());

        retry.performClick();
        // Retry hides the error view and shows the progress bar at once, before the new request
        // ends.
        assertEquals(View.GONE, retry.getVisibility());
        View progress = remarks.get().findViewById(R.id.progressBarPreviousRemarks);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Screens.waitFor(() -> progress.getVisibility() == View.GONE);
        // The repeated request fails again, so the error view returns.
        assertEquals(View.VISIBLE, retry.getVisibility());
        remarks.pause().stop().destroy();
    }
}
