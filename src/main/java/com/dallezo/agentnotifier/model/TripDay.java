package com.dallezo.agentnotifier.model;

import unnamed.apq;
import unnamed.aps;

public class TripDay {
    @apq
    @aps(a = "day_of_itinerary")
    public int dayOfItinerary;

    @apq
    public String description;
}
