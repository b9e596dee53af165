// Stand-in for the proxy host (not part of XCord): BungeeZlib over java.util.zip.
package net.md_5.bungee.jni.zlib;

import io.netty.buffer.ByteBuf;

import java.util.zip.Deflater;

public class JavaZlib implements BungeeZlib {

    private final byte[] buffer = new byte[8192];
    private Deflater deflater;

    @Override
    public void init(boolean compress, int level) {
        // The compress flag is ignored and a Deflater is always made, where the real JavaZlib sets
        // up an Inflater when compress is false.
        free();
        deflater = new Deflater(level);
    }

    @Override
    public void free() {
        if (deflater != null) {
            deflater.end();
        }
    }

    @Override
    public void deflate(ByteBuf in, ByteBuf out) {
        byte[] input = new byte[in.readableBytes()];
        in.readBytes(input);
        deflater.setInput(input);
        deflater.finish();
        while (!deflater.finished()) {
            out.writeBytes(buffer, 0, deflater.deflate(buffer));
        }
        deflater.reset();
    }
}
