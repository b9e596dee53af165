/*
 * Receives block and kick events with the address, detection reason and an optional message.
 */
package unnamed;

public interface BlacklistListener {

    void onBlocked(String ip, DetectionReason reason, String message);

    void onKicked(String ip, DetectionReason reason, String message);

}
