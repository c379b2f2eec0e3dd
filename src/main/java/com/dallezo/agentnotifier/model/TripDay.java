/*
 * Maps one JSON itinerary entry, pairing a day number with that day's description text.
 */
package com.dallezo.agentnotifier.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripDay {
    @Expose
    @SerializedName("day_of_itinerary")
    public int dayOfItinerary;

    @Expose
    public String description;
}
