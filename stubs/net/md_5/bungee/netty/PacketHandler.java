// Stand-in for the proxy host (not part of XCord): what HandlerBoss hands packets to.
package net.md_5.bungee.netty;

import net.md_5.bungee.protocol.AbstractPacketHandler;
import net.md_5.bungee.protocol.PacketWrapper;

public abstract class PacketHandler extends AbstractPacketHandler {

    public boolean shouldHandle(PacketWrapper packet) throws Exception {
        return true;
    }

    public void handle(PacketWrapper packet) throws Exception {
    }

    public void disconnected(ChannelWrapper channel) throws Exception {
    }
}
