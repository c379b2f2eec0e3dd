package com.dallezo.agentnotifier.api;

/**
 * Constants related to api
 */
public interface APIConstants {
    String BASE_URL = "https://tourportal.example";

    /**
     * Relative path; appended to BASE_URL it gives the full sign-in address.
     */
    String LOGIN_URL = "/users/sign_in";
}
