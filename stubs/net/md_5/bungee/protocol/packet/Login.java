// Stand-in for the proxy host (not part of XCord): the join packet in a plain encoding.
package net.md_5.bungee.protocol.packet;

import io.netty.buffer.ByteBuf;

import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.ProtocolConstants;

public class Login extends DefinedPacket {

    private int entityId;
    private String dimension;
    private int viewDistance;
    private int simulationDistance;

    public Login() {
    }

    public Login(int entityId, String dimension, int viewDistance, int simulationDistance) {
        this.entityId = entityId;
        this.dimension = dimension;
        this.viewDistance = viewDistance;
        this.simulationDistance = simulationDistance;
    }

    /**
     * Ignores direction and protocolVersion and always reads an int, a string and two VarInts;
     * BungeeCord's Login fields and layout change with protocol version.
     */
    @Override
    public void read(ByteBuf buf, ProtocolConstants.Direction direction, int protocolVersion) {
        entityId = buf.readInt();
        dimension = readString(buf);
        viewDistance = readVarInt(buf);
        simulationDistance = readVarInt(buf);
    }

    @Override
    public void write(ByteBuf buf, ProtocolConstants.Direction direction, int protocolVersion) {
        buf.writeInt(entityId);
        writeString(dimension, buf);
        writeVarInt(viewDistance, buf);
        writeVarInt(simulationDistance, buf);
    }

    public String getDimension() {
        return dimension;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public void setSimulationDistance(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }
}
