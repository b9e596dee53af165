// Stand-in for the proxy host (not part of XCord): a position with look and teleport id.
package net.md_5.bungee.protocol.packet;

public class PlayerPositionAndLook extends PlayerPosition {

    private final float yaw;
    private final float pitch;
    private final int teleportId;

    public PlayerPositionAndLook(double x, double y, double z, float yaw, float pitch, int teleportId, boolean onGround) {
        super(x, y, z, onGround);
        this.yaw = yaw;
        this.pitch = pitch;
        this.teleportId = teleportId;
    }
}
