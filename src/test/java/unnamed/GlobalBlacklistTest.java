package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.Channel;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import net.md_5.bungee.BungeeCord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GlobalBlacklistTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    private static void serve(String name, String... lines) throws IOException {
        Files.write(new File(TestProxy.lists, name).toPath(), Arrays.asList(lines));
    }

    /**
     * True when the proxy closes a connection from this machine.
     */
    private static boolean closedByProxy(Channel proxy) throws IOException {
        // Reads with a 500 ms timeout. End of stream or a reset means the proxy closed the
        // connection, while a timeout means it stayed open.
        try (Socket client = new Socket()) {
            client.connect(proxy.localAddress());
            client.setSoTimeout(500);
            try {
                return client.getInputStream().read() < 0;
            } catch (java.net.SocketTimeoutException open) {
                return false;
            } catch (IOException reset) {
                return true;
            }
        }
    }

    @Test
    void downloadedListRefusesListedAddressesAndSurvivesAFailedFetch() throws Exception {
        GlobalBlacklistModule global = XCord.getGlobalBlacklist();
        Channel proxy = BungeeCord.listen("127.0.0.1", 0);
        try {
            // Of the four lines only the two valid IPv4 addresses load, so the log reports 2 and
            // status reads "2".
            serve("blacklistv2.txt", "198.51.100.7", "127.0.0.1", "not an address", "1.2.3");
            TestProxy.waitFor("the list", () -> TestProxy.logged("Loaded 2 addresses into xcordgb"));
            assertTrue(global.isBlacklisted("127.0.0.1"));
            assertTrue(global.isBlacklisted("198.51.100.7"));
            assertFalse(global.isBlacklisted("198.51.100.8"));
            assertEquals("2", global.status);
            assertTrue(closedByProxy(proxy));

            // Removing the file makes the next fetch fail. Status becomes "Failed", but the
            // previously loaded list stays in force.
            new File(TestProxy.lists, "blacklistv2.txt").delete();
            TestProxy.waitFor("a failed fetch", () -> "Failed".equals(global.status));
            assertTrue(global.isBlacklisted("127.0.0.1"));

            serve("blacklistv2.txt", "198.51.100.7");
            TestProxy.waitFor("the new list", () -> !global.isBlacklisted("127.0.0.1"));
            assertFalse(closedByProxy(proxy));
        } finally {
            proxy.close().sync();
        }
    }

    @Test
    void dosFilterHoldsItsListWhileTheAttackLasts() throws Exception {
        DosFilterModule filter = XCord.getDosFilter();
        Channel proxy = BungeeCord.listen("127.0.0.1", 0);
        // A reload starts the list empty, so the list is awaited after it.
        TestProxy.set("anti-bot.linux-only-socket-check.enabled", false);
        try {
            serve("dosblacklist.txt", "127.0.0.1");
            TestProxy.waitFor("the DoS list", () -> filter.isBlacklisted("127.0.0.1"));
            // The address is on the list, yet the filter stays inactive until an attack is
            // simulated, and it deactivates by itself once the attack ends.
            assertFalse(filter.isActive());
            TestProxy.underAttack(() -> {
                TestProxy.waitFor("the DoS filter", filter::isActive);
                assertTrue(closedByProxy(proxy));
            });
            TestProxy.waitFor("the DoS filter to end", () -> !filter.isActive());
            assertTrue(TestProxy.logged("DoS-Filter has been deactivated."));
            assertFalse(closedByProxy(proxy));
        } finally {
            TestProxy.set("anti-bot.linux-only-socket-check.enabled", true);
            proxy.close().sync();
        }
    }
}
