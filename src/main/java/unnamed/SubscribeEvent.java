/*
 * Builds a subscribe frame: type subscribe, a fresh random eventId and one payload holding the
 * user id passed to RtmsClient.subscribe, which sends it right away.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscribeEvent extends Envelope<SubscribeEvent.SubscribePayload> {

    public SubscribeEvent(String userId) {
        this.type = "subscribe";
        this.eventId = generateEventId();
        SubscribePayload subscribePayload = new SubscribePayload();
        subscribePayload.userId = userId;
        payload.add(subscribePayload);
    }

    public static class SubscribePayload {
        @Expose
        @SerializedName(value = "userId")
        public String userId;
    }
}
