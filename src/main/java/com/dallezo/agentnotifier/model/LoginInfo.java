/*
 * Builds the nested sign-in body: the constructor wraps the email and password in a Credentials
 * object, so Gson writes them under the "user" key.
 */
package com.dallezo.agentnotifier.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-in credentials, sent to APIConstants.LOGIN_URL as {"user":{"email":..,"password":..}}
 */
public class LoginInfo {

    @Expose
    @SerializedName("user")
    public Credentials user;

    /**
     * Neither argument is checked, and Gson's default setup leaves null fields out of the JSON.
     */
    public LoginInfo(String email, String password) {
        user = new Credentials();
        user.email = email;
        user.password = password;
    }

    public static class Credentials {
        @Expose
        @SerializedName("email")
        public String email;

        @Expose
        @SerializedName("password")
        public String password;
    }
}
