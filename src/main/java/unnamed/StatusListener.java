/*
 * Receives status payloads, except the client's own connect confirmation.
 */
package unnamed;

import java.util.List;

public interface StatusListener {
    void onStatusChanged(List<StatusEvent.StatusPayload> payloads);
}
