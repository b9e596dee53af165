// Stand-in for the proxy host (not part of XCord): transport choice and shared pipeline parts.
package net.md_5.bungee.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollDatagramChannel;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.net.InetAddress;
import java.util.concurrent.ThreadFactory;

import unnamed.ChannelCheckerDispatcher;

public class PipelineUtils {

    public static final ChannelCheckerDispatcher<Channel> CHANNEL_UTILITY = new ChannelCheckerDispatcher<>();
    /**
     * Prefixes each frame with its VarInt length (netty's VarInt32 is the same encoding).
     */
    public static final ProtobufVarint32LengthFieldPrepender framePrepender = new ProtobufVarint32LengthFieldPrepender();
    /**
     * Only Epoll.isAvailable() decides the transport in this stub, whereas BungeeCord also leaves
     * epoll off when the bungee.epoll system property is set to false.
     */
    private static final boolean epoll = Epoll.isAvailable();

    public static boolean usingEpoll() {
        return epoll;
    }

    public static Class<? extends DatagramChannel> getDatagramChannel() {
        return epoll ? EpollDatagramChannel.class : NioDatagramChannel.class;
    }

    public static ChannelFactory<? extends DatagramChannel> getDatagramChannelFactory() {
        return epoll ? EpollDatagramChannel::new : NioDatagramChannel::new;
    }

    public static EventLoopGroup newEventLoopGroup(int threads, ThreadFactory factory) {
        return epoll ? new EpollEventLoopGroup(threads, factory) : new NioEventLoopGroup(threads, factory);
    }

    public static boolean isPublicIP(InetAddress address) {
        return !(address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isSiteLocalAddress()
                || address.isLinkLocalAddress() || address.isMulticastAddress());
    }
}
