package com.dallezo.agentnotifier.model;

import unnamed.aps;

public class CommentData {

    @aps(a = "comments")
    public Comment.List comments;

    @aps(a = "timestamp")
    public String timestamp;

}
