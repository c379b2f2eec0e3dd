/*
 * State callbacks from RtmsClient; reconnecting and disposed states produce no call.
 */
package unnamed;

public interface ConnectionStateListener {
    void onConnecting();

    void onConnected();

    void onDisconnecting();

    void onDisconnected();
}
