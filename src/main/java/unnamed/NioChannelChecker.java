/*
 * SocketChecker for NIO channels: only forceClose acts, closing an active channel with SO_LINGER
 * 0. The other checks return fixed results: not suspicious, RTT -1 and no MSS mismatch.
 */
package unnamed;

import io.netty.channel.socket.nio.NioSocketChannel;

public class NioChannelChecker<T extends NioSocketChannel> implements SocketChecker<T> {

    @Override
    public void forceClose(NioSocketChannel channel) {
        if (channel.isActive()) {
            channel.config().setSoLinger(0);
            channel.close();
        }
    }

    @Override
    public boolean isSuspicious(T channel) {
        return false;
    }

    @Override
    public int getRtt(T channel) {
        return -1;
    }

    @Override
    public boolean hasMssMismatch(T channel) {
        return false;
    }
}
