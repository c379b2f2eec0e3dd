package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.apq;
import unnamed.aps;

public class Quote implements Parcelable {
    public static final int STATUS_ACTIVE_QUOTE = 1;
    public static final int STATUS_INVOICE_PENDING = 2;
    public static final int STATUS_INVOICE_GENERATED = 3;
    public static final int STATUS_CONVERTED = 4;
    public static final int STATUS_CANCELLED = 5;
    public static final int STATUS_PAYMENT_PENDING = 6;
    public static final int STATUS_REJECTED = 8;
    public static final int AGENT_QUOTE = 1;
    public static final int AGENT_QUOTE_UPDATE = 2;

    @apq
    public User user;
    @apq
    @aps(a = "type_of_trip")
    public String tripType;
    @apq
    public InvoiceDetail.Invoice invoice;
    @apq
    public String flights;
    @apq
    public String cabs;
    @apq
    public String currency = "rupee";
    @apq
    public int days;
    @apq
    public int status;
    @apq
    public int id;
    @apq
    public int price;
    @apq
    @aps(a = "flight_cost")
    public int flightCost;
    @apq
    @aps(a = "visa_cost")
    public int visaCost;

    @apq
    @aps(a = "requested_trip_id")
    public int requestedTripId;
    @apq
    @aps(a = "user_id")
    public int userId;
    @aps(a = "hotels")
    public String hotels;
    @apq
    @aps(a = "terms_conditions")
    public String termsConditions;
    @aps(a = "included")
    public String includes = "";
    @aps(a = "excluded")
    public String excludes = "";
    @aps(a = "description")
    public String description = "";
    @aps(a = "places")
    public String places = "";
    @aps(a = "perperson")
    public String perperson = "per person";
    @apq
    @aps(a = "is_full_payment")
    public boolean isFullPayment;
    @aps(a = "need_reply")
    public int agentUpdate;

    public Quote() {
    }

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
        isFullPayment = in.readByte() != 0;
        termsConditions = in.readString();
    }

    @Override
    public int describeContents() {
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
        dest.writeByte((byte) (isFullPayment ? 1 : 0));
        dest.writeString(termsConditions);
    }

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
