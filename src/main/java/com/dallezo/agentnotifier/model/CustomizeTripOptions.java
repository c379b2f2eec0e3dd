/*
 * Describes a request to customize a trip: traveller counts, contact details, route, start date,
 * budget, trip stage, flight flexibility and a list of preferences. Each Preference links a
 * customization id to its chosen Options and may carry the Customization, which holds a question
 * type and its offered options.
 */
package com.dallezo.agentnotifier.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomizeTripOptions {

    /**
     * adult and child are both exposed to JSON under their field names.
     */
    @Expose
    public int adult, child;
    @Expose
    public String email;
    @Expose
    @SerializedName("phone_no")
    public String phoneNo;

    @SerializedName("info")
    public String info;

    @SerializedName ("trip_days")
    public int tripDays;

    @Expose
    @SerializedName ("from_loc")
    public String fromLoc;

    @Expose
    @SerializedName ("to_loc")
    public String toLoc;

    @Expose
    @SerializedName ("start_date")
    public String startDate;

    @Expose
    public String budget;

    @Expose
    public List<Preference> preferences = new ArrayList<>();

    @Expose
    @SerializedName("trip_stage")
    public int tripStage;

    @Expose
    @SerializedName("flight_flexible")
    public boolean flightFlexible;

    /**
     * One chosen customization: customizationId names it, options holds the picked answers, and
     * customization may carry the full question.
     */
    public static class Preference {

        @SerializedName ("customization_id")
        public int customizationId;

        public List<Option> options = new ArrayList<>();

        @Expose
        public Customization customization;
    }

    public static class Customization {

        @SerializedName("id")
        public int id;

        public String title;

        @Expose
        public String qtype;

        @Expose
        public ArrayList<Option> options = new ArrayList<>();
    }

    /**
     * One answer choice. tags defaults to an empty string and val starts as an empty list.
     */
    public static class Option {
        @Expose
        public String name;

        @SerializedName("id")
        public int optionId;

        @Expose
        public String misc;

        @Expose
        @SerializedName("tags")
        public String tags = "";

        public List<String> val = new ArrayList<>();

        /**
         * Compares only optionId, so a list lookup such as contains or indexOf finds an option by
         * id regardless of its name or tags.
         */
        public boolean equals(Object object) {
            return optionId == ((Option)object).optionId;
        }
    }

}
