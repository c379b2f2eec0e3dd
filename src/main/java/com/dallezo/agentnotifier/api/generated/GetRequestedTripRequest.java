/*
 * Loads a RequestedTrip by its int id. The id is fixed at construction and passed to
 * getRequestedTrip on the service from getService, whose Observable is returned as is.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.RequestedTrip;

import rx.Observable;

public class GetRequestedTripRequest extends APIBaseRequest<RequestedTrip> {

    private final int requestedTripId;

    public GetRequestedTripRequest(int requestedTripId) {
        this.requestedTripId = requestedTripId;
    }

    @Override
    public Observable<RequestedTrip> loadDataFromNetwork() {
        return getService().getRequestedTrip(requestedTripId);
    }
}
