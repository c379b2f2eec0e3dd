/*
 * Fetches the remarks for one quote, whose id is kept as a string, by calling getAllRemarks on the
 * service from getService; results arrive as RemarkApiResponse.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.response.RemarkApiResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;

import rx.Observable;

public class GetAllRemarksRequest extends APIBaseRequest<RemarkApiResponse> {

    private final String quote_id;

    public GetAllRemarksRequest(String quote_id) {
        this.quote_id = quote_id;
    }

    @Override
    public Observable<RemarkApiResponse> loadDataFromNetwork() {
        return getService().getAllRemarks(quote_id);
    }
}
