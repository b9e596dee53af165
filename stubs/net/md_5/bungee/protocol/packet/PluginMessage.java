// Stand-in for the proxy host (not part of XCord): a channel message such as the client brand.
package net.md_5.bungee.protocol.packet;

import io.netty.buffer.ByteBuf;

import net.md_5.bungee.protocol.AbstractPacketHandler;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.ProtocolConstants;

public class PluginMessage extends DefinedPacket {

    private final String tag;
    private final byte[] data;

    public PluginMessage(String tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    @Override
    public void write(ByteBuf buf, ProtocolConstants.Direction direction, int protocolVersion) {
        writeString(tag, buf);
        buf.writeBytes(data);
    }

    @Override
    public void handle(AbstractPacketHandler handler) throws Exception {
        handler.handle(this);
    }
}
