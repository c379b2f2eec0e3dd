/*
 * Holds one shared login cookie string, reached through getInstance, which creates an instance on
 * first use.
 */
package com.dallezo.agentnotifier.api;

/**
 * Singleton class for wrapper on network cookies
 */
public class AgentCookieManager implements APIConstants {
    private static AgentCookieManager mAgentCookieManager;
    private String loginCookie;

    /**
     * Every constructor call becomes the shared instance, so a later new call hides any cookie set
     * earlier.
     */
    public AgentCookieManager() {
        mAgentCookieManager = this;
    }

    public static AgentCookieManager getInstance() {
        if (mAgentCookieManager == null)
            new AgentCookieManager();
        return mAgentCookieManager;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }
}
