package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Envelope<T> {

    @Exposed
    @JsonName(value = "type")
    public String type;

    @Exposed
    @JsonName(value = "eventId")
    public String eventId;

    @Exposed
    @JsonName(value = "payload")
    public List<T> payload = new ArrayList<>(1);

    public static String generateEventId() {
        return "" + UUID.randomUUID().toString();
    }
}
