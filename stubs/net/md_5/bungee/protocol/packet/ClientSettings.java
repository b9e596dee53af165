// Stand-in for the proxy host (not part of XCord): the client's settings.
package net.md_5.bungee.protocol.packet;

import net.md_5.bungee.protocol.AbstractPacketHandler;
import net.md_5.bungee.protocol.DefinedPacket;

public class ClientSettings extends DefinedPacket {

    @Override
    public void handle(AbstractPacketHandler handler) throws Exception {
        handler.handle(this);
    }
}
