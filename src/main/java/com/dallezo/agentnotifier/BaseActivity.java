/*
 * Gives every screen shared pieces: an event logger and an analytics manager fetched from their
 * components in onCreate, an API manager, the signed-in user read from preferences, fragment
 * adding and the handling of notification card buttons. Subclasses must call super.onCreate before
 * using mEventLogger or mAnalyticsManager, which are null until then. The card handler picks the
 * target screen from the clicked view and its tag. It opens that screen with flags that reuse a
 * copy already in the task.
 */
package com.dallezo.agentnotifier;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dallezo.agentnotifier.Utils.NotificationSubCat;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.analytics.AnalyticsInjectHelper;
import com.dallezo.agentnotifier.analytics.AnalyticsManager;
import com.dallezo.agentnotifier.analytics.EventLogger;
import com.dallezo.agentnotifier.api.ApiManagerInjectHelper;
import com.dallezo.agentnotifier.api.response.AgentNotification;
import com.dallezo.agentnotifier.api.retrofit2.APIManager;
import com.dallezo.agentnotifier.app.ApplicationInjectHelper;
import com.dallezo.agentnotifier.model.User;

/**
 * Common base of the app's screens: analytics, api access, logged in user and notification card actions.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected EventLogger mEventLogger;
    protected AnalyticsManager mAnalyticsManager;
    /**
     * True only between onResume and onPause, and cleared before super.onPause runs.
     */
    protected boolean mIsResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventLogger = ApplicationInjectHelper.getApplicationComponent(getApplicationContext()).getEventLogger();
        mAnalyticsManager = AnalyticsInjectHelper.getAnalyticsComponent(getApplicationContext()).getAnalyticsManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    public APIManager getApiManager() {
        return ApiManagerInjectHelper.getApiManagerComponent().getApiManager();
    }

    public User getLoggedInUser() {
        return PreferenceUtils.getUser(this);
    }

    /**
     * Both destination flags are set before each send because they stay on the logger between
     * calls. CommentsActivity sets the opposite pair for its own events.
     */
    public void sendSegEvent(String eventName, TrackableHashMap properties) {
        mEventLogger.withSegment(true);
        mEventLogger.withCT(false);
        mEventLogger.send(eventName, properties);
    }

    /**
     * Callers add a fragment only when savedInstanceState is null. On a restore the fragment
     * manager re-adds the fragment itself, and a second add would stack a duplicate.
     */
    protected void addFragment(Fragment fragment, int containerId, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    public void launchLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task means back cannot return to screens opened while signed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void handleNotificationActionClick(View view) {
        // The call button's tag is a phone number string, while every other button carries the
        // AgentNotification.
        if (view.getId() == R.id.btnCall) {
            UtilFunctions.dialPhoneNumber(this, (String) view.getTag());
            return;
        }
        AgentNotification notification = (AgentNotification) view.getTag();
        AgentNotification.ExtraInfo extraInfo = notification.getExtraInfo();
        Class<?> screen;
        // Reply and remark buttons are checked first. Otherwise a positive quote id opens the
        // quote, unless the card is a preferences edit. Example: a quoteId of 0, or
        // PREFERENCES_EDITED, opens PreferenceActivity.
        if (view.getId() == R.id.btnReply) {
            screen = CommentsActivity.class;
        } else if (view.getId() == R.id.btnRemark) {
            screen = RemarkActivity.class;
        } else if (extraInfo.quoteId > 0
                && notification.getNotificationSubCategory() != NotificationSubCat.PREFERENCES_EDITED) {
            screen = QuoteViewActivity.class;
        } else {
            screen = PreferenceActivity.class;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra("trip_id", extraInfo.tripId);
        // The preference screen is given no quote id.
        if (screen != PreferenceActivity.class) {
            intent.putExtra("quote_id", extraInfo.quoteId);
        }
        intent.putExtra("arg_user", extraInfo.userInfo);
        // With CLEAR_TOP and SINGLE_TOP, a screen already in the task is brought forward and
        // receives this intent in onNewIntent. CommentsActivity and PreferenceActivity handle that
        // call.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
