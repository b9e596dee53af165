// Stand-in for the proxy host (not part of XCord): fired when a player leaves.
package net.md_5.bungee.api.event;

import net.md_5.bungee.UserConnection;

public class PlayerDisconnectEvent {

    private final UserConnection player;

    public PlayerDisconnectEvent(UserConnection player) {
        this.player = player;
    }
}
