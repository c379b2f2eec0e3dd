/*
 * Holds a list of comments and a timestamp string that Gson fills from JSON.
 */
package com.dallezo.agentnotifier.model;

import com.google.gson.annotations.SerializedName;

public class CommentData {

    @SerializedName("comments")
    public Comment.List comments;

    @SerializedName("timestamp")
    public String timestamp;

}
