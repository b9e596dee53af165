/*
 * Checks how the filter service holds reported addresses and how its blacklist listener follows
 * the logging settings. Reports go through reportWithTag with a fixed reason and port 1.
 * TestProxy.set changes a setting, and the assertions read the effect back from the service and
 * the captured log. Each test restores the settings it changes in a finally block, because the
 * proxy and its settings are shared by all test classes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionCheckerTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    private static void report(String ip, String tag) {
        XCord.getFilterService().reportWithTag(new InetSocketAddress(ip, 1), DetectionReason.VERIFY, tag);
    }

    @Test
    void reportHoldsPublicAddressesForTheResetTime() throws Exception {
        ConnectionChecker checker = XCord.getFilterService();
        report("198.51.100.20", null);
        report("127.0.0.1", null);
        // Loopback and private addresses are reported like any other, but the asserts below show
        // they are not held.
        report("192.168.1.20", null);
        assertTrue(checker.isBlacklisted("198.51.100.20"));
        assertFalse(checker.isBlacklisted("127.0.0.1"));
        assertFalse(checker.isBlacklisted("192.168.1.20"));

        // With a reset time of 0 an address is released soon after being held, so waitFor polls
        // rather than asserting at once.
        TestProxy.set("security-manager.blacklist-reset-time", 0);
        try {
            report("198.51.100.21", null);
            TestProxy.waitFor("the release", () -> !checker.isBlacklisted("198.51.100.21"));
        } finally {
            TestProxy.set("security-manager.blacklist-reset-time", 60);
        }
        // The address held before the change stays held after the reset time is set back to 60.
        assertTrue(checker.isBlacklisted("198.51.100.20"));

        // With blacklisting off a report only kicks. The verbose log line names the reason and
        // puts the tag in parentheses.
        TestProxy.set("anti-ddos.blacklist", false);
        try {
            TestProxy.set("security-manager.excessive-and-extra-logging", true);
            report("198.51.100.22", "Verify-1");
            assertFalse(checker.isBlacklisted("198.51.100.22"));
            assertTrue(TestProxy.logged("Kicked 198.51.100.22 for VERIFY (Verify-1)"));
        } finally {
            TestProxy.set("anti-ddos.blacklist", true);
            TestProxy.set("security-manager.excessive-and-extra-logging", false);
        }
    }

    @Test
    void listenerFollowsTheLogSettings() throws Exception {
        ConnectionChecker checker = XCord.getFilterService();
        BlacklistListener batcher = assertInstanceOf(BlacklistLogBatcher.class, checker.getListener());
        // A reload with unchanged settings keeps the same batcher instance.
        TestProxy.command("xcord reload");
        assertSame(batcher, checker.getListener());

        TestProxy.set("security-manager.excessive-and-extra-logging", true);
        assertInstanceOf(BlacklistConsoleLogger.class, checker.getListener());
        report("198.51.100.23", null);
        assertTrue(TestProxy.logged("X 198.51.100.23 for VERIFY"));

        // Turning blacklist logging off removes the listener entirely. Turning it back on builds a
        // new batcher rather than reusing the old one.
        TestProxy.set("security-manager.log-blacklist", false);
        assertNull(checker.getListener());

        TestProxy.set("security-manager.log-blacklist", true);
        TestProxy.set("security-manager.excessive-and-extra-logging", false);
        assertNotSame(batcher, assertInstanceOf(BlacklistLogBatcher.class, checker.getListener()));
    }

    @Test
    void batcherLogsOneLinePerReasonAndStopsWhenReplaced() throws Exception {
        BlacklistLogBatcher batcher = (BlacklistLogBatcher) XCord.getFilterService().getListener();
        // Two blocks for one reason fold into one line with count x2, each address followed by a
        // space. The kick goes to its own line.
        batcher.onBlocked("198.51.100.24", DetectionReason.SOCKET_CHECK_MSS, null);
        batcher.onBlocked("198.51.100.25", DetectionReason.SOCKET_CHECK_MSS, "tag");
        batcher.onKicked("198.51.100.26", DetectionReason.SOCKET_CHECK_PROXY, null);
        batcher.run();
        assertTrue(TestProxy.logged("Blacklisted for SOCKET_CHECK_MSS[x2] (198.51.100.24 198.51.100.25 )"));
        assertTrue(TestProxy.logged("Kicked for SOCKET_CHECK_PROXY[x1] (198.51.100.26 )"));

        // Switching to verbose logging replaces this batcher, so running it afterwards logs
        // nothing for the address it was given.
        TestProxy.set("security-manager.excessive-and-extra-logging", true);
        try {
            batcher.onBlocked("198.51.100.27", DetectionReason.SOCKET_CHECK_MSS, null);
            batcher.run();
            assertFalse(TestProxy.logged("198.51.100.27"));
        } finally {
            TestProxy.set("security-manager.excessive-and-extra-logging", false);
        }
    }
}
