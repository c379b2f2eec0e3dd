/*
 * Holds keys, heartbeat settings and a chat channel name read from JSON, and lets them pass
 * through an Android Parcel. The outer class writes its five simple fields and then the nested
 * Channels object; the private constructor reads them back in that same order. Channels carries
 * only the chat channel name.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PubNubInfo implements Parcelable {

    @Expose
    @SerializedName("heartbeat")
    public int heartbeat;

    @Expose
    @SerializedName("heartbeat_intervals")
    public int heartbeatIntervals;

    @Expose
    @SerializedName("subscribe_key")
    public String subscribeKey;

    @Expose
    @SerializedName("publish_key")
    public String publishKey;

    @Expose
    @SerializedName("auth_key")
    public String authKey;

    @Expose
    @SerializedName("channels")
    public Channels channels;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel starts with the two keys, not with the declaration order; the private
        // constructor must read in this order, so changing one side alone misreads every later
        // field.
        dest.writeString(this.subscribeKey);
        dest.writeString(this.publishKey);
        dest.writeInt(this.heartbeat);
        dest.writeInt(this.heartbeatIntervals);
        dest.writeString(this.authKey);
        // writeParcelable stores the class name with the object, and a null channels is written as
        // null and read back as null.
        dest.writeParcelable(this.channels, flags);
    }

    public PubNubInfo() {
    }

    private PubNubInfo(Parcel in) {
        this.subscribeKey = in.readString();
        this.publishKey = in.readString();
        this.heartbeat = in.readInt();
        this.heartbeatIntervals = in.readInt();
        this.authKey = in.readString();
        // The Channels class loader lets readParcelable find the nested class.
        this.channels = in.readParcelable(Channels.class.getClassLoader());
    }

    public static final Creator<PubNubInfo> CREATOR = new Creator<PubNubInfo>() {
        public PubNubInfo createFromParcel(Parcel source) {
            return new PubNubInfo(source);
        }

        public PubNubInfo[] newArray(int size) {
            return new PubNubInfo[size];
        }
    };

    public static class Channels implements Parcelable {

        @Expose
        @SerializedName("chat")
        public String chatChannel;

        public Channels() {
        }

        private Channels(Parcel in) {
            this.chatChannel = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.chatChannel);
        }

        public static final Creator<Channels> CREATOR = new Creator<Channels>() {
            public Channels createFromParcel(Parcel source) {
                return new Channels(source);
            }

            public Channels[] newArray(int size) {
                return new Channels[size];
            }
        };
    }

}
