// Stand-in for the proxy host (not part of XCord): fired when a player sends client settings.
package net.md_5.bungee.api.event;

import net.md_5.bungee.UserConnection;

public class SettingsChangedEvent {

    private final UserConnection player;

    public SettingsChangedEvent(UserConnection player) {
        this.player = player;
    }
}
