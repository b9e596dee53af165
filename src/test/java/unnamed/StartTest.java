/*
 * Checks the settings file that XCord wrote at start-up in TestProxy: its header line, the
 * comments placed around the verifyV2 and block-potential-proxies sections, and that loading
 * XCordConfig again over that text leaves it unchanged. It also checks that the tick counter moves
 * on.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    @Test
    void startWritesSettingsWithCommentsAndTicks() throws Exception {
        String started = new String(TestProxy.startSettings);
        List<String> lines = started.lines().toList();
        assertEquals("# Learn about proper configuration setup through the official XCord discord", lines.get(0));
        int verify = lines.indexOf("  verifyV2:");
        assertEquals("  #Powerful, highly configurable, spoofed lobby check where", lines.get(verify - 2));
        int proxies = lines.indexOf("    block-potential-proxies:");
        assertTrue(proxies > verify);
        assertEquals("      #Powerful check, but may false on phone connections", lines.get(proxies + 1));
        assertEquals("      proxy-check-1:", lines.get(proxies + 2));
        assertTrue(lines.contains("    initial-connection-check:"));

        Path settings = new File("xcord.yml").toPath();
        byte[] found = Files.readAllBytes(settings);
        // Other tests may have rewritten the live file through TestProxy.set, so it is swapped for
        // the start text only for this check and restored in finally.
        try {
            Files.write(settings, TestProxy.startSettings);
            new XCordConfig();
            assertEquals(started, new String(Files.readAllBytes(settings)));
        } finally {
            Files.write(settings, found);
        }

        // Polls for up to about 10 seconds until the counter passes the value read here.
        int tick = XCord.getTickCount();
        TestProxy.waitFor("a tick", () -> XCord.getTickCount() > tick);
    }
}
