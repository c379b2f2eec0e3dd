package com.dallezo.agentnotifier.api.response;

import com.dallezo.agentnotifier.model.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of the sign-in: the signed-in user, saved as the preference "user"
 */
public class LoginResponse {

    @Expose
    @SerializedName(value = "success")
    public boolean success;

    @Expose
    @SerializedName(value = "error")
    public String error;

    @Expose
    @SerializedName(value = "user")
    public User user;
}
