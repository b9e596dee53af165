// Stand-in for the proxy host (not part of XCord): a client's login, which hands the joined
// player to XCord's bot check. No Minecraft server stands behind it.
package net.md_5.bungee.connection;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.UserConnection;
import net.md_5.bungee.protocol.packet.PluginMessage;
import unnamed.BotCheckHandler;

public class InitialHandler {

    private final int version;
    private final List<PluginMessage> relayMessages = new ArrayList<>();

    public InitialHandler(int version) {
        this.version = version;
    }

    /**
     * The login has finished: the bot check takes the player, and once it passes, the player goes
     * on to the server.
     */
    public BotCheckHandler startBotCheck(UserConnection user) {
        return new BotCheckHandler(this, user, version, version, () -> BungeeCord.getInstance().getLogger().info(user.getName() + " passed the bot check and goes on to the server")) {
            {
                verified = true;
            }

            @Override
            public void connectToServer() {
                markVerified();
            }
        };
    }

    /** Kept to be sent on to the server once connected. */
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
