/*
 * Posts one RemarkData for a trip and a quote whose ids are strings. The header, trip id, quote id
 * and remark are stored at construction and passed to postRemark in that order, giving an
 * Observable of RemarkResponse.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.response.RemarkResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.RemarkData;

import rx.Observable;

public class PostRemarkRequest extends APIBaseRequest<RemarkResponse> {

    private final String header, tripId, quoteId;
    private final RemarkData remarkData;

    public PostRemarkRequest(String header, String tripId, String quoteId, RemarkData remarkData) {
        this.header = header;
        this.tripId = tripId;
        this.quoteId = quoteId;
        this.remarkData = remarkData;
    }

    @Override
    public Observable<RemarkResponse> loadDataFromNetwork() {
        return getService().postRemark(header, tripId, quoteId, remarkData);
    }
}
