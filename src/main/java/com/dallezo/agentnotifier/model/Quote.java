/*
 * Holds one quote for a requested trip as Gson reads it from JSON and as Android passes it between
 * components in a Parcel. The JSON keys come from @SerializedName where they differ from the field
 * names. The private Parcel constructor rebuilds an instance by reading fields in exactly the
 * order writeToParcel writes them, so the two lists must be changed together. The nested User and
 * InvoiceDetail.Invoice objects travel as their own Parcelables.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quote implements Parcelable {
    /**
     * Integer codes that the status field is compared against.
     */
    public static final int STATUS_ACTIVE_QUOTE = 1;
    public static final int STATUS_INVOICE_PENDING = 2;
    public static final int STATUS_INVOICE_GENERATED = 3;
    public static final int STATUS_CONVERTED = 4;
    public static final int STATUS_CANCELLED = 5;
    public static final int STATUS_PAYMENT_PENDING = 6;
    public static final int STATUS_REJECTED = 8;
    public static final int AGENT_QUOTE = 1;
    public static final int AGENT_QUOTE_UPDATE = 2;

    @Expose
    public User user;
    @Expose
    @SerializedName("type_of_trip")
    public String tripType;
    @Expose
    public InvoiceDetail.Invoice invoice;
    @Expose
    public String flights;
    @Expose
    public String cabs;
    /**
     * Gson builds the object through the no-arg constructor, so these defaults stay when the JSON
     * omits the key. A parcel round trip instead restores whatever was written, including null.
     */
    @Expose
    public String currency = "rupee";
    @Expose
    public int days;
    @Expose
    public int status;
    @Expose
    public int id;
    @Expose
    public int price;
    @Expose
    @SerializedName("flight_cost")
    public int flightCost;
    @Expose
    @SerializedName("visa_cost")
    public int visaCost;

    @Expose
    @SerializedName("requested_trip_id")
    public int requestedTripId;
    @Expose
    @SerializedName("user_id")
    public int userId;
    @SerializedName("hotels")
    public String hotels;
    @Expose
    @SerializedName("terms_conditions")
    public String termsConditions;
    @SerializedName("included")
    public String includes = "";
    @SerializedName("excluded")
    public String excludes = "";
    @SerializedName("description")
    public String description = "";
    @SerializedName("places")
    public String places = "";
    @SerializedName("perperson")
    public String perperson = "per person";
    @Expose
    @SerializedName("is_full_payment")
    public boolean isFullPayment;
    /**
     * An int read from the "need_reply" key. The shown code does not tie it to the AGENT_QUOTE
     * constants.
     */
    @SerializedName("need_reply")
    public int agentUpdate;

    public Quote() {
    }

    /**
     * The read order here must match writeToParcel field for field, or every later value comes
     * back shifted into the wrong field.
     */
    private Quote(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        invoice = in.readParcelable(InvoiceDetail.Invoice.class.getClassLoader());
        currency = in.readString();
        days = in.readInt();
        status = in.readInt();
        id = in.readInt();
        price = in.readInt();
        requestedTripId = in.readInt();
        userId = in.readInt();
        flights = in.readString();
        includes = in.readString();
        excludes = in.readString();
        description = in.readString();
        places = in.readString();
        perperson = in.readString();
        tripType = in.readString();
        agentUpdate = in.readInt();
        // The boolean travels as one byte, and any nonzero value reads back as true.
        isFullPayment = in.readByte() != 0;
        termsConditions = in.readString();
        cabs = in.readString();
        hotels = in.readString();
        flightCost = in.readInt();
        visaCost = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(invoice, flags);
        dest.writeString(currency);
        dest.writeInt(days);
        dest.writeInt(status);
        dest.writeInt(id);
        dest.writeInt(price);
        dest.writeInt(requestedTripId);
        dest.writeInt(userId);
        dest.writeString(flights);
        dest.writeString(includes);
        dest.writeString(excludes);
        dest.writeString(description);
        dest.writeString(places);
        dest.writeString(perperson);
        dest.writeString(tripType);
        dest.writeInt(agentUpdate);
        // The boolean is written as 1 or 0 because the constructor reads it back with readByte.
        dest.writeByte((byte) (isFullPayment ? 1 : 0));
        dest.writeString(termsConditions);
        dest.writeString(cabs);
        dest.writeString(hotels);
        dest.writeInt(flightCost);
        dest.writeInt(visaCost);
    }

    /**
     * Android finds this factory through the public static field named CREATOR, so the name cannot
     * change.
     */
    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };
}
