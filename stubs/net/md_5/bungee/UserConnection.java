// Stand-in for the proxy host (not part of XCord): a joined player on a netty channel.
package net.md_5.bungee;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.netty.ChannelWrapper;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.packet.ClientSettings;

public class UserConnection {

    private final ChannelWrapper ch;
    private final String name;
    private final InitialHandler pendingConnection;
    private ClientSettings settings;

    public UserConnection(ChannelWrapper ch, String name, InitialHandler pendingConnection) {
        this.ch = ch;
        this.name = name;
        this.pendingConnection = pendingConnection;
    }

    public interface Unsafe {
        void sendPacket(DefinedPacket packet);
    }

    public ChannelWrapper getCh() {
        return ch;
    }

    public String getName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return (InetSocketAddress) ch.getHandle().remoteAddress();
    }

    public InitialHandler getPendingConnection() {
        return pendingConnection;
    }

    public void setSettings(ClientSettings settings) {
        this.settings = settings;
    }

    public Unsafe unsafe() {
        return packet -> ch.getHandle().writeAndFlush(packet);
    }

    /**
     * The real UserConnection sends the client a Kick packet with the reason before closing; this
     * stub only logs the reason and closes.
     */
    public void disconnect(BaseComponent... reason) {
        BungeeCord.getInstance().getLogger().info("Disconnected " + name + ": " + TextComponent.toPlainText(reason));
        ch.close();
    }
}
