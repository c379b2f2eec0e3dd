/*
 * Holds one destination's names, image links, budget, agent count, booking text, best visiting
 * time, currency and coordinates. It is read from JSON by Gson and passed through Android Parcels.
 * String fields start as empty text and currency starts as "rupee", so a newly made object has no
 * null strings.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Destination implements Parcelable {

    @Expose
    public String name = "";

    @Expose
    @SerializedName("medium_image")
    public String mediumImage = "";

    @Expose
    @SerializedName("large_image")
    public String largeImage = "";

    @Expose
    public int id;

    @Expose
    @SerializedName("min_budget")
    public int minBudget;

    @Expose
    @SerializedName("agent_count")
    public int agentsCount;

    @Expose
    @SerializedName("bookings")
    public String bookings = "";

    @Expose
    @SerializedName("best_time_to_visit")
    public String best_time_to_visit = "";

    @Expose
    public String currency = "rupee";

    @SerializedName("latitude")
    public float latitude = 0.0f;

    @SerializedName("longitude")
    public float longitude = 0.0f;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the same order and with the same types as writeToParcel: id, name,
     * minBudget, agentsCount, both images, bookings, best_time_to_visit, currency, latitude and
     * longitude. Changing the order on one side only would shift every later value into the wrong
     * field.
     */
    private Destination(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        minBudget = parcel.readInt();
        agentsCount = parcel.readInt();
        mediumImage = parcel.readString();
        largeImage = parcel.readString();
        bookings = parcel.readString();
        best_time_to_visit = parcel.readString();
        currency = parcel.readString();
        latitude = parcel.readFloat();
        longitude = parcel.readFloat();
    }

    public Destination() {

    }
    /**
     * Android uses this to rebuild Destination objects and arrays from a Parcel through the
     * private constructor.
     */
    public static final Creator<Destination> CREATOR = new Creator<Destination>() {
        @Override
        public Destination createFromParcel(final Parcel source) {
            return new Destination(source);
        }

        @Override
        public Destination[] newArray(final int size) {
            return new Destination[size];
        }
    };

    /**
     * Sets the wire layout that the Parcel constructor reads back; any field added here must be
     * read at the same position there.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(minBudget);
        dest.writeInt(agentsCount);
        dest.writeString(mediumImage);
        dest.writeString(largeImage);
        dest.writeString(bookings);
        dest.writeString(best_time_to_visit);
        dest.writeString(currency);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }

}
