/*
 * Receives payloads of incoming message frames, except echoes of this client's own sends.
 */
package unnamed;

import java.util.List;

public interface MessageListener {
    void onMessageReceived(List<MessageEvent.MessagePayload> payloads);
}
