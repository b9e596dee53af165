/*
 * Drives the proxy's xcord and testmemory commands through TestProxy and checks the chat lines
 * they return, colour codes included. The whitelist test also reads the verified-pairs file back
 * from disk. The blacklist test reports an address straight to the filter service and then clears
 * it by command. Permission and cooldown checks run the same commands under restricted permissions
 * or named senders.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    /**
     * Builds a fresh store from the file on each call, so a pair counts only once the command has
     * saved it to disk.
     */
    private static boolean stored(String name, String ip) {
        return new TimedPairStore(new File("xcord-verified.dat")).hasPair(name, ip);
    }

    @Test
    void whitelistCommandsStoreAndClearPairs() {
        // Starts from an empty whitelist so that the later clear removes exactly 1 entry.
        TestProxy.command("xcord clearwhitelist");
        assertEquals("§aSteve (203.0.113.7) is now whitelisted.", TestProxy.command("xcord whitelist Steve 203.0.113.7").get(0));
        assertTrue(stored("Steve", "203.0.113.7"));

        // "1.2.3" has only three octets, so the command answers with an error line followed by the
        // usage line.
        assertEquals(List.of("§cExpected a player name and an IPv4 address.", "§cUsage: /xcord whitelist <name> <ip>"),
                TestProxy.command("xcord whitelist Steve 1.2.3"));

        // The upper-case subcommand still matches, so subcommand names are compared without regard
        // to case.
        assertTrue(TestProxy.command("xcord CLEARWHITELIST").get(0).startsWith("§aRemoved 1 "));
        assertFalse(stored("Steve", "203.0.113.7"));
    }

    @Test
    void clearblacklistReleasesHeldAddresses() {
        XCord.getFilterService().report(new InetSocketAddress("198.51.100.40", 1), DetectionReason.VERIFY);
        assertTrue(XCord.getFilterService().isBlacklisted("198.51.100.40"));
        assertTrue(TestProxy.command("xcord clearblacklist").get(0).startsWith("§aRemoved "));
        assertFalse(XCord.getFilterService().isBlacklisted("198.51.100.40"));
    }

    @Test
    void refusedCommands() {
        List<String> listing = TestProxy.command("xcord nosuch");
        // An unknown subcommand and a bare xcord both print the same five-line help listing.
        assertEquals(5, listing.size());
        assertEquals("§e/xcord whitelist <name> <ip>", listing.get(4));
        assertEquals(listing, TestProxy.command("xcord"));

        // Holding only the base permission is not enough for clearblacklist. The second call uses
        // another permission and gets a differently worded refusal.
        assertEquals(List.of("§cYou don't have permission to use this command."),
                TestProxy.command("xcord clearblacklist", "xcord.command.base"));
        assertTrue(TestProxy.command("xcord", "xcord.genericcommand").get(0).contains("You do not have permission"));

    }

    @Test
    void reloadHasACooldownPerSender() {
        // The cooldown is kept per sender name: "cooldown" is refused on its second reload within
        // 5 seconds, while "other" is not.
        assertEquals(List.of("§aXCord has been reloaded."), TestProxy.commandAs("cooldown", "xcord reload"));
        assertEquals(List.of("§cPlease wait 5 seconds before using this command again."), TestProxy.commandAs("cooldown", "xcord reload"));
        assertEquals(List.of("§aXCord has been reloaded."), TestProxy.commandAs("other", "xcord reload"));
    }

    @Test
    void testmemoryToggles() {
        assertTrue(TestProxy.command("testmemory").get(0).contains("started the memory profiler"));
        assertTrue(TestProxy.command("testmemory").get(0).contains("Memory profiling has been disabled"));
    }
}
