// Stand-in for the proxy host (not part of XCord): one handle per packet that XCord handles.
package net.md_5.bungee.protocol;

import net.md_5.bungee.protocol.packet.ClientSettings;
import net.md_5.bungee.protocol.packet.KeepAlive;
import net.md_5.bungee.protocol.packet.PluginMessage;

public abstract class AbstractPacketHandler {

    public void handle(PluginMessage message) throws Exception {
    }

    public void handle(KeepAlive alive) throws Exception {
    }

    public void handle(ClientSettings settings) throws Exception {
    }
}
