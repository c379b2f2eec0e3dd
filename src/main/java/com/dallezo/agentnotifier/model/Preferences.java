/*
 * Holds one question-and-answer preference from JSON, keyed by customization_id, and can pass
 * through an Android Parcel. The private constructor reads the five fields in the order
 * writeToParcel writes them.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Preferences implements Parcelable {
    @Expose
    public String question;

    @Expose
    public String answer;

    @SerializedName("answerids")
    public String answerIds;

    @Expose
    @SerializedName("customization_id")
    public int id;

    /**
     * Stays other when JSON has no qtype; a parcel round trip keeps whatever value was written,
     * null included.
     */
    @Expose
    @SerializedName("qtype")
    public String qtype = "other";


    public Preferences() {
    }

    private Preferences(Parcel in) {
        question = in.readString();
        answer = in.readString();
        answerIds = in.readString();
        id = in.readInt();
        qtype = in.readString();
    }

    public static final Creator<Preferences> CREATOR = new Creator<Preferences>() {
        @Override
        public Preferences createFromParcel(Parcel in) {
            return new Preferences(in);
        }

        @Override
        public Preferences[] newArray(int size) {
            return new Preferences[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
        dest.writeString(answerIds);
        dest.writeInt(id);
        dest.writeString(qtype);
    }
}
