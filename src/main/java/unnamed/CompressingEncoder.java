/*
 * Stores each registered packet range as bytes already framed for compression, so they need not be
 * encoded again per send. registerRange copies the serialized packet and passes it through the
 * preprocess hook. When proxy compression is on and the version range lies above 1.8, it prepends
 * the data-length field and deflates packets at or above the threshold. The framed bytes then go
 * to the parent registry.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.jni.zlib.BungeeZlib;
import net.md_5.bungee.jni.zlib.JavaZlib;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.ProtocolConstants;

public class CompressingEncoder<T extends DefinedPacket> extends PacketRegistry<T> {


    public CompressingEncoder(Class<T> packetType, ProtocolConstants.Direction direction, String handlerName) {
        super(packetType, direction, handlerName);
    }

    /**
     * Hook for subclasses to rewrite the serialized bytes before framing; this base version
     * returns the buffer unchanged.
     */
    public ByteBuf preprocess(ByteBuf packet, Class<T> type, ProtocolConstants.Direction packetDir, int fromVersion, int toVersion) {
        return packet;
    }


    @Override
    protected void registerRange(Class<T> pc, ProtocolConstants.Direction direction, int fromVersion, int toVersion, byte[] ser) throws IllegalAccessException, InstantiationException {

        ByteBuf serBuf = UnpooledByteBufAllocator.DEFAULT.heapBuffer(ser.length);
        serBuf.writeBytes(ser);

        serBuf = preprocess(serBuf, pc, direction, fromVersion, toVersion);

        ByteBuf prefixBuf = UnpooledByteBufAllocator.DEFAULT.heapBuffer(10);
        byte[] localSer;

        if (BungeeCord.getInstance().getConfig().getCompressionThreshold() > 0 && fromVersion >= ProtocolConstants.MINECRAFT_1_8 && toVersion > ProtocolConstants.MINECRAFT_1_8) {
            BungeeZlib zlib = new JavaZlib();
            zlib.init(true, 6);
            int origReadableBytes = serBuf.readableBytes();

            // Below the threshold, a zero length marks the packet as uncompressed: with a
            // threshold of 256, a 100-byte packet becomes one zero byte followed by the same 100
            // bytes.
            if (origReadableBytes < BungeeCord.getInstance().getConfig().getCompressionThreshold()) {
                DefinedPacket.writeVarInt(0, prefixBuf);
                prefixBuf.writeBytes(serBuf);
            } else {
                // At or above the threshold the field holds the uncompressed size, and the
                // deflated bytes follow it.
                DefinedPacket.writeVarInt(origReadableBytes, prefixBuf);

                try {
                    zlib.deflate(serBuf, prefixBuf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            zlib.free();
            localSer = new byte[prefixBuf.readableBytes()];
            prefixBuf.readBytes(localSer);
        } else {
            localSer = new byte[serBuf.readableBytes()];
            serBuf.readBytes(localSer);
        }
        serBuf.release();
        prefixBuf.release();
        super.registerRange(pc, direction, fromVersion, toVersion, localSer);
    }
}
