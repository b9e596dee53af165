// Stand-in for the proxy host (not part of XCord): a keep-alive with its id.
package net.md_5.bungee.protocol.packet;

import net.md_5.bungee.protocol.AbstractPacketHandler;
import net.md_5.bungee.protocol.DefinedPacket;

public class KeepAlive extends DefinedPacket {

    private final long randomId;

    public KeepAlive(long randomId) {
        this.randomId = randomId;
    }

    public long getRandomId() {
        return randomId;
    }

    @Override
    public void handle(AbstractPacketHandler handler) throws Exception {
        handler.handle(this);
    }
}
