/*
 * Resolves a host to one IPv4 address with a single DNS query over TCP on the caller's event loop,
 * returning a promise. Four outcomes race to complete it: the first A record in the answer, an
 * answer without one, a connect or pipeline failure, and a five-second timer; every path uses try
 * methods, so the first wins and the rest do nothing.
 */
package unnamed;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoop;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.dns.DefaultDnsQuery;
import io.netty.handler.codec.dns.DefaultDnsQuestion;
import io.netty.handler.codec.dns.DnsOpCode;
import io.netty.handler.codec.dns.DnsRawRecord;
import io.netty.handler.codec.dns.DnsRecord;
import io.netty.handler.codec.dns.DnsRecordType;
import io.netty.handler.codec.dns.DnsResponse;
import io.netty.handler.codec.dns.DnsSection;
import io.netty.handler.codec.dns.TcpDnsQueryEncoder;
import io.netty.handler.codec.dns.TcpDnsResponseDecoder;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.Promise;

import java.net.UnknownHostException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.md_5.bungee.netty.PipelineUtils;

/**
 * Looks up an IPv4 address with one A query over TCP. The server is the system property
 * xcord.tcp-dns-server (host:port), by default Google's public DNS.
 */
public class TcpDnsLookup {

    public Future<String> lookup(String host, EventLoop loop) {
        Promise<String> promise = loop.newPromise();
        // The property must be host:port; the part after the colon is parsed as the port.
        String[] server = System.getProperty("xcord.tcp-dns-server", "8.8.8.8:53").split(":");
        new Bootstrap().group(loop)
                .channel(PipelineUtils.usingEpoll() ? EpollSocketChannel.class : NioSocketChannel.class)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new TcpDnsQueryEncoder(), new TcpDnsResponseDecoder(), new SimpleChannelInboundHandler<DnsResponse>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                // The query goes out as soon as the connection is up, with a
                                // random id from 0 to 65535.
                                ctx.writeAndFlush(new DefaultDnsQuery(ThreadLocalRandom.current().nextInt(1 << 16), DnsOpCode.QUERY)
                                        .setRecord(DnsSection.QUESTION, new DefaultDnsQuestion(host, DnsRecordType.A)));
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, DnsResponse response) {
                                for (int i = 0; i < response.count(DnsSection.ANSWER); i++) {
                                    DnsRecord record = response.recordAt(DnsSection.ANSWER, i);
                                    // Only raw A records carry the four address bytes read here;
                                    // with several, the first to reach trySuccess wins.
                                    if (record.type() == DnsRecordType.A && record instanceof DnsRawRecord) {
                                        ByteBuf content = ((DnsRawRecord) record).content();
                                        promise.trySuccess(io.netty.util.NetUtil.bytesToIpAddress(ByteBufUtil.getBytes(content)));
                                    }
                                }
                                // Runs after the loop either way: a no-op when an A record was
                                // found, and the no-answer failure otherwise.
                                promise.tryFailure(new UnknownHostException(host));
                                ctx.close();
                            }

                            @Override
                            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                promise.tryFailure(cause);
                                ctx.close();
                            }
                        });
                    }
                })
                .connect(server[0], Integer.parseInt(server[1]))
                .addListener(connect -> {
                    if (!connect.isSuccess()) {
                        // A failed connect fails the promise at once instead of waiting for the
                        // timer.
                        promise.tryFailure(connect.cause());
                    }
                });
        // The timer is not cancelled; it only fails a promise that nothing else has completed
        // within five seconds.
        loop.schedule(() -> promise.tryFailure(new TimeoutException("No DNS answer for " + host)), 5, TimeUnit.SECONDS);
        return promise;
    }
}
