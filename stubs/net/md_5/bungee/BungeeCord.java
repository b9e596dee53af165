// Stand-in for the proxy host (not part of XCord): only what XCord calls, plus a start that
// creates XCord, accepts TCP connections and reads console commands. No Minecraft protocol.
package net.md_5.bungee;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.netty.PipelineUtils;
import unnamed.XCord;

public class BungeeCord {

    private static final BungeeCord instance = new BungeeCord();
    /**
     * The address the proxy listens on.
     */
    public static String serverAddress = "127.0.0.1";

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager();
    private final Config config = new Config();

    public static BungeeCord getInstance() {
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /**
         * Fixed at 256 here; the real BungeeCord reads network_compression_threshold from
         * config.yml.
         */
        private final int compressionThreshold = 256;

        public int getCompressionThreshold() {
            return compressionThreshold;
        }
    }

    /**
     * Accepts connections on host:port. Each is counted to the rule engine and force-closed when a
     * blacklist holds its address or the socket check finds it suspicious; else it stays open. A
     * list kept in an ipset is not asked, as its kernel rule drops those sources already.
     */
    public static Channel listen(String host, int port) throws InterruptedException {
        return new ServerBootstrap()
                .group(PipelineUtils.newEventLoopGroup(1, null), PipelineUtils.newEventLoopGroup(2, null))
                .channel(PipelineUtils.usingEpoll() ? EpollServerSocketChannel.class : NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Unlike the real proxy, whose listener gives each connection a Minecraft
                        // decoding pipeline with an InitialHandler, a connection kept open here
                        // gets no handler, so nothing it sends is decoded.
                        XCord.getRuleChecker().countConnection();
                        String ip = ch.remoteAddress().getAddress().getHostAddress();
                        if ((XCord.getConfig().isSharedBlacklistEnabled() && !XCord.getConfig().isSharedBlacklistUseIpset() && XCord.getGlobalBlacklist().isBlacklisted(ip))
                                || (XCord.getConfig().isDosIpFilterEnabled() && !XCord.getConfig().isDosIpFilterUseIpset() && XCord.getDosFilter().isActive() && XCord.getDosFilter().isBlacklisted(ip))
                                || XCord.getFilterService().isBlacklisted(ip)
                                || PipelineUtils.CHANNEL_UTILITY.isSuspicious(ch)) {
                            PipelineUtils.CHANNEL_UTILITY.forceClose(ch);
                        }
                    }
                })
                .bind(host, port).sync().channel();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT [%4$s] %5$s%6$s%n");
        String[] listen = (args.length > 0 ? args[0] : "127.0.0.1:25577").split(":");
        serverAddress = listen[0];
        new XCord();
        listen(listen[0], Integer.parseInt(listen[1]));
        instance.logger.info("Listening on " + listen[0] + ":" + listen[1]);

        CommandSender console = new CommandSender() {
            @Override
            public String getName() {
                return "CONSOLE";
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(String message) {
                System.out.println(ChatColor.stripColor(message));
            }

            @Override
            public void sendMessage(BaseComponent... message) {
                System.out.println(TextComponent.toPlainText(message));
            }
        };
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        for (String line = reader.readLine(); line != null && !line.trim().equals("end"); line = reader.readLine()) {
            try {
                if (!line.trim().isEmpty() && !instance.pluginManager.dispatchCommand(console, line.trim())) {
                    console.sendMessage("Command not found");
                }
            } catch (RuntimeException ex) {
                instance.logger.log(Level.WARNING, "Error in dispatching command " + line.trim(), ex);
            }
        }
        System.exit(0);
    }
}
