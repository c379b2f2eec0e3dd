/*
 * Signs in against a locally started backend, waits for the home feed to fill, opens search from
 * the home menu, types a query and checks that the result list holds only the matching
 * notifications. A backend is started before each test and shut down after it. The activities are
 * driven by hand through Robolectric controllers and Screens helpers, which spin the main looper
 * until the asynchronous loading settles.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // The backend has to be up before signedInHome, because the sign-in screen sends its
        // request to it.
        backend = StandInBackend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void searchShowsOnlyTheMatchingNotifications() {
        ActivityController<HomeActivity> home = Screens.signedInHome();
        RecyclerView feed = (RecyclerView) home.get().findViewById(R.id.recycler_view);
        // Waiting until all six notifications are in the adapter means loading has finished, so
        // the menu click does not race the feed loader.
        Screens.waitFor(() -> feed.getAdapter().getItemCount() == 6);
        shadowOf(home.get()).clickMenuItem(R.id.menu_search);
        // Under Robolectric the menu click only records the started intent; the search activity is
        // built from it by hand on the next line.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();

        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        assertEquals("Search", ((Toolbar) search.get().findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        SearchView searchView = (SearchView) shadowOf(search.get()).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // With submit set to false, setQuery fires the text-change callback rather than a submit,
        // like typing into the field.
        searchView.setQuery("Kerala", false);
        RecyclerView results = (RecyclerView) search.get().findViewById(R.id.recycler_view);
        // The filtering is asynchronous, so the test polls until the expected two matches are in
        // the adapter before reading the rows.
        Screens.waitFor(() -> results.getAdapter().getItemCount() == 2);

        List<String> shown = Screens.texts(results);
        assertTrue(shown.contains("Rahul Verma viewed your quote for Kerala"));
        assertTrue(shown.contains("Rahul Verma changed the hotel preference for Kerala"));
        assertFalse(shown.contains("Priya Sharma commented on your quote for Goa"));
        // Both activities are taken through their full teardown before tearDown shuts the backend
        // down.
        search.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
