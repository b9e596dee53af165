package unnamed;

import io.netty.channel.Channel;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * Chooses the checker by the channel's runtime class. Other channels are closed normally, are
 * never suspicious, and have RTT -1 and no mismatch.
 */
public class ChannelCheckerDispatcher<T extends Channel> implements SocketChecker<T> {

    private final EpollChannelChecker<EpollSocketChannel> epollChecker = new EpollChannelChecker<>();
    private final NioChannelChecker<NioSocketChannel> nioChecker = new NioChannelChecker<>();

    @Override
    public void forceClose(T channel) {
        // Check which channel type it is and delegate to the appropriate handler
        if (channel instanceof EpollSocketChannel) {
            epollChecker.forceClose((EpollSocketChannel) channel);
        } else if (channel instanceof NioSocketChannel) {
            nioChecker.forceClose((NioSocketChannel) channel);
        } else {
            // Default action for other channel types
            channel.close();
        }
    }

    @Override
    public boolean isSuspicious(T channel) {
        if (channel instanceof EpollSocketChannel) {
            return epollChecker.isSuspicious((EpollSocketChannel) channel);
        } else if (channel instanceof NioSocketChannel) {
            return nioChecker.isSuspicious((NioSocketChannel) channel);
        }
        return false; // Default action for other channel types
    }

    @Override
    public int getRtt(T channel) {
        // Similar dispatching for getRtt
        if (channel instanceof EpollSocketChannel) {
            // The NIO checker is skipped here because its answers equal the defaults.
            return epollChecker.getRtt((EpollSocketChannel) channel);
        }
        return -1; // Default RTT value
    }

    @Override
    public boolean hasMssMismatch(T channel) {
        // Similar dispatching for hasMssMismatch
        if (channel instanceof EpollSocketChannel) {
            return epollChecker.hasMssMismatch((EpollSocketChannel) channel);
        }
        return false; // Default action for other channel types
    }
}
