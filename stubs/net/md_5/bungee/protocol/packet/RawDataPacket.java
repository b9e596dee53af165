// Stand-in for the proxy host (not part of XCord): a packet kept as the bytes it was read from.
package net.md_5.bungee.protocol.packet;

import io.netty.buffer.ByteBuf;

import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.ProtocolConstants;

public class RawDataPacket extends DefinedPacket {

    private ByteBuf rawData;

    @Override
    public void read(ByteBuf buf, ProtocolConstants.Direction direction, int protocolVersion) {
        rawData = buf.readBytes(buf.readableBytes());
    }

    public ByteBuf getRawData() {
        return rawData;
    }
}
