/*
 * Common frame shape: a type string, a random-UUID eventId, and a payload list that starts empty;
 * the ConnectEvent, MessageEvent and SubscribeEvent constructors each add one item.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Envelope<T> {

    @Expose
    @SerializedName(value = "type")
    public String type;

    @Expose
    @SerializedName(value = "eventId")
    public String eventId;

    @Expose
    @SerializedName(value = "payload")
    public List<T> payload = new ArrayList<>(1);

    public static String generateEventId() {
        return "" + UUID.randomUUID().toString();
    }
}
