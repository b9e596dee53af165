/*
 * Resolves host names for the module's outbound requests. resolve tries the system resolver first.
 * Only when that yields nothing does it try a TCP lookup on a one-thread event loop, which it
 * shuts down afterwards. It returns null when both attempts fail. A shared Netty resolver group
 * with fixed settings is also exposed.
 */
package unnamed;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.resolver.ResolvedAddressTypes;
import io.netty.resolver.dns.DnsAddressResolverGroup;
import io.netty.resolver.dns.DnsNameResolverBuilder;
import io.netty.resolver.dns.DnsServerAddressStreamProviders;

import java.net.InetAddress;

import net.md_5.bungee.netty.PipelineUtils;

public class DnsResolver {

    /**
     * Prefers IPv4, allows 5 seconds per query and at most 5 queries per resolve, and caches
     * answers for at least 30 seconds while never caching failures; the channel classes follow
     * whether the proxy uses epoll.
     */
    private static final DnsNameResolverBuilder DNS_BUILDER = new DnsNameResolverBuilder()
            .resolvedAddressTypes(ResolvedAddressTypes.IPV4_PREFERRED)
            .queryTimeoutMillis(5000)
            .channelType(PipelineUtils.getDatagramChannel())
            .channelFactory(PipelineUtils.getDatagramChannelFactory())
            .socketChannelType(PipelineUtils.usingEpoll() ? EpollSocketChannel.class : NioSocketChannel.class)
            .nameServerProvider(DnsServerAddressStreamProviders.platformDefault())
            .maxQueriesPerResolve(5)
            .ttl(30, Integer.MAX_VALUE)
            .negativeTtl(0);

    private static final DnsAddressResolverGroup RESOLVER_GROUP = new DnsAddressResolverGroup(DNS_BUILDER);

    public static DnsAddressResolverGroup getResolverGroup() {
        return RESOLVER_GROUP;
    }

    public static InetAddress resolve(String address) {
        InetAddress resolved = null;
        try {
            resolved = InetAddress.getByName(address);
        } catch (Exception e) {
            XCord.log("Failed to resolve " + address + " using UDP. Attempting TCP...");
        }
        if (resolved == null) {
            EventLoopGroup group = PipelineUtils.newEventLoopGroup(1,null);
            try {
                // Takes the lookup's text result with get() and parses it as an address.
                resolved = InetAddress.getByName(new TcpDnsLookup().lookup(address, group.next()).get());
            } catch (Exception e) {
                XCord.log("Failed to resolve " + address + " using TCP + Google's DNS.");
            } finally {
                group.shutdownGracefully();
            }
        }
        return resolved;
    }

}
