/*
 * Rejects strings holding a lookup pattern, meaning a '${' followed later by '}', by throwing one
 * shared exception; the direction overload checks only data headed to the server. For example,
 * 'a${x}' is rejected while 'a${x' passes.
 */
package unnamed;

import net.md_5.bungee.protocol.BadPacketException;
import net.md_5.bungee.protocol.ProtocolConstants;

public class Log4jSanitizer {

    private static final BadPacketException log4jException = new BadPacketException("Detected a Log4j expression!");

    public static String checkLog4j(String s) {
        int start = s.indexOf("${");
        if (start >= 0) {
            int end = s.indexOf('}', start + 1);
            if (end > 0) {
                throw log4jException;
            }
        }
        return s;
    }

    public static String checkLog4j(ProtocolConstants.Direction direction, String s) {
        if (direction == ProtocolConstants.Direction.TO_SERVER) {
            return checkLog4j(s);
        } else {
            return s;
        }
    }
}
