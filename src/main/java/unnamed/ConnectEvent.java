package unnamed;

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
        @Exposed
        @JsonName(value = "userId")
        public String userId;

        @Exposed
        @JsonName(value = "channel")
        public String channel;

        @Exposed
        @JsonName(value = "scope")
        public String scope;

        @Exposed
        @JsonName(value = "authKey")
        public String authKey;
    }
}
