// Stand-in for the proxy host (not part of XCord): a corrupt frame that is not logged.
package net.md_5.bungee.protocol;

import io.netty.handler.codec.CorruptedFrameException;

public class MutedCorruptedFrameException extends CorruptedFrameException {

    public MutedCorruptedFrameException(String message) {
        super(message);
    }
}
