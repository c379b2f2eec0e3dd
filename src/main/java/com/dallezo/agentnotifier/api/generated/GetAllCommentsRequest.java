/*
 * Fetches comments for a trip and a quote. The two int ids and the timestamp string are stored at
 * construction and passed in that order to getAllComments, which returns an Observable of
 * CommentData.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.CommentData;

import rx.Observable;

public class GetAllCommentsRequest extends APIBaseRequest<CommentData> {

    private final int trip_id, quoteId;
    private final String timeStamp;

    public GetAllCommentsRequest(int trip_id, int quoteId, String timeStamp) {
        this.trip_id = trip_id;
        this.quoteId = quoteId;
        this.timeStamp = timeStamp;
    }

    @Override
    public Observable<CommentData> loadDataFromNetwork() {
        return getService().getAllComments(trip_id, quoteId, timeStamp);
    }
}
