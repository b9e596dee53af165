// Stand-in for the proxy host (not part of XCord): a packet and the VarInt (XCord's codec) and
// string encodings.
package net.md_5.bungee.protocol;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import unnamed.VarIntCodec;

public abstract class DefinedPacket {

    public void read(ByteBuf buf, ProtocolConstants.Direction direction, int protocolVersion) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no read");
    }

    public void write(ByteBuf buf, ProtocolConstants.Direction direction, int protocolVersion) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no write");
    }

    public void handle(AbstractPacketHandler handler) throws Exception {
    }

    public static void writeVarInt(int value, ByteBuf output) {
        VarIntCodec.writeVarInt(output, value);
    }

    public static int readVarInt(ByteBuf input) {
        return VarIntCodec.readVarInt(input);
    }

    /**
     * Writes a string of any length; BungeeCord's writeString rejects strings longer than its
     * length limit.
     */
    public static void writeString(String s, ByteBuf buf) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length, buf);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf) {
        int length = readVarInt(buf);
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        return s;
    }
}
