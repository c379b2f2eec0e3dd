/*
 * Carries a user between JSON, database rows and Parcels. Gson fills it from API responses through
 * the serialized names, and the Cursor constructor rebuilds it from a stored row. writeToParcel,
 * the Parcel constructor and CREATOR pass it between Android components, so the write and read
 * orders must stay in step field for field.
 */
package com.dallezo.agentnotifier.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user of the app: the signed-in agent (from the sign-in response), the sender of a push
 * ({@code user_info}) or the traveller of a quote.
 */
public class User implements Parcelable {

    /**
     * alternate lets Gson accept user_id as well as id, because the same class parses several
     * payloads; when both appear, the one later in the JSON wins.
     */
    @Expose
    @SerializedName(value = "id", alternate = {"user_id"})
    public int id;

    @Expose
    @SerializedName(value = "email", alternate = {"email_id"})
    public String email;

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("last_name")
    public String lastName;

    @Expose
    @SerializedName("phone_no")
    public String phoneNo;

    @Expose
    @SerializedName(value = "pic", alternate = {"pic_url"})
    public String picFileName;

    @Expose
    @SerializedName(value = "pubnub_info", alternate = {"pubnub"})
    public PubNubInfo pubNubInfo;

    @Expose
    @SerializedName("sub_account_info")
    public SubAccountInfo subAccountInfo;

    @Expose
    @SerializedName("account_type")
    public String accountType;

    public User() {
    }

    /**
     * A row of {@link com.dallezo.agentnotifier.provider.AgentAppContract.User}.
     */
    public User(Cursor c) {
        // The cursor must sit on a row that holds these column names, as the user table and the
        // provider's notification-user projection do; getColumnIndex returns -1 for a missing
        // column.
        id = c.getInt(c.getColumnIndex("user_id"));
        email = c.getString(c.getColumnIndex("email"));
        firstName = c.getString(c.getColumnIndex("first_name"));
        lastName = c.getString(c.getColumnIndex("last_name"));
        phoneNo = c.getString(c.getColumnIndex("phone_no"));
        picFileName = c.getString(c.getColumnIndex("pic_url"));
        // Only the chat channel is restored because the table stores no other PubNub field;
        // subAccountInfo and accountType stay null.
        pubNubInfo = new PubNubInfo();
        pubNubInfo.channels = new PubNubInfo.Channels();
        pubNubInfo.channels.chatChannel = c.getString(c.getColumnIndex("pubnub_channel_name"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the contract that User(Parcel) reads back, so a new field
        // goes in at the same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.phoneNo);
        dest.writeString(this.picFileName);
        // writeParcelable accepts null and writes a marker that readParcelable turns back into
        // null.
        dest.writeParcelable(this.pubNubInfo, flags);
        dest.writeParcelable(this.subAccountInfo, flags);
        dest.writeString(this.accountType);
    }

    protected User(Parcel in) {
        this.id = in.readInt();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.phoneNo = in.readString();
        this.picFileName = in.readString();
        // The nested class's loader lets readParcelable find its CREATOR.
        this.pubNubInfo = in.readParcelable(PubNubInfo.class.getClassLoader());
        this.subAccountInfo = in.readParcelable(SubAccountInfo.class.getClassLoader());
        this.accountType = in.readString();
    }

    /**
     * Required by Parcelable: the framework looks up this static field to rebuild users from a
     * Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The sub account the agent signed in with, if any.
     */
    public static class SubAccountInfo implements Parcelable {

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName(value = "email", alternate = {"email_id"})
        public String email;

        public SubAccountInfo() {
        }

        /**
         * Reads name and then email, the order in which writeToParcel writes them.
         */
        protected SubAccountInfo(Parcel in) {
            this.name = in.readString();
            this.email = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.email);
        }

        public static final Parcelable.Creator<SubAccountInfo> CREATOR = new Parcelable.Creator<SubAccountInfo>() {
            @Override
            public SubAccountInfo createFromParcel(Parcel source) {
                return new SubAccountInfo(source);
            }

            @Override
            public SubAccountInfo[] newArray(int size) {
                return new SubAccountInfo[size];
            }
        };
    }
}
