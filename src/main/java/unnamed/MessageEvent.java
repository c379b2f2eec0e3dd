/*
 * Chat message frame of type message, sent and received, with a single payload holding sender,
 * receiver, optional BCC ids and a JSON content object.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

import org.json.JSONObject;

public class MessageEvent extends Envelope<MessageEvent.MessagePayload> {
    /**
     * No-argument form for Gson, which fills the fields when the client parses incoming message
     * frames.
     */
    public MessageEvent() {
    }

    public MessageEvent(String senderId, String receiverId, List<String> bccIds, JSONObject content) {
        this.type = "message";
        this.eventId = generateEventId();
        MessagePayload messagePayload = new MessagePayload();
        messagePayload.bccIds = bccIds;
        messagePayload.content = content;
        messagePayload.fromId = senderId;
        messagePayload.toId = receiverId;
        payload.add(messagePayload);
    }

    @Instrumented
    public static class MessagePayload {
        @Expose
        @SerializedName(value = "fromId")
        public String fromId;
        @Expose
        @SerializedName(value = "toId")
        public String toId;

        @Expose
        @SerializedName(value = "bccIds")
        public List<String> bccIds;

        @Expose
        @SerializedName(value = "content")
        @RawJson
        public JSONObject content;

        @Override
        public String toString() {
            return "Payload{" +
                    "fromId='" + fromId + '\'' +
                    ", toId='" + toId + '\'' +
                    ", bccIds=" + bccIds +
                    ", content=" + content +
                    '}';
        }
    }
}
