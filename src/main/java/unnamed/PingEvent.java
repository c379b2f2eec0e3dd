/*
 * Raw Envelope for pings; the client sets type and eventId itself.
 */
package unnamed;

public class PingEvent extends Envelope {
}
