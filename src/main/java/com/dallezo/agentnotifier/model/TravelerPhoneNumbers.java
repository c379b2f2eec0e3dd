/*
 * Holds a traveller's mobile numbers as Gson reads them from the "mobile_nos" key. Both the holder
 * and each MobileNo are Parcelable. The holder writes its list with writeTypedList, and each
 * MobileNo is flattened as two strings.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TravelerPhoneNumbers implements Parcelable {

    @Expose
    @SerializedName("mobile_nos")
    public List<MobileNo> mobileNos = new ArrayList<>();

    private TravelerPhoneNumbers(Parcel in) {
        // The list read from the parcel is the one the field initializer already created.
        in.readTypedList(mobileNos, MobileNo.CREATOR);
    }

    public TravelerPhoneNumbers() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The CREATOR-based read on the other side expects a typed list here, so the two methods
        // must change together.
        dest.writeTypedList(mobileNos);
    }

    public static final Creator<TravelerPhoneNumbers> CREATOR = new Creator<TravelerPhoneNumbers>() {
        @Override
        public TravelerPhoneNumbers createFromParcel(Parcel in) {
            return new TravelerPhoneNumbers(in);
        }

        @Override
        public TravelerPhoneNumbers[] newArray(int size) {
            return new TravelerPhoneNumbers[size];
        }
    };

    /**
     * One phone number: the formatted text plus its country code.
     */
    public static class MobileNo implements Parcelable {
        @Expose
        public String formatted;

        @Expose
        @SerializedName("country_code")
        public String countryCode;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(formatted);
            dest.writeString(countryCode);
        }

        public static final Creator<MobileNo> CREATOR = new Creator<MobileNo>() {
            @Override
            public MobileNo createFromParcel(Parcel in) {
                return new MobileNo(in);
            }

            @Override
            public MobileNo[] newArray(int size) {
                return new MobileNo[size];
            }
        };

        public MobileNo() {
        }

        /**
         * Reads formatted, then countryCode, matching the order writeToParcel writes them.
         */
        private MobileNo(Parcel in) {
            formatted = in.readString();
            countryCode = in.readString();
        }
    }
}
