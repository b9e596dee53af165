/*
 * Builds, for each protocol version, one decoded packet from the bytes in a text resource. Each
 * line of three fields gives a version range and hex bytes; registerRange decodes a fresh packet
 * per supported version in that range, and getPacket returns null for versions no line covers.
 */
package unnamed;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.ProtocolConstants;

/**
 * Cached packets by protocol version, read from the resource packets/&lt;handlerName&gt;.txt: one
 * range a line, "fromVersion toVersion hexBytes", for the versions from &lt;= v &lt; to.
 */
public class PacketRegistry<T extends DefinedPacket> {

    private final TIntObjectMap<T> packets = new TIntObjectHashMap<>();

    public PacketRegistry(Class<T> type, ProtocolConstants.Direction direction, String handlerName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PacketRegistry.class.getResourceAsStream("/packets/" + handlerName + ".txt"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] range = line.trim().split("\\s+");
                // Lines with any other token count, blank ones included, are skipped; a later line
                // overwrites an earlier one for the same version.
                if (range.length == 3) {
                    registerRange(type, direction, Integer.parseInt(range[0]), Integer.parseInt(range[1]), ByteBufUtil.decodeHexDump(range[2]));
                }
            }
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not load the packet data " + handlerName, ex);
        }
    }

    @SuppressWarnings("deprecation")
    protected void registerRange(Class<T> type, ProtocolConstants.Direction direction, int fromVersion, int toVersion, byte[] data) throws IllegalAccessException, InstantiationException {
        for (int version : ProtocolConstants.SUPPORTED_VERSION_IDS) {
            // For a line starting "47 107", version 47 is included and 107 is not.
            if (version >= fromVersion && version < toVersion) {
                T packet = type.newInstance();
                // A new wrapped buffer per version starts reading at byte 0 each time.
                packet.read(Unpooled.wrappedBuffer(data), direction, version);
                packets.put(version, packet);
            }
        }
    }

    public T getPacket(int version) {
        return packets.get(version);
    }
}
