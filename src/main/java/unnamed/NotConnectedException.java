/*
 * Checked exception passed, not thrown, to MessageCallback.errorCallback when sending fails.
 */
package unnamed;

public class NotConnectedException extends Exception {

}
