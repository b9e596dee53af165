/*
 * Exercises PipelineUtils.CHANNEL_UTILITY on channels accepted from a real client socket: once
 * over epoll, and once over NIO together with an embedded channel. Each test builds a one-thread
 * event loop and gets the server side of a loopback connection from accept. It then checks the RTT
 * and the suspicious verdict, partly inside TestProxy.underAttack so that the anti-bot is active.
 * It ends by force-closing the channel and expecting the client's next read to fail. The epoll
 * test asserts that epoll is available, so it fails wherever netty's native epoll transport cannot
 * load.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.epoll.Epoll;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.netty.PipelineUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SocketCheckTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    /**
     * Accepts one connection from a plain client socket and hands back the accepted channel.
     */
    private static Channel accept(EventLoopGroup group, Class<? extends io.netty.channel.ServerChannel> type, Socket client) throws Exception {
        // Completed by the child initializer with the first accepted channel. Binding on port 0
        // takes any free port, which localAddress then reports to the client.
        CompletableFuture<Channel> accepted = new CompletableFuture<>();
        Channel server = new ServerBootstrap().group(group).channel(type).childHandler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) {
                accepted.complete(ch);
            }
        }).bind("127.0.0.1", 0).sync().channel();
        client.connect(server.localAddress());
        client.getOutputStream().write(1);
        Thread.sleep(50);
        // Waits at most 5 seconds for the accept; a timeout throws TimeoutException and fails the
        // test.
        return accepted.get(5, TimeUnit.SECONDS);
    }

    private static void assertReset(Socket client) throws IOException {
        client.setSoTimeout(5000);
        // The read must throw an IOException, such as on a connection reset; an orderly close
        // makes read return -1 instead and fails the assertion.
        assertThrows(IOException.class, () -> client.getInputStream().read());
    }

    @Test
    void epollChannelIsSuspiciousOnlyUnderAttackPastTheRequiredRate() throws Exception {
        assertTrue(Epoll.isAvailable());
        EventLoopGroup group = new EpollEventLoopGroup(1);
        try (Socket client = new Socket()) {
            EpollSocketChannel channel = (EpollSocketChannel) accept(group, EpollServerSocketChannel.class, client);
            // Linux reports the tcp_info RTT in microseconds, and getRtt must give whole
            // milliseconds by integer division: an RTT of 1500 µs gives 1.
            assertEquals(channel.tcpInfo().rtt() / 1000, PipelineUtils.CHANNEL_UTILITY.getRtt(channel));
            assertFalse(PipelineUtils.CHANNEL_UTILITY.isSuspicious(channel));
            TestProxy.underAttack(() -> {
                assertTrue(PipelineUtils.CHANNEL_UTILITY.isSuspicious(channel));
                // underAttack counts about 150 connections a second, so a required rate of 1000 is
                // not met and the same channel stops being suspicious. The setting is put back to
                // 100 before the body ends, so the checks that follow see that rate again.
                TestProxy.set("anti-bot.linux-only-socket-check.required-connection-rate", 1000);
                assertFalse(PipelineUtils.CHANNEL_UTILITY.isSuspicious(channel));
                TestProxy.set("anti-bot.linux-only-socket-check.required-connection-rate", 100);
            });
            PipelineUtils.CHANNEL_UTILITY.forceClose(channel);
            assertReset(client);
        } finally {
            group.shutdownGracefully();
        }
    }

    @Test
    void nioAndOtherChannelsAreNeverSuspicious() throws Exception {
        EventLoopGroup group = new NioEventLoopGroup(1);
        try (Socket client = new Socket()) {
            Channel channel = accept(group, NioServerSocketChannel.class, client);
            TestProxy.underAttack(() -> {
                assertFalse(PipelineUtils.CHANNEL_UTILITY.isSuspicious(channel));
                // A NIO channel gives no TCP info, so getRtt returns -1 and the channel is not
                // suspicious even while the anti-bot is active.
                assertEquals(-1, PipelineUtils.CHANNEL_UTILITY.getRtt(channel));
                // An EmbeddedChannel is neither epoll nor NIO, yet forceClose must still close it.
                EmbeddedChannel other = new EmbeddedChannel();
                assertFalse(PipelineUtils.CHANNEL_UTILITY.isSuspicious(other));
                PipelineUtils.CHANNEL_UTILITY.forceClose(other);
                assertFalse(other.isOpen());
            });
            PipelineUtils.CHANNEL_UTILITY.forceClose(channel);
            assertReset(client);
        } finally {
            group.shutdownGracefully();
        }
    }
}
