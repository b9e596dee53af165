// Stand-in for the proxy host (not part of XCord): a chat message as JSON text.
package net.md_5.bungee.protocol.packet;

import net.md_5.bungee.protocol.DefinedPacket;

public class Chat extends DefinedPacket {

    private final String message;

    public Chat(String message) {
        this.message = message;
    }
}
