/*
 * Builds the first frame the client sends after the socket opens: type connect, a fresh random
 * eventId and one payload carrying the user id, auth key, channel and scope. The client then waits
 * for a status event about that same user id before it treats the connection as established.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConnectEvent extends Envelope<ConnectEvent.ConnectPayload> {

    public ConnectEvent(String userId, String authKey, String channel, String scope) {
        this.type = "connect";
        this.eventId = generateEventId();
        ConnectPayload connectPayload = new ConnectPayload();
        connectPayload.authKey = authKey;
        connectPayload.userId = userId;
        connectPayload.channel = channel;
        connectPayload.scope = scope;
        payload.add(connectPayload);
    }

    public static class ConnectPayload {
        @Expose
        @SerializedName(value = "userId")
        public String userId;

        @Expose
        @SerializedName(value = "channel")
        public String channel;

        @Expose
        @SerializedName(value = "scope")
        public String scope;

        @Expose
        @SerializedName(value = "authKey")
        public String authKey;
    }
}
