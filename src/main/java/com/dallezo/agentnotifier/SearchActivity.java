/*
 * Shows notification search results. The query from the launching intent becomes a search URI on
 * the notification store, which is converted into fragment arguments and handed to a
 * NotificationListFragment in the fragment container. Each later intent rebuilds those arguments
 * and reloads the same fragment; the starting intent is replayed this way from onPostCreate.
 * Typing in the toolbar SearchView pushes each text change to the fragment directly. Submitting a
 * query only logs analytics events, closing the search view finishes the activity, and window
 * animations are switched off on entry and on finish.
 */
package com.dallezo.agentnotifier;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dallezo.agentnotifier.Utils.Convert;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.adapter.NotificationAdapter;
import com.dallezo.agentnotifier.analytics.AUtils;
import com.dallezo.agentnotifier.provider.AgentAppContract;
import com.dallezo.agentnotifier.ui.NotificationListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SearchActivity extends BaseActivity implements NotificationAdapter.OnNotificationActionListener {
    private static final String TAG = "SearchActivity";
    /**
     * The fragment that will show the search results.
     */
    private NotificationListFragment mNotificationListFragment = null;
    private SearchView mSearchView = null;
    /**
     * The query this activity was started with.
     */
    private String mQuery = "";
    private Toolbar mActionBarToolbar;
    private String mParam_screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        initToolBar();

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        if (query == null) {
            query = "";
        }
        this.mQuery = query;

        // The arguments are built by wrapping the search URI in an ACTION_VIEW intent and
        // converting it. They are then tagged with from=search so the fragment can tell it was
        // opened from search.
        if (mNotificationListFragment == null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, AgentAppContract.NotificationStore
                            .buildSearchUri(query)
            );
            Bundle viewSessionFragmentArgs = Convert.intentToFragmentArguments(intent);
            viewSessionFragmentArgs.putString("from", "search");
            mNotificationListFragment = NotificationListFragment.getInstance(viewSessionFragmentArgs);
            mNotificationListFragment.setArguments(viewSessionFragmentArgs);
            addFragment(mNotificationListFragment, R.id.fragment_container, "NotificationFragment");
        }

        if (mSearchView != null) {
            mSearchView.setQuery(query, false /* submit */);
        }
        // Zero enter and exit animation ids make the activity appear without a transition; onPause
        // does the same when the activity finishes.
        overridePendingTransition(0,0);
        if(getIntent()!=null) {
            mParam_screen = getIntent().getStringExtra("screen");
        }
    }

    private void initToolBar() {
        final Toolbar actionbarToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        if (actionbarToolbar == null) {
            return;
        }

        // Toolbar
        setSupportActionBar(actionbarToolbar);
        actionbarToolbar.setTitle(R.string.title_search);
        actionbarToolbar.setNavigationIcon(R.drawable.ic_up);
        actionbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Replays the launching intent through onNewIntent after onCreate has created the fragment.
     * This way the first load goes through the same reload path as later searches.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onNewIntent(getIntent());
    }

    /**
     * Requires mNotificationListFragment to have been created in onCreate. setIntent keeps
     * getIntent in step with the latest search, so later reads see the new query.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        Log.d(TAG, "SearchActivity.onNewIntent: " + newIntent);
        setIntent(newIntent);

        final String query = newIntent.getStringExtra(SearchManager.QUERY);
        final Intent intent = new Intent(Intent.ACTION_VIEW, AgentAppContract.NotificationStore.buildSearchUri(query));
        final Bundle newArgs = Convert.intentToFragmentArguments(intent);

        Log.d(TAG, "onNewIntent() now reloading sessions fragment with args: " + newArgs);
        mNotificationListFragment.reloadFromArguments(newArgs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            // Get the SearchView and set the searchable configuration
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView view = (SearchView)searchItem.getActionView();

            // The hint string is parsed as HTML before it is shown.
            view.setQueryHint(Html.fromHtml(getString(R.string.search_hint)));
            mSearchView = view;

            if (view == null) {
                Log.w(TAG, "Could not set up search view, view is null.");
            } else {
                // Assumes current activity is the searchable activity
                view.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                // setIconified(false) opens the search field expanded rather than as an icon.
                view.setIconified(false);
                view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        view.clearFocus();
                        mEventLogger.withSegment(false);
                        mEventLogger.withCT(true);
                        mEventLogger.send("Search", "Query", query);

                        List<String> list = new ArrayList<String>();
                        list.add("search_text");
                        List<String> values = new ArrayList<String>();
                        values.add(query);


                        TrackableHashMap map = TrackableHashMap.buildUpon().eventOriginUri(
                                AUtils.buildEventOriginUri(
                                        "Agent Home Screen",
                                        "Top Panel",
                                        null,
                                        "Search"))
                                .getLabel("search_text", query);
                        sendSegEvent("organism_clicked", map);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke reaches the fragment through requestQueryUpdate. The null
                        // check covers a menu that is built before the fragment exists.
                        if (mNotificationListFragment != null) {
                            mNotificationListFragment.requestQueryUpdate(newText);
                        }
                        return true;
                    }
                });
                view.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        finish();
                        return false;
                    }
                });

            }

            // Prefills the field with the starting query without submitting it.
            if (!TextUtils.isEmpty(mQuery)) {
                view.setQuery(mQuery, false /* submit */);
            }
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PageView", "name", "SearchScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        // isFinishing separates leaving the screen from merely being covered, so the animation is
        // suppressed only on exit.
        if(isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The search item's action view handles its own input, so selecting the item is consumed
        // here with no further action.
        if (id == R.id.menu_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNotificationActionClick(View view) {
        handleNotificationActionClick(view);
    }
}
