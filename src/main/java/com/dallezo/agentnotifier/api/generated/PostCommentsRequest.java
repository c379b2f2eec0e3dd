/*
 * Posts a list of comments for a requested trip and quote. The header, the two int ids and the
 * Comment list are captured at construction and passed to postComments in that order, giving an
 * Observable of Comment.List.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.Comment;

import java.util.List;

import rx.Observable;

public class PostCommentsRequest extends APIBaseRequest<Comment.List> {

    private final int requestedTripId, quoteId;
    /**
     * Only the list reference is stored, so whatever it holds when loadDataFromNetwork runs is
     * what gets sent.
     */
    private final List<Comment> commentPostList;
    private final String header;

    public PostCommentsRequest(String header, int requestedTripId, int quoteId, List<Comment> commentPostList) {
        this.header = header;
        this.requestedTripId = requestedTripId;
        this.quoteId = quoteId;
        this.commentPostList = commentPostList;
    }

    @Override
    public Observable<Comment.List> loadDataFromNetwork() {
        return getService().postComments(header, requestedTripId, quoteId, commentPostList);
    }
}
