/*
 * Shared harness for the tests. start writes a minimal xcord.yml, starts the list service on a
 * fresh temporary folder, hooks the host logger into LOG and creates XCord, all at most once per
 * JVM. Commands go through the stub PluginManager with a made-up sender whose replies are
 * collected. set edits xcord.yml through SnakeYAML and then runs the reload command. underAttack
 * drives the rule checker's connection counter from a background thread, and waitFor polls the
 * anti-bot's state around the body.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.yaml.snakeyaml.Yaml;
import services.ListService;

/**
 * Starts XCord once for all tests, as the host does, on settings that keep ipset off, with a list
 * service on a temporary folder; records the host log.
 */
final class TestProxy {

    /**
     * Copy-on-write because the log handler may add from any thread while a test streams the list
     * in logged.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();
    /**
     * Also serves as the started flag: start returns at once when it is set.
     */
    static File lists;
    /**
     * The settings file as the start left it, before any test changed it.
     */
    static byte[] startSettings;
    /**
     * Numbers each sender from command, giving tester1, tester2 and so on.
     */
    private static int senders = 0;

    static synchronized void start() throws Exception {
        if (lists != null) {
            return;
        }
        // Written before XCord is created, so its config loads these values; startSettings later
        // captures the file as XCord left it.
        Files.write(new File("xcord.yml").toPath(), Arrays.asList(
                "general: {base-tick: 200}",
                "shared-global-blacklist: {use-ipset: false, update-database-interval-seconds: 5}",
                "anti-ddos: {dos-ip-filter: {use-ipset: false, update-database-interval-seconds: 5}}",
                "anti-bot: {anti-bot-deactivate-delay: 1}",
                "security-manager: {ipset-blacklisting: false}"));
        // Deleted before XCord starts, so each run begins without a copy left by an earlier run.
        new File("xcord-verified.dat").delete();
        lists = Files.createTempDirectory("lists").toFile();
        ListService.start(lists);
        // Added before new XCord so that messages logged during start-up are recorded too.
        BungeeCord.getInstance().getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                LOG.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        new XCord();
        startSettings = Files.readAllBytes(new File("xcord.yml").toPath());
    }

    /**
     * Runs the command line as the host would, for a new sender holding these permissions.
     */
    static List<String> command(String line, String... permissions) {
        return commandAs("tester" + (++senders), line, permissions);
    }

    /**
     * Holding no permission named means holding all.
     */
    static List<String> commandAs(String name, String line, String... permissions) {
        // Replies are kept in the order sent, and the list is returned once dispatch ends, so it
        // holds only replies sent while the command ran.
        List<String> messages = new ArrayList<>();
        BungeeCord.getInstance().getPluginManager().dispatchCommand(new CommandSender() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean hasPermission(String permission) {
                return permissions.length == 0 || Arrays.asList(permissions).contains(permission);
            }

            @Override
            public void sendMessage(String message) {
                messages.add(message);
            }

            @Override
            public void sendMessage(BaseComponent... message) {
                // Components are flattened to legacy text, which keeps colour codes; the String
                // overload stores the message as given.
                messages.add(TextComponent.toLegacyText(message));
            }
        }, line);
        return messages;
    }

    /**
     * Writes the setting into xcord.yml and runs xcord reload.
     */
    @SuppressWarnings("unchecked")
    static void set(String path, Object value) throws IOException {
        Yaml yaml = new Yaml();
        Map<String, Object> root;
        try (Reader reader = new FileReader("xcord.yml")) {
            root = yaml.load(reader);
        }
        Map<String, Object> section = root;
        // For example, anti-bot.linux-only-socket-check.required-connection-rate walks or creates
        // anti-bot, then linux-only-socket-check, and sets required-connection-rate in that
        // section.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            // A key on the path that holds a non-map value makes this cast throw
            // ClassCastException.
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        section.put(keys[keys.length - 1], value);
        // SnakeYAML's dump rewrites the whole file without the comments XCord wrote, so StartTest
        // compares against startSettings rather than the live file.
        try (Writer writer = new FileWriter("xcord.yml")) {
            yaml.dump(root, writer);
        }
        // Run with no permissions named, so the sender holds every permission.
        command("xcord reload");
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 tries with 50 ms sleeps gives a limit of about 10 seconds; the condition is checked
        // before the first sleep, so a condition that is already true returns at once.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }

    static boolean logged(String text) {
        return LOG.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Runs the body while connections arrive at 150 a second, then waits for the anti-bot to end.
     */
    static void underAttack(ThrowingRunnable body) throws Exception {
        Thread attacker = new Thread(() -> {
            // 15 counts every 100 ms make about 150 a second. An interrupt during the sleep
            // returns from the catch, and one between sleeps is seen by this loop check.
            while (!Thread.currentThread().isInterrupted()) {
                for (int i = 0; i < 15; i++) {
                    XCord.getRuleChecker().countConnection();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        attacker.start();
        try {
            // Waits for both conditions, so the body runs only once the anti-bot is on and the
            // peak rate has reached 100.
            waitFor("the anti-bot", () -> XCord.getRuleChecker().isActive() && XCord.getRuleChecker().getPeakConnectionRate() >= 100);
            body.run();
        } finally {
            // The attacker is stopped even when the body fails. join ensures no counts arrive
            // after this point, and the anti-bot must switch off before the next test starts.
            attacker.interrupt();
            attacker.join();
            waitFor("the anti-bot to end", () -> !XCord.getRuleChecker().isActive());
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
