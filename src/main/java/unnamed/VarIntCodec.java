/*
 * Reads, writes and sizes the variable-length integers of the network protocol, which carry seven
 * bits per byte, with the high bit marking that more bytes follow. The writers emit up to five
 * bytes in a few wide writes, and the reader stops decoding after five bytes.
 */
package unnamed;

import io.netty.buffer.ByteBuf;

import net.md_5.bungee.protocol.MutedCorruptedFrameException;

public enum VarIntCodec {
    ;
    private static final MutedCorruptedFrameException badVarIntException = new MutedCorruptedFrameException("Bad VarInt decoded");

    /**
     * When this system property is set, each failure gets a fresh exception; otherwise the shared
     * one is thrown.
     */
    private static final boolean debugLogging = Boolean.getBoolean("waterfall.packet-decode-logging");

    private static final int[] varIntSizes = new int[33];
    static {
        for (int i = 0; i <= 32; ++i) {
            // A value with i leading zeros needs ceil((32 - i) / 7) bytes: zero leading zeros, as
            // in any negative value, gives 5 and 25 gives 1. Index 32, the value zero, would give
            // 0 and is set to 1 below.
            varIntSizes[i] = (int) Math.ceil((31d - (i - 1)) / 7d);
        }
        varIntSizes[32] = 1;
    }

    public static int readVarInt(ByteBuf input) {
        int out = readVarIntRaw(input);
        if (out == Integer.MIN_VALUE) {
            throw debugLogging ? new MutedCorruptedFrameException("Bad VarInt decoded") : badVarIntException;
        }
        return out;
    }

    public static int readVarIntRaw(ByteBuf input) {
        int out = 0;
        // Reads at most five bytes, or fewer if the buffer holds fewer; if every byte read has its
        // continuation bit set, MIN_VALUE is returned for readVarInt to reject.
        int bytes = Math.min(5, input.readableBytes());
        for (int i = 0; i < bytes; i++) {
            int in = input.readByte();
            out |= (in & 0x7F) << (i * 7);
            if ((in & 0x80) != 0x80) {
                return out;
            }
        }
        return Integer.MIN_VALUE;
    }

    public static int varIntSize(int value) {
        return varIntSizes[Integer.numberOfLeadingZeros(value)];
    }

    public static void writeVarInt(ByteBuf b, int value){
        //Attempt a inlined 1 or 2 byte varint, then call full write method (Netty Style)
        if ((value & (0xFFFFFFFF << 7)) == 0) {
            b.writeByte(value);
        } else if ((value & (0xFFFFFFFF << 14)) == 0) {
            // Two-byte form: 300 writes 0xAC, its low seven bits with the continuation bit, then
            // 0x02.
            b.writeShort((value & 0x7F | 0x80) << 8 | (value >>> 7));
        } else {
            writeVarIntFull(b, value);
        }
    }

    private static void writeVarIntFull(ByteBuf b, int value){
        //Attempt 1, 2, 3 or 4 byte varint, then finally write all 5 bytes
        if ((value & (0xFFFFFFFF << 7)) == 0) {
            b.writeByte(value);
        } else if ((value & (0xFFFFFFFF << 14)) == 0) {
            b.writeShort((value & 0x7F | 0x80) << 8 | (value >>> 7));
        } else if ((value & (0xFFFFFFFF << 21)) == 0) {
            b.writeMedium((value & 0x7F | 0x80) << 16 | (value >>> 7 & 0x7F | 0x80) << 8 | (value >>> 14));
        } else if ((value & (0xFFFFFFFF << 28)) == 0) {
            b.writeInt((value & 0x7F | 0x80) << 24 | (value >>> 7 & 0x7F | 0x80) << 16 | (value >>> 14 & 0x7F | 0x80) << 8 | (value >>> 21));
        } else {
            // Five-byte form: four continuation bytes, then the top four bits, so -1 ends with
            // 0x0F.
            b.writeInt((value & 0x7F | 0x80) << 24 | (value >>> 7 & 0x7F | 0x80) << 16 | (value >>> 14 & 0x7F | 0x80) << 8 | (value >>> 21 & 0x7F | 0x80));
            b.writeByte((value >>> 28));
        }
    }

    public static void writeVarMedium(ByteBuf b, int value){
        //Inlined 3 byte writer
        b.writeMedium((value & 0x7F | 0x80) << 16 | (value >>> 7 & 0x7F | 0x80) << 8 | (value >>> 14));
    }
}
