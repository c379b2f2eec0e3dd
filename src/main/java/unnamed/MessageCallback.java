/*
 * Outcome of sendMessage: success means enqueued while connected, otherwise errorCallback.
 */
package unnamed;

import org.json.JSONObject;

public interface MessageCallback {
    void successCallback(String receiverId, JSONObject message);
    void errorCallback(String receiverId, JSONObject message, NotConnectedException e);
}
