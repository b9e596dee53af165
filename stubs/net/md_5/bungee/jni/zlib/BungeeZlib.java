// Stand-in for the proxy host (not part of XCord): a compressor over netty buffers.
package net.md_5.bungee.jni.zlib;

import io.netty.buffer.ByteBuf;

public interface BungeeZlib {

    void init(boolean compress, int level);

    void free();

    void deflate(ByteBuf in, ByteBuf out);
}
