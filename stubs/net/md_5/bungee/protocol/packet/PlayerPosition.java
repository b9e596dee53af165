// Stand-in for the proxy host (not part of XCord): a client's position.
package net.md_5.bungee.protocol.packet;

import net.md_5.bungee.protocol.DefinedPacket;

public class PlayerPosition extends DefinedPacket {

    private final double x;
    private final double y;
    private final double z;
    private final boolean onGround;

    public PlayerPosition(double x, double y, double z, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.onGround = onGround;
    }

    public double getY() {
        return y;
    }

    public boolean isOnGround() {
        return onGround;
    }
}
