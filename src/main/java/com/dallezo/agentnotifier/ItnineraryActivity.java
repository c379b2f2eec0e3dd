/*
 * Sets up a toolbar whose up button finishes the screen. It adds ItineraryFragment only on a fresh
 * start, because the fragment manager restores the fragment after a recreation.
 */
package com.dallezo.agentnotifier;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallezo.agentnotifier.ui.ItineraryFragment;

/**
 * Hosts {@link ItineraryFragment}, which reads the extras "quote_id" and "destination" itself.
 */
public class ItnineraryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // Shows the activity title in the toolbar; unlike the chat screen, it does not hide the
        // title to fill toolbar_title.
        setTitle(R.string.quote_itinerary);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            addFragment(new ItineraryFragment(), R.id.fragment_container, "ItineraryFragment");
        }
    }
}
