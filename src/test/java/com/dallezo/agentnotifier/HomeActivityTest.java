/*
 * Robolectric tests of the home screen. Each test starts the local backend, and most sign in
 * through Screens.signedInHome and wait for a seeded notification card before acting. Cards are
 * found by the exact text of their title among the RecyclerView's current children, so a card must
 * be bound and attached to be found. tearDown shuts the screen down and then the backend.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dallezo.agentnotifier.adapter.NotificationAdapter;

import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.model.User;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;
import com.clevertap.android.sdk.CleverTapAPI;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInBackend backend;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that open a screen keep its controller here. The redirect test destroys its own
        // controller and sets this to null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.shutdown();
    }

    /** Home of the seeded agent, once the seeded notifications are shown. */
    private HomeActivity signedInHome() {
        controller = Screens.signedInHome();
        HomeActivity home = (HomeActivity) controller.get();
        // The seeded comment card appearing means the first load of notifications has been shown.
        Screens.waitFor(() -> cardOf(home, "Priya Sharma commented on your quote for Goa") != null);
        return home;
    }

    private static View cardOf(Activity activity, String message) {
        return cardOf(activity.findViewById(R.id.recycler_view), message);
    }

    /**
     * Looks only at direct children, each one a card, and compares their txtTitle text exactly.
     * Returns null when the view is not a group or no card matches.
     */
    private static View cardOf(View view, String message) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView title = (TextView) child.findViewById(R.id.txtTitle);
                if (title != null && message.equals(title.getText().toString())) {
                    return child;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutAStoredUserTheLauncherLeadsToSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        // No user is stored, so the launcher activity must finish at once and start LoginActivity.
        controller = Screens.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        // HomeActivity is the launcher and makes the redirect decision itself.
        assertTrue(controller.get() instanceof HomeActivity);
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
        // Set to null so tearDown does not pause an activity that is already destroyed.
        controller = null;
    }

    @Test
    public void reopeningTheAppSignedInSetsTheAnalyticsProfile() throws Exception {
        Screens.waitFor(Screens.signIn("agent@example.com", "secret123")::isFinishing);
        Context context = RuntimeEnvironment.getApplication();
        // Cleared, so the assertion sees only the profile that the new launch sets.
        CleverTapAPI.getInstance(context).profile.userProfile = null;

        controller = Screens.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertEquals("agent@example.com", CleverTapAPI.getInstance(context).profile.userProfile.get("Email"));
    }

    @Test
    public void pullToRefreshShowsANotificationNewOnTheServer() {
        HomeActivity home = signedInHome();
        // Added on the backend after the first load, so only a refresh can bring this card in.
        backend.addNotification(JsonParser.parseString("{\"id\":8100,\"action\":\"chat\",\"notification_category\":\"Quote\","
                + "\"notification_sub_category\":\"comment_added\",\"created_at\":\"2024-05-07T09:00:00.000Z\",\"to_loc\":\"Goa\","
                + "\"message\":\"Priya Sharma accepted your quote for Goa\",\"extra_info\":{\"trip_id\":3101,\"quote_id\":7001,"
                + "\"user_info\":{\"user_id\":9001,\"first_name\":\"Priya\",\"last_name\":\"Sharma\",\"role\":\"traveller\"}}}").getAsJsonObject());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh);
        // The spinner is set by hand, as the swipe gesture would set it, and onRefresh is then
        // called directly. The test needs both the new card and the spinner turned off.
        swipe.setRefreshing(true);
        home.onRefresh();

        Screens.waitFor(() -> cardOf(home, "Priya Sharma accepted your quote for Goa") != null && !swipe.isRefreshing());
    }

    @Test
    public void afterRotationPullToRefreshStillEnds() {
        signedInHome();
        // recreate() destroys and rebuilds the activity as a rotation does, so it is the new
        // instance's refresh that must end.
        controller.recreate();
        HomeActivity home = (HomeActivity) controller.get();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        home.onRefresh();

        Screens.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void aCardReboundToANotificationWithoutUserOpensNothing() {
        HomeActivity home = signedInHome();
        // This notification's extra_info has no user_info.
        backend.addNotification(JsonParser.parseString("{\"id\":8101,\"action\":\"chat\",\"notification_category\":\"Quote\","
                + "\"notification_sub_category\":\"comment_added\",\"created_at\":\"2024-05-08T09:00:00.000Z\",\"to_loc\":\"Goa\","
                + "\"message\":\"A new trip request for Goa\",\"extra_info\":{\"trip_id\":3101}}").getAsJsonObject());
        home.onRefresh();
        Screens.waitFor(() -> cardOf(home, "A new trip request for Goa") != null);

        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        NotificationAdapter adapter = (NotificationAdapter) list.getAdapter();
        // One fresh holder is bound first to a card with a user and then to the one without, as
        // recycling does.
        NotificationAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // Child indexes stand in for adapter positions, which holds only while the list shows its
        // first item at the top.
        adapter.onBindViewHolder(holder, list.indexOfChild(cardOf(home, "Priya Sharma commented on your quote for Goa")));
        adapter.onBindViewHolder(holder, list.indexOfChild(cardOf(home, "A new trip request for Goa")));
        shadowOf(home).clearNextStartedActivities();
        // Clicking a card whose notification has no user must start nothing, not the chat of the
        // card bound before it.
        holder.mRootView.performClick();

        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theBellDialogFlipsSoundMuted() {
        HomeActivity home = signedInHome();
        assertFalse(PreferenceUtils.isFlagSet(home, "sound_muted"));

        // The bell item opens a dialog, and confirming it turns the sound_muted flag on.
        shadowOf(home).clickMenuItem(R.id.menu_sound);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> PreferenceUtils.isFlagSet(home, "sound_muted"));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToSignIn() {
        HomeActivity home = signedInHome();
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nvView);

        // Calls the drawer's handler directly, without opening the drawer.
        home.selectDrawerItem(drawer.getMenu().findItem(R.id.logout));

        // Logout removes the stored user, finishes the home screen and starts sign-in.
        assertNull(PreferenceUtils.getUser(home));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyOnACardOpensTheChatOfItsTripAndQuote() {
        HomeActivity home = signedInHome();

        // Reply builds the chat intent from the card's trip, quote and user ids.
        cardOf(home, "Priya Sharma commented on your quote for Goa").findViewById(R.id.btnReply).performClick();

        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("com.dallezo.agentnotifier.CommentsActivity", chat.getComponent().getClassName());
        assertEquals(3101, chat.getIntExtra("trip_id", 0));
        assertEquals(7001, chat.getIntExtra("quote_id", 0));
        assertEquals(9001, ((User) chat.getParcelableExtra("arg_user")).id);
    }
}
