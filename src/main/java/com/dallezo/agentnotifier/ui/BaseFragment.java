/*
 * Base for the app's fragments: onAttach takes the event logger from the application's component,
 * and subclasses get the API manager, an event sender with the logger's Segment flag on and its CT
 * flag off, the hosting activity's login launch and string-array lookup.
 */
package com.dallezo.agentnotifier.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.analytics.EventLogger;
import com.dallezo.agentnotifier.api.ApiManagerInjectHelper;
import com.dallezo.agentnotifier.api.retrofit2.APIManager;
import com.dallezo.agentnotifier.app.ApplicationInjectHelper;

/**
 * Common base of the app's fragments: analytics, api access and the way back to login.
 */
public class BaseFragment extends Fragment {

    /**
     * Null until onAttach, so calling sendSegEvent before the fragment is attached throws
     * NullPointerException.
     */
    protected EventLogger mEventLogger;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mEventLogger = ApplicationInjectHelper.getApplicationComponent(context.getApplicationContext()).getEventLogger();
    }

    protected APIManager getApiManager() {
        return ApiManagerInjectHelper.getApiManagerComponent().getApiManager();
    }

    public void sendSegEvent(String eventName, TrackableHashMap properties) {
        mEventLogger.withSegment(true);
        mEventLogger.withCT(false);
        mEventLogger.send(eventName, properties);
    }

    /**
     * Throws ClassCastException unless the host activity is a BaseActivity.
     */
    protected void launchLoginActivity() {
        ((BaseActivity) getActivity()).launchLoginActivity();
    }

    protected String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }
}
