// Stand-in for the proxy host (not part of XCord): directions and a few supported versions.
package net.md_5.bungee.protocol;

import java.util.Arrays;
import java.util.List;

public class ProtocolConstants {

    public static final int MINECRAFT_1_8 = 47;
    /**
     * Ascending.
     */
    public static final List<Integer> SUPPORTED_VERSION_IDS = Arrays.asList(MINECRAFT_1_8, 340, 393, 578, 754, 759, 763, 767);

    public enum Direction {
        TO_CLIENT, TO_SERVER
    }
}
