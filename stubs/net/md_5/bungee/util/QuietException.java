// Stand-in for the proxy host (not part of XCord): an exception logged without a stack trace.
package net.md_5.bungee.util;

public class QuietException extends RuntimeException {

    public QuietException(String message) {
        super(message);
    }
}
