/*
 * Models a traveller's trip request with its quotes and answered preference questions, filled by
 * Gson and carried between components as a Parcelable. getRequestedTripWithoutQuote makes a
 * trimmed copy that fills the single destination field. getRequestedTripWithSingleQuote builds on
 * that copy. parseAllPreferences walks the preferences list and sorts each answer into a
 * RequestPreferences holder, using the two parse helpers. Those helpers split the ';'-separated
 * answer text and the ','-separated id lists into Option objects. The Parcel constructor must read
 * in the same order writeToParcel writes.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallezo.agentnotifier.model.CustomizeTripOptions.Customization;
import com.dallezo.agentnotifier.model.CustomizeTripOptions.Option;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestedTrip implements Parcelable {

    /**
     * Text values compared against the string status field, unlike the integer codes in Quote.
     */
    public static final String STATUS_CONVERTED = "Converted";
    public static final String STATUS_CANCELED = "Cancelled";

    @Expose
    public int adult;

    @Expose
    public String budget;

    @Expose
    public int child;

    @Expose
    @SerializedName("from_loc")
    public String fromLoc;

    @SerializedName("info")
    public String additionalInfo;

    @Expose
    @SerializedName("start_date")
    public String startDate;

    @Expose
    @SerializedName("to_loc")
    public String toLoc;

    @Expose
    @SerializedName("trip_days")
    public int tripDays;

    @Expose
    public String currency = "rupee";

    @Expose
    public String email;

    @Expose
    @SerializedName("get_phone_nos_traveller")
    public TravelerPhoneNumbers phoneNumbers;

    @Expose
    public int id;

    @Expose
    public String status;

    @Expose
    @SerializedName("user_id")
    public int userId;

    /**
     * These lists start empty, but Gson replaces a list with null when the JSON holds an explicit
     * null. That is why the code below checks destinations for null.
     */
    @Expose
    public List<Destination> destinations = new ArrayList<>();

    @Expose
    public List<Quote> quotes = new ArrayList<>();

    @Expose
    public List<Preferences> preferences = new ArrayList<>();

    @Expose
    @SerializedName("trip_stage")
    public int tripStage = 1;

    /**
     * Not mapped from JSON. It is set by getRequestedTripWithoutQuote and used by
     * getDestinationName only when the destinations list is empty.
     */
    public Destination destination;

    /**
     * The copy shares the phoneNumbers and preferences objects with this trip instead of
     * duplicating them. Its quotes and destinations stay the empty lists made by the field
     * initializers.
     */
    public RequestedTrip getRequestedTripWithoutQuote() {
        RequestedTrip requestedTrip = new RequestedTrip();
        requestedTrip.id = id;
        requestedTrip.userId = userId;
        requestedTrip.budget = budget;
        requestedTrip.adult = adult;
        requestedTrip.child = child;
        requestedTrip.currency = currency;
        requestedTrip.startDate = startDate;
        requestedTrip.tripDays = tripDays;
        requestedTrip.tripStage = tripStage;
        requestedTrip.fromLoc = fromLoc;
        requestedTrip.toLoc = toLoc;
        requestedTrip.status = status;
        requestedTrip.email = email;
        requestedTrip.phoneNumbers = phoneNumbers;
        requestedTrip.preferences = this.preferences;
        requestedTrip.tripStage = this.tripStage;
        requestedTrip.additionalInfo = this.additionalInfo;

        // With no destinations, a placeholder Destination named after toLoc is made, so callers of
        // the copy always get a non-null destination.
        if (destinations != null && destinations.size() > 0) {
            requestedTrip.destination = destinations.get(0);
        } else {
            requestedTrip.destination = new Destination();
            requestedTrip.destination.name = toLoc;
        }

        return requestedTrip;
    }

    /**
     * Joins destination names with ", ". For example, destinations "Goa" then "Kerala" give "Goa,
     * Kerala". An empty or null list falls back to the single destination field, and "" is
     * returned if that is null too.
     */
    public String getDestinationName() {
        String name = "";

        if (destinations == null || destinations.size() == 0) {
            if (destination != null) {
                name = destination.name;
            }
        } else {
            for (Destination destination : destinations) {
                if (!TextUtils.isEmpty(name)) {
                    name = name + ", ";
                }
                name = name + destination.name;
            }
        }

        return name;
    }

    /**
     * Only the first quote with a matching id is kept. If none matches, the copy keeps an empty
     * quotes list.
     */
    public RequestedTrip getRequestedTripWithSingleQuote(int quoteId) {
        RequestedTrip requestedTrip = getRequestedTripWithoutQuote();

        for (Quote quote : quotes) {
            if (quote.id == quoteId) {
                List<Quote> list = new ArrayList<>(1);
                list.add(quote);
                requestedTrip.quotes = list;
                break;
            }
        }

        return requestedTrip;
    }

    /**
     * Appends one Option per answer to the caller's list. For example, answer "3 star; 4 star"
     * with ids "11,12" adds ("3 star", 11) and ("4 star", 12). If the two counts differ, nothing
     * is added. An id that is not an integer makes parseInt throw NumberFormatException.
     */
    public void parseOptionPreferences(Preferences p, ArrayList<Option> options) {
        if (p != null && !TextUtils.isEmpty(p.answer) && !TextUtils.isEmpty(p.answerIds)) {
            String[] split = p.answer.trim().split(";");
            String[] splitIds = p.answerIds.trim().split(",");

            if (split.length == splitIds.length) {
                for (int i = 0; i < split.length; i++) {
                    String name = split[i];
                    Option option = new Option();
                    option.name = name.trim();
                    option.optionId = Integer.parseInt(splitIds[i].trim());
                    options.add(option);
                }
            }
        }
    }

    /**
     * Unlike parseOptionPreferences, this method does not check p or its strings, so callers must
     * pass non-empty answer and answerIds. For example, "Sedan:2;SUV:1" with ids "5,6" adds Sedan
     * with id 5 and value "2", then SUV with id 6 and value "1". An entry without exactly one
     * colon is skipped.
     */
    public void parseSubOptionsPreferences(Preferences p, ArrayList<Option> options) {
        String[] split = p.answer.trim().split(";");
        String[] splitIds = p.answerIds.trim().split(",");

        if (split.length == splitIds.length) {
            for (int i = 0; i < split.length; i++) {
                String s = split[i];
                String[] optionData = s.trim().split(":");
                if (optionData.length == 2) {
                    Option option = new Option();
                    option.name = optionData[0].trim();
                    option.optionId = Integer.parseInt(splitIds[i].trim());
                    option.val.add(optionData[1].trim());
                    options.add(option);
                }
            }
        }
    }

    /**
     * Preferences are handled in list order, so a later entry with the same id overwrites an
     * earlier result. The tests run in sequence. Ids 2, 22, 23 and 24 are matched first. Then the
     * qtype test runs, and ids 3 and 7 are reached only when their qtype is none of the four
     * listed.
     */
    public RequestPreferences parseAllPreferences() {
        RequestPreferences prefs = new RequestPreferences();

        for (Preferences p : this.preferences) {

            if (p.id == 2
                    && !TextUtils.isEmpty(p.answerIds)
                    && !TextUtils.isEmpty(p.answer)) {
                // option names are separated by ';', their ids by ','.
                prefs.mHotelPref = new Customization();
                prefs.mHotelPref.id = p.id;
                parseOptionPreferences(p, prefs.mHotelPref.options);

            } else if (p.id == 23) {
                // Any answer other than "NO", including null, marks flights as available.
                if ("NO".equalsIgnoreCase(p.answer)) {
                    prefs.isFlightAvailable = false;
                } else {
                    prefs.isFlightAvailable = true;
                }

            } else if (p.id == 24) {
                // Only "YES" or "NO" changes the value. Any other answer leaves the Boolean null.
                if ("NO".equalsIgnoreCase(p.answer)) {
                    prefs.isCabAvailable = false;
                } else if ("YES".equalsIgnoreCase(p.answer)) {
                    prefs.isCabAvailable = true;
                }
            } else if (p.id == 22) {
                // Only an explicit "NO" sets the flag, so it stays false otherwise.
                if ("NO".equalsIgnoreCase(p.answer)) {
                    prefs.isHotelNotRequired = true;
                }

            } else if (p.qtype.equals("attractions") || p.qtype.equals("cities") || p.qtype.equals("other")
                    || p.qtype.equals("time")) {
                // A bad id stops parsing partway. The half-filled Customization is then never
                // added to mOtherPrefs, and the loop continues.
                try {
                    Customization pref = new Customization();
                    pref.id = p.id;
                    pref.title = p.id == 49 ? "Pick up point " : p.question;
                    parseOptionPreferences(p, pref.options);
                    prefs.mOtherPrefs.add(pref);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (p.id == 3 && !TextUtils.isEmpty(p.answerIds) && !TextUtils.isEmpty(p.answer)) {
                // A cab preference with answers forces isCabAvailable to true, overriding an
                // earlier "NO" from id 24.
                prefs.isCabAvailable = true;
                prefs.mCabPref = new Customization();
                prefs.mCabPref.id = p.id;
                parseSubOptionsPreferences(p, prefs.mCabPref.options);
            } else if (p.id == 7 && !TextUtils.isEmpty(p.answerIds) && !TextUtils.isEmpty(p.answer)) {
                prefs.mAgeGroupPref = new Customization();
                prefs.mAgeGroupPref.id = p.id;
                parseSubOptionsPreferences(p, prefs.mAgeGroupPref.options);
            }
        }

        return prefs;
    }

    public static class RequestPreferences {
        public List<Customization> mOtherPrefs = new ArrayList<>();

        /**
         * A Boolean rather than a boolean, so null can stand for a question that was never
         * answered.
         */
        public Boolean isCabAvailable;
        public boolean isFlightAvailable;
        public boolean isHotelNotRequired;
        public Customization mHotelPref;
        public Customization mAgeGroupPref;
        public Customization mCabPref;
    }

    public RequestedTrip() {

    }

    /**
     * Must read in exactly the order writeToParcel writes. readTypedList fills the lists created
     * by the field initializers, which run before this body.
     */
    private RequestedTrip(Parcel in) {
        adult = in.readInt();
        budget = in.readString();
        child = in.readInt();
        additionalInfo = in.readString();
        fromLoc = in.readString();
        startDate = in.readString();
        toLoc = in.readString();
        tripDays = in.readInt();
        currency = in.readString();
        email = in.readString();
        phoneNumbers = in.readParcelable(TravelerPhoneNumbers.class.getClassLoader());
        id = in.readInt();
        status = in.readString();
        userId = in.readInt();
        in.readTypedList(destinations, Destination.CREATOR);
        in.readTypedList(quotes, Quote.CREATOR);
        preferences = new ArrayList<>();
        in.readTypedList(preferences, Preferences.CREATOR);
        tripStage = in.readInt();
        destination = in.readParcelable(Destination.class.getClassLoader());
    }

    public static final Creator<RequestedTrip> CREATOR = new Creator<RequestedTrip>() {
        @Override
        public RequestedTrip createFromParcel(Parcel in) {
            return new RequestedTrip(in);
        }

        @Override
        public RequestedTrip[] newArray(int size) {
            return new RequestedTrip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout that the private constructor reads back.
        dest.writeInt(adult);
        dest.writeString(budget);
        dest.writeInt(child);
        dest.writeString(additionalInfo);
        dest.writeString(fromLoc);
        dest.writeString(startDate);
        dest.writeString(toLoc);
        dest.writeInt(tripDays);
        dest.writeString(currency);
        dest.writeString(email);
        dest.writeParcelable(phoneNumbers, flags);
        dest.writeInt(id);
        dest.writeString(status);
        dest.writeInt(userId);
        dest.writeTypedList(destinations);
        dest.writeTypedList(quotes);
        dest.writeTypedList(preferences);
        dest.writeInt(tripStage);
        dest.writeParcelable(destination, flags);
    }
}
