package unnamed;

public class StatusEvent extends Envelope<StatusEvent.StatusPayload> {
    public static class StatusPayload {
        @Exposed
        @JsonName(value = "userId")
        public String userId;

        @Exposed
        @JsonName(value = "value")
        public String value;

        @Exposed
        @JsonName(value = "since")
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
