package com.dallezo.agentnotifier.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.apq;
import unnamed.aps;

public class TripDays {
    @apq
    @aps(a = "id")
    public int quoteID;

    @apq
    @aps(a = "trip_days")
    public List<TripDay> tripDays = new ArrayList<>();
}
