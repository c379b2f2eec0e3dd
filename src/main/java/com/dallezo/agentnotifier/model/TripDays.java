/*
 * Maps a JSON object whose "id" is read as a quote id, together with that quote's list of
 * itinerary days.
 */
package com.dallezo.agentnotifier.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripDays {
    @Expose
    @SerializedName("id")
    public int quoteID;

    @Expose
    @SerializedName("trip_days")
    public List<TripDay> tripDays = new ArrayList<>();
}
