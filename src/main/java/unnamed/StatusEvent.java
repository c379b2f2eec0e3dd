/*
 * Incoming presence frame, parsed by the client's Gson; each payload holds a user id, a value
 * string and a since number. The client compares the first payload's user id with its own to
 * confirm connecting.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusEvent extends Envelope<StatusEvent.StatusPayload> {
    public static class StatusPayload {
        @Expose
        @SerializedName(value = "userId")
        public String userId;

        @Expose
        @SerializedName(value = "value")
        public String value;

        @Expose
        @SerializedName(value = "since")
        public long since;

        @Override
        public String toString() {
            return "Payload{" +
                    "userId='" + userId + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

}
