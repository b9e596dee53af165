// Stand-in for the proxy host (not part of XCord): a decoded packet as it travels the pipeline.
package net.md_5.bungee.protocol;

public class PacketWrapper {

    public final DefinedPacket packet;

    public PacketWrapper(DefinedPacket packet) {
        this.packet = packet;
    }
}
