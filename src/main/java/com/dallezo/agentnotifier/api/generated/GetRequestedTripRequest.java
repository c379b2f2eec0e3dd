package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.RequestedTrip;

import unnamed.ApiCall;

public class GetRequestedTripRequest extends APIBaseRequest<RequestedTrip> {

    private final int requestedTripId;

    public GetRequestedTripRequest(int requestedTripId) {
        this.requestedTripId = requestedTripId;
    }

    @Override
    public ApiCall<RequestedTrip> loadDataFromNetwork() {
        return getService().getRequestedTrip(requestedTripId);
    }
}
