// Stand-in for the proxy host (not part of XCord): a client's login, which hands the joined
// player to XCord's bot check. No Minecraft server stands behind it.
package net.md_5.bungee.connection;

import io.netty.channel.Channel;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.UserConnection;
import net.md_5.bungee.netty.HandlerBoss;
import net.md_5.bungee.netty.PipelineUtils;
import net.md_5.bungee.protocol.packet.PluginMessage;
import unnamed.BotCheckHandler;
import unnamed.XCord;

public class InitialHandler {

    private final int version;
    private final List<PluginMessage> relayMessages = new ArrayList<>();

    public InitialHandler(int version) {
        this.version = version;
    }

    /**
     * The login has finished: a verified player goes on to the server. Any other player's channel
     * is laid out as the proxy's (frame-prepender unless the merged encoding pipeline is on, a
     * pass-through compress handler, HandlerBoss with the check), it is sent the check's Login
     * packet, and it goes on to the server once it passes.
     */
    public void startBotCheck(UserConnection user) {
        if (XCord.getRuleChecker().getVerifiedPlayers().hasPair(user.getName(), user.getAddress().getAddress().getHostAddress())) {
            BungeeCord.getInstance().getLogger().info(user.getName() + " is verified and goes on to the server");
            return;
        }
        new BotCheckHandler(this, user, version, version, () -> BungeeCord.getInstance().getLogger().info(user.getName() + " passed the bot check and goes on to the server")) {
            {
                verified = true;
                setHopCheckEnabled(XCord.getConfig().isProxyCheck2Enabled());
                Channel channel = user.getCh().getHandle();
                if (!XCord.getConfig().isMergedEncodingPipeline()) {
                    channel.pipeline().addLast("frame-prepender", PipelineUtils.framePrepender);
                }
                channel.pipeline().addLast("compress", new ChannelOutboundHandlerAdapter());
                channel.pipeline().addLast(new HandlerBoss(user.getCh(), this));
                writeCompressed(channel, loginRewriter.getPacket(version).getRawData().copy());
            }

            @Override
            public void connectToServer() {
                markVerified();
            }
        };
    }

    /**
     * Kept to be sent on to the server once connected.
     */
    public void relayMessage(PluginMessage message) {
        relayMessages.add(message);
    }

    public boolean isPassthroughThenKick() {
        return false;
    }

    public int getVersion() {
        return version;
    }
}
