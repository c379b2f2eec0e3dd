/*
 * Hosts RequestPreferencesFragment with an up button that finishes the screen, and adds the
 * fragment only on a fresh start. When the screen is reused through onNewIntent, the new intent
 * replaces the stored one and is passed on to the fragment found by TAG_PREFERENCES.
 */
package com.dallezo.agentnotifier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallezo.agentnotifier.ui.RequestPreferencesFragment;

/**
 * Shows the traveller's trip request; hosts {@link RequestPreferencesFragment}, which reads
 * "trip_id", "arg_user" and "trip_data" from this activity's intent.
 */
public class PreferenceActivity extends BaseActivity {

    /**
     * Used both to add the fragment and to find it again in onNewIntent, so the two must match.
     */
    private static final String TAG_PREFERENCES = "RequestPreferencesFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            addFragment(new RequestPreferencesFragment(), R.id.fragment_container, TAG_PREFERENCES);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is replaced before forwarding, so later getIntent calls see the new trip.
        setIntent(intent);
        RequestPreferencesFragment fragment = (RequestPreferencesFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_PREFERENCES);
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }
}
