/*
 * Hosts the remark screen for one trip. The trip id, user and quote id arrive as intent extras and
 * are kept in fields. Those fields are reused when the toolbar subtitle opens the preferences
 * screen and when click events are logged. The title and subtitle text are filled in by
 * setToolbarOptions, which callers invoke with the user and trip id. A successfully added remark
 * is forwarded to the RemarkFragment in the layout.
 */
package com.dallezo.agentnotifier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.analytics.AUtils;
import com.dallezo.agentnotifier.model.RemarkData;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.ui.RemarkFragment;

public class RemarkActivity extends BaseActivity {

    /**
     * Trip and quote ids default to -1 when the extra is absent, so -1 means no id was passed.
     */
    private int mTripId;
    private User mUser;

    private int mQuoteId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);

        initToolbar();
        handleIntent(getIntent());
    }

    /**
     * Called from onCreate and from onNewIntent, so the fields always reflect the latest intent
     * delivered to this activity.
     */
    private void handleIntent(Intent intent) {
        mTripId = intent.getIntExtra("trip_id", -1);
        mUser = intent.getParcelableExtra("arg_user");

        mQuoteId = intent.getIntExtra("quote_id", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PageView", "name", "RemarkScreen");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns early when the layout has no toolbar. The subtitle view is looked up directly, so a
     * layout that contains the toolbar is expected to also contain toolbar_subtitle.
     */
    protected void initToolbar() {
        final Toolbar actionbarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (actionbarToolbar == null) {
            return;
        }

        // Toolbar
        setSupportActionBar(actionbarToolbar);
        // The title is shown in the custom toolbar_title view, so the built-in action bar title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionbarToolbar.setNavigationIcon(R.drawable.ic_up);
        actionbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Set subtitle onclick listener
        TextView subtitle = (TextView) actionbarToolbar.findViewById(R.id.toolbar_subtitle);
        subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP reuses a preferences activity already in the task. It
                // closes the activities above that one and delivers this intent through its
                // onNewIntent instead of creating a second copy.
                Intent i = new Intent(RemarkActivity.this, PreferenceActivity.class);
                i.putExtra("trip_id", mTripId);
                i.putExtra("arg_user", mUser);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);

                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("PreferencesClick", "RemarkScreen",
                        "TripId:" + mTripId);

                TrackableHashMap map = TrackableHashMap.buildUpon().eventOriginUri(
                        AUtils.buildEventOriginUri(
                                "Notes Screen",
                                "Top Panel",
                                null,
                                "Trip Details"))
                        .getTripId(mTripId)
                        .getQuoteId(mQuoteId);
                sendSegEvent("organism_clicked", map);
            }
        });

    }

    /**
     * The whole subtitle is underlined so it reads as a link. For tripId "42" the text is "Trip
     * Id-42" and the span runs from 0 to 10.
     */
    public void setToolbarOptions(User user, String tripId) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar == null) {
            return;
        }

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(UtilFunctions.getUserName(user));

        TextView subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        String trip = String.format("Trip Id-%s", tripId);
        Spannable str = new SpannableStringBuilder(trip);
        str.setSpan(new UnderlineSpan(), 0, trip.length(), 0);
        subtitle.setText(str);
    }

    public void onRemarkAddSuccess(RemarkData remarkData) {
        Fragment remarkFragment = getSupportFragmentManager()
                .findFragmentById(R.id.remarkFragment);

        // instanceof is also false for null, so the call happens only when the fragment in the
        // layout is a RemarkFragment.
        if (remarkFragment != null && remarkFragment instanceof RemarkFragment) {
            ((RemarkFragment) remarkFragment).onRemarkAddSuccess(remarkData);
        }
    }
}
