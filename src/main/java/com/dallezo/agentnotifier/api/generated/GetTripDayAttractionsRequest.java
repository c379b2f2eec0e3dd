/*
 * Loads TripDays for a quote: the int quote id captured by the constructor is passed to
 * getTripDayAttractions on the service and its Observable returned.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.TripDays;

import rx.Observable;

public class GetTripDayAttractionsRequest extends APIBaseRequest<TripDays> {

    private final int QuoteID;

    public GetTripDayAttractionsRequest(int quoteId) {
        QuoteID = quoteId;
    }

    @Override
    public Observable<TripDays> loadDataFromNetwork() {
        return getService().getTripDayAttractions(QuoteID);
    }

}
