// Stand-in for the proxy host (not part of XCord): a malformed packet.
package net.md_5.bungee.protocol;

public class BadPacketException extends RuntimeException {

    public BadPacketException(String message) {
        super(message);
    }
}
