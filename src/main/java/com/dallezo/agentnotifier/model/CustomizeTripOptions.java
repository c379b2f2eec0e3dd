package com.dallezo.agentnotifier.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.apq;
import unnamed.aps;

public class CustomizeTripOptions {

    @apq
    public int adult, child;
    @apq
    public String email;
    @apq
    @aps(a = "phone_no")
    public String phoneNo;

    @aps(a = "info")
    public String info;

    @aps (a = "trip_days")
    public int tripDays;

    @apq
    @aps (a = "from_loc")
    public String fromLoc;

    @apq
    @aps (a = "to_loc")
    public String toLoc;

    @apq
    @aps (a = "start_date")
    public String startDate;

    @apq
    public String budget;

    @apq
    public List<Preference> preferences = new ArrayList<>();

    @apq
    @aps(a = "trip_stage")
    public int tripStage;

    @apq
    @aps(a = "flight_flexible")
    public boolean flightFlexible;

    public static class Preference {

        @aps (a = "customization_id")
        public int customizationId;

        public List<Option> options = new ArrayList<>();

        @apq
        public Customization customization;
    }

    public static class Customization {

        @aps(a = "id")
        public int id;

        public String title;

        @apq
        public String qtype;

        @apq
        public ArrayList<Option> options = new ArrayList<>();
    }

    public static class Option {
        @apq
        public String name;

        @aps(a = "id")
        public int optionId;

        @apq
        public String misc;

        @apq
        @aps(a = "tags")
        public String tags = "";

        public List<String> val = new ArrayList<>();

        public boolean equals(Object object) {
            return optionId == ((Option)object).optionId;
        }
    }

}
