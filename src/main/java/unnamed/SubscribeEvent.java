package unnamed;

public class SubscribeEvent extends Envelope<SubscribeEvent.SubscribePayload> {

    public SubscribeEvent(String userId) {
        this.type = "subscribe";
        this.eventId = generateEventId();
        SubscribePayload subscribePayload = new SubscribePayload();
        subscribePayload.userId = userId;
        payload.add(subscribePayload);
    }

    public static class SubscribePayload {
        @Exposed
        @JsonName(value = "userId")
        public String userId;
    }
}
