// Stand-in for the proxy host (not part of XCord): protocol states and their packet ids (the same
// plain ids in every state and version).
package net.md_5.bungee.protocol;

import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.protocol.packet.Chat;
import net.md_5.bungee.protocol.packet.ClientSettings;
import net.md_5.bungee.protocol.packet.KeepAlive;
import net.md_5.bungee.protocol.packet.Login;
import net.md_5.bungee.protocol.packet.PlayerPosition;
import net.md_5.bungee.protocol.packet.PlayerPositionAndLook;
import net.md_5.bungee.protocol.packet.PluginMessage;

public enum Protocol {
    GAME, BOT_CHECK;

    public final DirectionData TO_SERVER = new DirectionData(KeepAlive.class, PluginMessage.class, ClientSettings.class, PlayerPosition.class, PlayerPositionAndLook.class);
    public final DirectionData TO_CLIENT = new DirectionData(KeepAlive.class, Login.class, Chat.class, PluginMessage.class, PlayerPositionAndLook.class);

    public static final class DirectionData {

        private final List<Class<? extends DefinedPacket>> packets;

        @SafeVarargs
        private DirectionData(Class<? extends DefinedPacket>... packets) {
            this.packets = Arrays.asList(packets);
        }

        /**
         * Ignores version and gives the class's position in the constructor list, so ids match in
         * every state and version, unlike BungeeCord's per-version ids.
         */
        public int getId(Class<? extends DefinedPacket> packet, int version) {
            int id = packets.indexOf(packet);
            if (id < 0) {
                throw new BadPacketException("No id for " + packet.getSimpleName() + " in version " + version);
            }
            return id;
        }
    }
}
