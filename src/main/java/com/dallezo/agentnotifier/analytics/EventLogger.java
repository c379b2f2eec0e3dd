/*
 * Turns screen-level calls into MEvent objects and hands them to AnalyticsManager.reportEvent,
 * adding user, time and platform data to the attributes. The withSegment and withCT flags are
 * stored on the logger and stamped onto each event it sends afterwards.
 */
package com.dallezo.agentnotifier.analytics;

import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.model.MEvent;
import com.dallezo.agentnotifier.model.User;

import java.util.HashMap;

public class EventLogger implements EventConstants {
    private AnalyticsManager analyticsManager;

    private User mUser;
    /**
     * Both start false and keep their last set value for all later sends.
     */
    private boolean withSegment, withCT;

    public EventLogger(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
        this.mUser = analyticsManager.mUser;
    }

    public void withSegment(boolean withSegment){
        this.withSegment = withSegment;
    }
    public void withCT(boolean withCT){
        this.withCT = withCT;
    }
    /**
     * Writes into the caller's map rather than a copy, so a null map throws NullPointerException.
     * It adds role, platform, timestamp and action, plus user_id when the manager has a user. The
     * user is re-read from the manager on every call.
     */
    public void send(String event, String event_action, HashMap<String, Object> attributes) {
        mUser = analyticsManager.mUser;
        attributes.put(p_user_role, EventConstants.USER_ROLE);
        attributes.put(p_platform, ANDROID);
        attributes.put(p_timestamp, DateTimeUtils.getCurrentDateTime());

        if (mUser != null) {
            attributes.put(p_user_id, mUser.id);
        }

        attributes.put(p_Action, event_action);
        MEvent mEvent = MEvent.create(event, attributes, event, "");
        mEvent.segment = withSegment;
        mEvent.CT = withCT;
        analyticsManager.reportEvent(mEvent);
    }

    /**
     * Reads the user from preferences only when the manager has a Context; otherwise the user kept
     * from the constructor or a previous call is used. Adds timestamp, user_id and session_uuid,
     * but no role, platform or action.
     */
    public void send(String event, HashMap<String, Object> attributes) {
        if(analyticsManager.mContext!=null) {
            mUser = PreferenceUtils.getUser(analyticsManager.mContext);
        }
        attributes.put(p_timestamp, DateTimeUtils.getCurrentDateTime());
        if (mUser != null)
            attributes.put(p_user_id, mUser.id);
        if(analyticsManager.mContext!=null)
            attributes.put(p_session_uuid,AUtils.getSessionUUId());
        MEvent mEvent = MEvent.create(event, attributes, event, "");
        mEvent.segment = withSegment;
        mEvent.CT = withCT;
        analyticsManager.reportEvent(mEvent);
    }

    /**
     * Builds a fresh one-entry map with no added properties. It passes property and value as
     * MEvent.create's last two arguments, where the other overloads pass the event name and an
     * empty string.
     */
    public void send(String event, String property, String value) {
        HashMap<String, Object> attributes = new HashMap<>(1);
        attributes.put(property, value);
        MEvent mEvent = MEvent.create(event, attributes, property, value);
        mEvent.segment = withSegment;
        mEvent.CT = withCT;
        analyticsManager.reportEvent(mEvent);
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }
}
