// Stand-in for the proxy host (not part of XCord): who runs a command.
package net.md_5.bungee.api;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);

    void sendMessage(BaseComponent... message);
}
