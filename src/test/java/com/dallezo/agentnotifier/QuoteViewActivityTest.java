/*
 * Robolectric tests for the quote screen of seeded trip 3101 and for the itinerary and preferences
 * screens it starts, run against a fresh, signed-in backend. open builds the quote screen with
 * trip id, quote id and a traveller User extra and keeps the controller for tearDown. waitForQuote
 * drives the main looper forward until the content shows and the progress view has gone. The tests
 * then read card texts, the trip summary, the quote picker dialog and started intents. Further
 * tests cover reloading on a new intent, error and retry after the backend restarts, and a refetch
 * triggered by a local invoice_updated broadcast.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.agentnotifier.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import backend.StandInBackend;

/**
 * The quote screen of seeded trip 3101 (two quotes, 7001 and 7002, with every field) and the
 * itinerary and preferences screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteViewActivityTest {

    /**
     * Replaced in the retry test, which restarts the backend mid-test, so tearDown shuts down
     * whichever instance is current.
     */
    private StandInBackend backend;
    /**
     * Only the quote screen is tracked here; the itinerary and preferences controllers are
     * destroyed inside their own tests.
     */
    private ActivityController<QuoteViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
        signIn();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.shutdown();
    }

    /**
     * Static and separate from setUp so the retry test can sign in again after starting a new
     * backend.
     */
    private static void signIn() {
        LoginActivity login = Screens.signIn("agent@example.com", "secret123");
        Screens.waitFor(login::isFinishing);
    }

    private QuoteViewActivity open(int tripId, int quoteId) {
        // The traveller travels as the arg_user extra; its first and last names are the name the
        // preferences screen later shows.
        User traveller = new User();
        traveller.firstName = "Priya";
        traveller.lastName = "Sharma";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteViewActivity.class)
                .putExtra("trip_id", tripId).putExtra("quote_id", quoteId).putExtra("arg_user", traveller);
        controller = Robolectric.buildActivity(QuoteViewActivity.class, intent).setup();
        return controller.get();
    }

    /** Waits until the trip is shown (the screen hides its progress view 200 ms after the data) */
    private static void waitForQuote(QuoteViewActivity activity) {
        Screens.waitFor(() -> {
            // Each poll advances the main looper clock by 200 ms; without that, the delayed hiding
            // of the progress view would never run and the wait could not end.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return activity.findViewById(R.id.rootLayout).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
    }

    /** The text of a quote card (the MiscFragment in it), or null when the card is hidden */
    private static String card(QuoteViewActivity activity, int cardId) {
        View card = activity.findViewById(cardId);
        // Empty fields hide their card, so null means hidden and lets tests tell a missing card
        // apart from an empty description.
        if (card.getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) card.findViewById(R.id.description)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view covers the whole window, including toolbar views outside the content
        // layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void quoteWithEveryFieldShowsItsCards() {
        QuoteViewActivity activity = open(3101, 7002);
        waitForQuote(activity);

        // Quote 7002 is the second quote of the trip, so the selector reads QUOTE 2 and stays
        // enabled because there is more than one quote to pick.
        assertEquals("QUOTE 2", text(activity, R.id.btnQuoteSelection));
        assertTrue(activity.findViewById(R.id.btnQuoteSelection).isEnabled());
        assertEquals("Breakfast;Airport transfers", card(activity, R.id.cardInclusion));
        assertEquals("Flights upgrades;Entry tickets", card(activity, R.id.cardExclusion));
        assertEquals("Palm Grove Inn (3 Star), 3 nights with breakfast", card(activity, R.id.cardHotel));
        assertEquals("Mumbai - Goa - Mumbai, economy", card(activity, R.id.cardFlight));
        assertEquals("Shared cab for sightseeing", card(activity, R.id.cardCabs));
        assertEquals("Full payment at booking.", card(activity, R.id.cardTerms));
        assertEquals("Budget stay in South Goa", card(activity, R.id.cardOtherInfo));
        assertEquals("Hotel", text(activity.findViewById(R.id.cardHotel), R.id.title));

        View summary = activity.findViewById(R.id.tripDetailCard);
        assertEquals("Goa", text(summary, R.id.tvDestination));
        // The summary pairs days and nights, here 4 days and 3 nights.
        assertEquals("4 Days, 3 Nights", text(summary, R.id.tvDays));
        assertEquals("2 Adult, 1 Child", text(summary, R.id.tvNumOfTravellers));
        String rupee = activity.getString(R.string.rupee);
        assertEquals(rupee + " 32000", text(summary, R.id.descLandPackage));
        assertEquals(rupee + " 44000", text(summary, R.id.tvBudget));
        // Both invoice entry points are hidden for this quote.
        assertEquals(View.GONE, summary.findViewById(R.id.viewInvoice).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.viewCreateEditInvoice).getVisibility());
    }

    @Test
    public void pickingAnotherQuoteRedrawsTheDetails() {
        QuoteViewActivity activity = open(3101, 7002);
        waitForQuote(activity);

        activity.findViewById(R.id.btnQuoteSelection).performClick();
        // The quote picker is an AlertDialog whose list holds one row per quote, two for this
        // trip.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // populateItems makes the ListView create its row views, so getChildAt(0) returns a row
        // rather than null.
        shadowOf(list).populateItems();
        assertEquals("Quote 1", text(list.getChildAt(0), R.id.tvQuoteTitle));
        shadowOf(list).performItemClick(0);
        // Picking row 0 loads quote 1 asynchronously; its inclusion list has a third item, which
        // tells the redraw apart from quote 2's details.
        Screens.waitFor(() -> "Breakfast;Airport transfers;North Goa sightseeing"
                .equals(card(activity, R.id.cardInclusion)));

        assertEquals("QUOTE 1", text(activity, R.id.btnQuoteSelection));
        assertEquals("4 days of beaches and forts in North Goa", card(activity, R.id.cardOtherInfo));
        // Picking a row also closes the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void anotherQuoteArrivingWhilePausedIsLoaded() {
        QuoteViewActivity activity = open(3101, 7001);
        waitForQuote(activity);

        // A new intent with quote 7002 arrives while the screen is paused; after resume the screen
        // must reload and show the second quote.
        controller.pause().newIntent(new Intent(activity.getIntent()).putExtra("quote_id", 7002)).resume();
        waitForQuote(activity);

        assertEquals("QUOTE 2", text(activity, R.id.btnQuoteSelection));
        assertEquals("Budget stay in South Goa", card(activity, R.id.cardOtherInfo));
    }

    @Test
    public void itineraryListsTheQuoteDaysInOrder() {
        QuoteViewActivity activity = open(3101, 7001);
        waitForQuote(activity);
        activity.findViewById(R.id.cardItinerary).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The itinerary card starts the itinerary activity, which is then built from the recorded
        // intent.
        assertEquals(ItnineraryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ItnineraryActivity> itinerary =
                Robolectric.buildActivity(ItnineraryActivity.class, intent).setup();
        ViewGroup days = (ViewGroup) itinerary.get().findViewById(R.id.tripDataContainer);
        // Quote 7001 has four itinerary days, and each is added as a child of the container once
        // loaded.
        Screens.waitFor(() -> days.getChildCount() == 4);

        assertEquals("Itinerary for Goa", text(itinerary.get(), R.id.tripTitle));
        for (int i = 0; i < 4; i++) {
            assertEquals("Day " + (i + 1), text(days.getChildAt(i), R.id.title));
        }
        assertEquals("North Goa tour: Fort Aguada, Calangute, Anjuna", text(days.getChildAt(1), R.id.description));

        // the fragment's view made anew (as on a back-stack return) lists the days again
        android.app.FragmentManager fragments = itinerary.get().getFragmentManager();
        android.app.Fragment fragment = fragments.findFragmentByTag("ItineraryFragment");
        // Detaching and reattaching with commitNow runs synchronously and destroys then recreates
        // the fragment's view.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        // The container is looked up again because the earlier reference belongs to the destroyed
        // view.
        ViewGroup daysAgain = (ViewGroup) itinerary.get().findViewById(R.id.tripDataContainer);
        Screens.waitFor(() -> daysAgain.getChildCount() == 4);
        itinerary.pause().stop().destroy();
    }

    @Test
    public void preferencesShowTheTripRequest() {
        QuoteViewActivity activity = open(3101, 7001);
        waitForQuote(activity);
        // The toolbar subtitle opens the preferences screen for the trip.
        activity.findViewById(R.id.toolbar_subtitle).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PreferenceActivity> preferences =
                Robolectric.buildActivity(PreferenceActivity.class, intent).setup();
        // The trip id field filling in with 3101 signals that the trip request has loaded.
        Screens.waitFor(() -> "3101".equals(text(preferences.get(), R.id.descTripId)));
        View screen = preferences.get().findViewById(R.id.tripContentView);

        // Trimmed because the name field may carry surrounding whitespace.
        assertEquals("Priya Sharma", text(screen, R.id.descName).trim());
        assertEquals("Goa", text(screen, R.id.titleToLoc));
        assertEquals("4 Days", text(screen, R.id.descDuration));
        assertEquals("2 Adults 1 Child", text(screen, R.id.descTraveler));
        assertEquals("Required", text(screen, R.id.descFlight));
        assertEquals("+91 98765 43210", text(screen, R.id.descContact));
        assertEquals("Sea-facing room if possible", text(screen, R.id.descAdditionalInfo));
        preferences.pause().stop().destroy();
    }

    @Test
    public void unknownTripShowsTheErrorView() {
        // Trip 3999 is unknown, so the error view appears with the backend's message and the
        // content stays hidden.
        QuoteViewActivity activity = open(3999, 7001);
        Screens.waitFor(() -> activity.findViewById(R.id.errorView) != null);

        assertEquals("Trip not found", text(activity, R.id.txtError));
        assertEquals(View.GONE, activity.findViewById(R.id.rootLayout).getVisibility());
    }

    @Test
    public void retryAfterAFailureShowsTheQuote() throws Exception {
        // With the backend down, the first load fails and the error view appears.
        backend.shutdown();
        QuoteViewActivity activity = open(3101, 7001);
        Screens.waitFor(() -> activity.findViewById(R.id.errorView) != null);

        backend = StandInBackend.start();
        // The new backend instance needs a fresh sign-in before the retry click can load the trip.
        signIn();
        activity.findViewById(R.id.errorView).performClick();
        waitForQuote(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals("QUOTE 1", text(activity, R.id.btnQuoteSelection));
    }

    @Test
    public void invoiceUpdateOfTheShownQuoteRefetchesTheTrip() {
        QuoteViewActivity activity = open(3101, 7001);
        waitForQuote(activity);
        // The current count is the baseline, so the broadcast must cause exactly one new request.
        int requests = backend.requestCount();

        // The quote id goes in as the String "7001", matching the shown quote, so the screen
        // refetches the trip.
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("invoice_updated").putExtra("quote_id", "7001"));
        Screens.waitFor(() -> backend.requestCount() == requests + 1);
        waitForQuote(activity);

        // After the refetch the screen still shows quote 1's details.
        assertEquals("Breakfast;Airport transfers;North Goa sightseeing", card(activity, R.id.cardInclusion));
    }
}
