package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.JsonExpose;
import unnamed.JsonKey;

public class PubNubInfo implements Parcelable {

    @JsonExpose
    @JsonKey(name = "heartbeat")
    public int heartbeat;

    @JsonExpose
    @JsonKey(name = "heartbeat_intervals")
    public int heartbeatIntervals;

    @JsonExpose
    @JsonKey(name = "subscribe_key")
    public String subscribeKey;

    @JsonExpose
    @JsonKey(name = "publish_key")
    public String publishKey;

    @JsonExpose
    @JsonKey(name = "auth_key")
    public String authKey;

    @JsonExpose
    @JsonKey(name = "channels")
    public Channels channels;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subscribeKey);
        dest.writeString(this.publishKey);
        dest.writeInt(this.heartbeat);
        dest.writeInt(this.heartbeatIntervals);
        dest.writeString(this.authKey);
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

        @JsonExpose
        @JsonKey(name = "chat")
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
