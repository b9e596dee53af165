package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.dns.DefaultDnsRawRecord;
import io.netty.handler.codec.dns.DefaultDnsResponse;
import io.netty.handler.codec.dns.DnsQuery;
import io.netty.handler.codec.dns.DnsRecord;
import io.netty.handler.codec.dns.DnsRecordType;
import io.netty.handler.codec.dns.DnsSection;
import io.netty.handler.codec.dns.TcpDnsQueryDecoder;
import io.netty.handler.codec.dns.TcpDnsResponseEncoder;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DnsResolverTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    @Test
    void unknownNameIsResolvedOverTcp() throws Exception {
        // One thread is enough for a server that handles two short queries.
        EventLoopGroup group = new NioEventLoopGroup(1);
        // A DNS server on the address of the xcord.tcp-dns-server setting that knows one name.
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel ch) {
                ch.pipeline().addLast(new TcpDnsQueryDecoder(), new TcpDnsResponseEncoder(), new SimpleChannelInboundHandler<DnsQuery>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, DnsQuery query) {
                        // Each query carries one question. It is copied into a response with the
                        // same id so the client can match the reply.
                        DnsRecord question = query.recordAt(DnsSection.QUESTION);
                        DefaultDnsResponse response = new DefaultDnsResponse(query.id());
                        response.addRecord(DnsSection.QUESTION, question);
                        // Names arrive fully qualified with the trailing dot, while the test
                        // resolves them without it.
                        if (question.name().equals("lists.example.")) {
                            response.addRecord(DnsSection.ANSWER, new DefaultDnsRawRecord(question.name(), DnsRecordType.A, 60, Unpooled.wrappedBuffer(new byte[]{(byte) 192, 0, 2, 55})));
                        }
                        ctx.writeAndFlush(response);
                    }
                });
            }
        }).bind("127.0.0.1", 15353).sync().channel();
        // Taken after bind has completed, so the server's own event-loop thread is already in the
        // set and only threads started by the lookups count as new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            assertEquals("192.0.2.55", DnsResolver.resolve("lists.example").getHostAddress());
            // An answer with no records resolves to null rather than throwing.
            assertNull(DnsResolver.resolve("missing.example"));
            // The event loop of each TCP lookup is shut down once it has answered.
            long deadline = System.currentTimeMillis() + 10000;
            // Polls every 100 ms for up to 10 seconds until no new thread whose name contains
            // EventLoopGroup remains.
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().contains("EventLoopGroup"))) {
                assertTrue(System.currentTimeMillis() < deadline, "a lookup's event loop is still running");
                Thread.sleep(100);
            }
        } finally {
            // The server channel is closed and waited on before its group is shut down.
            server.close().sync();
            group.shutdownGracefully();
        }
    }
}
