package com.dallezo.agentnotifier;

import android.app.Application;

import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.analytics.AnalyticsInjectHelper;
import com.dallezo.agentnotifier.api.AgentCookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentApplication extends Application {

    private static AgentApplication sInstance;

    /** The messages shown so far in each notification, by notification tag. */
    private final Map<String, List<String>> mNotificationMessages = new HashMap<>();

    private String mSessionUUid;
    private long mSavedSession;

    /** The quote whose chat screen is open, 0 when none is. */
    private int mActiveChatQuoteId;

    public static AgentApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // the session of the last sign-in goes on every request
        AgentCookieManager.getInstance().setLoginCookie(PreferenceUtils.getAuthCookie(this));
        // a token refreshed before any screen has run goes to CleverTap through the analytics manager
        AnalyticsInjectHelper.getAnalyticsComponent(this).getAnalyticsManager();
    }

    public synchronized void addNotificationMessage(String tag, String message) {
        List<String> messages = mNotificationMessages.get(tag);
        if (messages == null) {
            messages = new ArrayList<>();
            mNotificationMessages.put(tag, messages);
        }
        messages.add(message);
    }

    public synchronized List<String> getNotificationMessage(String tag) {
        return mNotificationMessages.get(tag);
    }

    public synchronized void clearNotificationMessages(String tag) {
        mNotificationMessages.remove(tag);
    }

    public String getSessionUUid() {
        return mSessionUUid;
    }

    public void setSessionUUid(String sessionUUid) {
        this.mSessionUUid = sessionUUid;
    }

    public long getSavedSession() {
        return mSavedSession;
    }

    public void setSavedSession(long savedSession) {
        this.mSavedSession = savedSession;
    }

    /**
     * @return whether the chat screen of the quote is open right now
     */
    public boolean isChatActive(int quoteId) {
        return quoteId != 0 && mActiveChatQuoteId == quoteId;
    }

    /** Called by the chat screen when it comes to the front. */
    public void setChatActive(int quoteId) {
        mActiveChatQuoteId = quoteId;
    }

    /** Called by the chat screen of the quote when it leaves the front. */
    public void clearChatActive(int quoteId) {
        if (mActiveChatQuoteId == quoteId) {
            mActiveChatQuoteId = 0;
        }
    }
}
