/*
 * Loads the proxy's protection and tuning settings from a YAML file once, in the constructor, into
 * fields that the rest of the program reads through getters. Before reading any keys, the
 * constructor runs ipset through sudo, tries to install it with apt-get and yum if the probe
 * fails, and uses the probe's result as the default for the three ipset keys. Keys are read
 * section by section through a reused prefix string with inline defaults, and chat texts are
 * turned into components or Chat packets up front. Explanatory comments are gathered alongside and
 * written into the file at the end. Almost every field is final; the ignored-address switch and
 * the collections handed out by getters can still change later.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.md_5.bungee.conf.YamlConfig;
import net.md_5.bungee.netty.PipelineUtils;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.packet.Chat;

/**
 * Each instance is a snapshot taken when it is constructed, so an edited file only takes effect
 * through a new instance. Getters hand back the stored objects themselves, not copies, so sets and
 * arrays obtained from them stay shared with this instance.
 */
public class XCordConfig {
    /**
     * Read from general.license-key; when the key is absent, the placeholder default from the
     * constructor is stored as is.
     */
    private final String licenseKey;


    private final boolean sharedBlacklistEnabled;
    /**
     * Defaults to the result of the ipset probe in the constructor, so a file without this key
     * follows whatever that probe found.
     */
    private final boolean sharedBlacklistUseIpset;
    private final int blacklistUpdateInterval;
    private final boolean antiDdosBlacklist;
    private final boolean duringLoginEnabled;
    private final boolean duringGameplayEnabled;
    /**
     * Login-phase limits from anti-ddos.during-login; defaults are 50000 bytes and 500 packets per
     * second, with a 2000-byte initial buffer limit.
     */
    private final int loginMaxBytesPerSecond;
    private final int initialBufferLimitBytes;
    private final int loginMaxPacketsPerSecond;
    private final int gameplayMaxBytesPerSecond;
    private final int gameplayMaxPacketsPerSecond;
    /**
     * Read from anti-ddos.improbable-buffer-max-violations, default 10.
     */
    private final int improbableBufferMaxViolations;
    private final int lobbyCheckMaxAttempts;
    private final int verifyMaxViolations;
    private final boolean printConnectionStats;
    private final boolean onlyBlacklistPacketErrorsDuringAttack;
    private final boolean dosIpFilterEnabled;
    private final int dosFilterUpdateInterval;
    private final boolean dosIpFilterUseIpset;
    private final int dosEnableConnectionsPerSecond;

    private final boolean autoWhitelistHaproxy;
    private final boolean autoWhitelistSwappedIps;
    private final boolean onlyCacheDuringBotAttack;
    private final boolean cachePingMotd;
    private final boolean disableLegacyPings;
    /**
     * Declared long but filled through cfg.getInt, so only values inside the int range can come
     * from the file; the default is 1000.
     */
    private final long cacheMilliseconds;
    /**
     * Both packets are built once by buildMessage in the constructor, and the same instances are
     * returned on every call to their getters.
     */
    private final DefinedPacket verifyingPacket;
    private final DefinedPacket verifiedPacket;
    private final boolean verifyV2Enabled;

    // Lobby check
    private final boolean advancedLobbyCheckEnabled;
    /**
     * Per-check switches of the verifyV2 section; both default to true.
     */
    private final boolean verifyPackets;
    private final boolean verifyBrand;

    // Proxy check 1 settings
    private final boolean proxyCheck1Enabled;
    /**
     * Default 127 when the key is absent; proxy check 1 itself defaults to disabled.
     */
    private final int proxyCheck1Leniency;

    // Proxy check 2 settings
    private final boolean proxyCheck2Enabled;
    private final int proxyCheck2MaxAttempts;
    private final int proxyCheck2IgnoreBelowPing;
    private final int proxyCheck2Interval;
    private final int proxyCheck2Leniency;

    private final boolean linuxCheck;
    private final boolean antiVpnEnabled;
    /**
     * Filled from login.anti-vpn.blocked-asn through toString, so an unquoted number in the YAML
     * list is stored as its decimal text.
     */
    private final Set<String> blockedAsns = new HashSet<>();
    private final Set<String> blockedCountries = new HashSet<>();
    private final int bootDelaySeconds;
    private final int saveInterval;
    private final int purgeInterval;
    /**
     * Long field filled from cfg.getInt, default 2592000, so it cannot hold a value above the int
     * range.
     */
    private final long purgeAge;
    private final boolean testCollision;
    private final boolean alwaysCheckNameCharacters;
    private final int forceTimeoutTime;
    private final int baseTick;
    private final boolean antiHangEnabled;
    private final boolean antiHangOnlyDuringAttack;
    private final boolean linuxSocketCheckEnabled;
    private final boolean linuxSocketCheckDuringAttackOnly;
    /**
     * Not final because addIgnoredAddress switches it on at runtime; no shown code switches it
     * back off after construction.
     */
    private boolean ignoreAddressesEnabled;

    private final boolean logFilterEnabled;
    /**
     * A list rather than a set, so filter entries keep the order they have in the file and
     * duplicates are kept.
     */
    private final List<String> logFilters = new ArrayList<>();

    private final boolean strangeNameEnabled;

    private final boolean dynamicallyResolveAddresses;

    private final boolean logNonCacheDetection;
    private final boolean namePatternEnabled;
    /**
     * Read with cfg.getDouble; the default of 0.40 is a fraction, not a whole percentage.
     */
    private final double minimumMatchPercent;
    private final int namePatternMinLength;
    private final boolean blackboxApiEnabled;
    private final int nameHistoryLength;
    private final boolean ignoreGeyser;
    private final int loginTickLength;

    private final Set<String> alphabeticalSort = new HashSet<>();
    private final boolean proxyCheckerIoEnabled;
    private final String proxyCheckerApiKey;
    private final String proxyCheckerArguments;
    private final boolean ipHubEnabled;
    private final String ipHubApiKey;
    private final boolean ignore116PlusVersions;


    private final int disableChecksTime;
    private final int chatForceDelay;
    private final int whitelistSurviveTime;
    private final int whitelistPurgeInterval;

    private final int timeGroupingTick;
    private final int antiBotActivateConnections;

    private final boolean mergedEncodingPipeline;
    private final boolean chatCheck;
    private final boolean dnsCheck;
    private final boolean dnsCheckStrict;
    private final int blacklistResetTime;
    private final boolean logBlacklist;
    private final int maxPacketBytes;
    private final int packetBytesPerTickLimit;
    private final int packetsPerTickLimit;
    private final int maxChatOrCommandsPerTick;
    private final int payloadBytesPerTickLimit;
    private final int exceptionsBeforeKick;
    private final boolean exploitMonitorEnabled;
    private final int initialTimeout;
    private final int kickTimeout;
    private final int compressionStrength;
    private final boolean outputDownstreamErrors;
    private final boolean debugMode;
    /**
     * Created with room for 50 entries; once construction ends it always contains
     * BungeeCord.serverAddress as well as the configured addresses.
     */
    private final Set<String> ignoredAddresses = new HashSet<>(50);
    private final int prePDelay;
    private final int payloadChannelLimit;
    private final boolean appearAsWaterfall;
    private final int threadPoolSize;
    private final int prePViolations;
    private final int antiBotDeactivateDelay;
    /**
     * Read from general.f3-display-name as plain text, with no color translation.
     */
    private final String f3DisplayName;
    private final boolean unstableCheckEnabled;
    private final int unstableLatencyThreshold;
    private final boolean unstableDelayKick;
    private final int unstableViolations;
    private final int timeToWhitelist;
    private final boolean optimizedTimeoutHandler;
    private final boolean prePEnabled;
    private final boolean tcpFastOpenOnServers;
    private final boolean tcpFastConnectOnClients;

    private final int speedyLoginMaxPerTick;
    private final int speedyLoginViolations;
    private final int speedyConnectionMaxPerTick;
    private final int speedyConnectionViolations;
    private final int strangeNameViolations;
    private final int randomNumberCount;
    private final int randomCapitalCount;
    private final boolean timeoutFloodEnabled;
    private final int timeoutFloodViolations;
    /**
     * Long field read through cfg.getInt from timeout-flood.time-between-timeouts, default 10000.
     */
    private final long timeBetweenTimeouts;
    private final boolean initialConnectionCheckEnabled;
    private final boolean cacheOnly;
    private final boolean onlyDuringBotAttack;
    private final boolean blacklistOnDetection;
    private final boolean onlyBlacklistOnDetectionDuringAttack;
    private final boolean ipsetBlacklisting;
    private final boolean namePatternSameLengthOnly;
    private final int namePatternViolations;
    private final boolean countryBlockerEnabled;
    /**
     * Lower-cased codes when the country blocker is enabled, otherwise an empty array; it is never
     * null after construction.
     */
    private final String[] blockedIsoCodes;
    private final boolean fix17KickWhen18Joins;
    private final boolean dontCopyPackets;
    private final boolean ignoreScoreboards;
    private final boolean alwaysFireQuitEvent;
    private final int ipTrackingTimeout;
    /**
     * Set to false in the constructor and never read from the file, so isAntiBotDisabled always
     * returns false.
     */
    private final boolean antiBotDisabled;
    private final boolean logOnSpoof;
    private final boolean spoofListedUserIps;
    /**
     * A HashSet of exact strings, so matching against it is case-sensitive, as the key name
     * spoofed-users-case-sensitive states.
     */
    private final Set<String> spoofedUsers = new HashSet<>();
    private final String spoofIpAddress;
    private final boolean passthroughVerifyEnabled;
    private final int maxPing;
    private final int maxCheckTime;
    private final int newConnectionSpeedThreshold;
    /**
     * Already holds components with the '&' codes translated, so callers can send it without
     * parsing the text again.
     */
    private final BaseComponent[] successfulVerifyMessage;
    private final int requiredConnectionRate;
    private final boolean detectSuspiciousMss;
    private final boolean detectProxiesAndVps;
    private final boolean detectSuspicious;
    private final boolean detectNonWindows;
    private final boolean lowerThresholdsInsteadOfBlacklist;
    private final boolean excessiveLogging;
    private final int minimumNameLength;
    /**
     * Relative path, so the file is resolved against the process's working directory.
     */
    private final YamlConfig cfg = new YamlConfig(new File("xcord.yml"));

    /**
     * Reads every key in a fixed order, and each final field is assigned exactly once on this
     * path. Each section reuses fSub as its prefix, so a key is read under whatever prefix was
     * assigned most recently above it.
     */
    public XCordConfig() {
        // Collects comments that are written into the config file after loading
        ConfigComments comments = new ConfigComments("# Learn about proper configuration setup through the official XCord discord",
                "# In the 'xcord-config-help' channel",
                "# Maximizing XCord's full potential will require some configuration since all servers are a bit different");
        // Must run before any get call below, which all read from the data loaded here.
        cfg.load(false);

        // Prefix of the general section; some keys further down spell out "general." literally,
        // which gives the same path.
        String mainKey = "general.";

        // Check if ipset is installed...
        // If not automatically try and install it
        boolean ipsetInstalled = false;
        // Any exception in this block leaves ipsetInstalled at its last assigned value; if the
        // first probe throws, it stays false, and every ipset default below becomes false.
        try {
            // ipset counts as usable only when the output of the sudo call contains "No command
            // specified"; any other output, for example when sudo refuses or the command is
            // missing, counts as not installed.
            ipsetInstalled = NetUtil.runProcess(new ProcessBuilder("sudo", "ipset").redirectErrorStream(true), 2000).contains("No command specified");

            if (!ipsetInstalled) {
                BungeeCord.getInstance().getLogger().info("IPSet is not enabled on this system. Attempting to install...");
                // Both package managers are tried one after another without checking which one
                // exists, and their output is thrown away; only the second probe decides the
                // outcome.
                NetUtil.runProcess(new ProcessBuilder("sudo apt-get install ipset -y".split(" ")).redirectErrorStream(true), 15000);
                NetUtil.runProcess(new ProcessBuilder("sudo yum install ipset -y".split(" ")).redirectErrorStream(true), 15000);
            }

            // Probes again after the install attempt, so ipsetInstalled reflects the state after
            // installing rather than before.
            ipsetInstalled = NetUtil.runProcess(new ProcessBuilder("sudo", "ipset").redirectErrorStream(true), 2000).contains("No command specified");

            // These warnings go to standard output, while the install notice above goes through
            // the proxy logger.
            if (!ipsetInstalled) {
                System.out.println("Warning: IPSet is either not installed, or XCord does not have ROOT access.");
                System.out.println("Warning: For maximum protection, IPSet comes highly recommended.");
            }

        } catch (Exception e) { e.printStackTrace(); }

        comments.addComment("license-key:", "#Get the license from joining XCord's discord server, and messaging the bot your PayPal email.");
        // The key name is registered with a comment first, so the help text is written next to it
        // when the file is saved at the end.
        String licenseKey = cfg.getString(mainKey + "license-key", "Get_License_From_Discord");

        this.licenseKey = licenseKey;
        this.f3DisplayName = cfg.getString(mainKey + "f3-display-name", "XCord");
        this.alwaysCheckNameCharacters = cfg.getBoolean(mainKey + "always-check-allowed-name-characters", true);
        this.dynamicallyResolveAddresses = cfg.getBoolean(mainKey + "dynamically-resolve-server-addresses", true);

        // Uses the literal "general." prefix, which matches mainKey, so these keys sit in the same
        // section as the license key.
        this.initialTimeout = cfg.getInt("general.initial-timeout", 12000);
        this.baseTick = cfg.getInt("general.base-tick", 1000);
        this.kickTimeout = cfg.getInt("general.kick-timeout", 6000);
        // Defaults to -1; the value is stored as read, with no range check.
        this.compressionStrength = cfg.getInt("general.compression-strength", -1);

        this.newConnectionSpeedThreshold = cfg.getInt("general.new-connection-speed-threshold", 50000);
        this.minimumNameLength = cfg.getInt("general.minimum-name-length", 2);

        // Read without any section prefix, so this key lives at the root of the file rather than
        // under general or anti-ddos.
        this.onlyBlacklistPacketErrorsDuringAttack = cfg.getBoolean("only-blacklist-packet-errors-during-attack", true);

        // fSub is reassigned at the start of each section; a key read under a stale prefix would
        // land in the wrong section.
        String fSub = "performance-optimizations.";
        comments.addComment("performance-optimizations:", "#Some of these options may be incompatible with plugins such as ViaVersion, Protocolize, etc");
        this.mergedEncodingPipeline = cfg.getBoolean(fSub + "use-merged-encoding-pipeline", false);
        this.ignoreScoreboards = cfg.getBoolean(fSub + "ignore-scoreboards-and-disable-scoreboard-api", false);
        this.dontCopyPackets = cfg.getBoolean(fSub + "dont-copy-packets", false);
        this.tcpFastOpenOnServers = cfg.getBoolean(fSub + "use-tcp-fast-open-on-servers", true);
        this.tcpFastConnectOnClients = cfg.getBoolean(fSub + "use-tcp-fast-connect-on-clients", true);
        this.optimizedTimeoutHandler = cfg.getBoolean(fSub + "use-optimized-timeout-handler", true);

        fSub = "shared-global-blacklist.";
        this.sharedBlacklistEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.blacklistUpdateInterval = cfg.getInt(fSub + "update-database-interval-seconds", 3600);
        // The probe result is only a default: an explicit use-ipset value in the file wins over
        // what the probe found.
        this.sharedBlacklistUseIpset = cfg.getBoolean(fSub + "use-ipset", ipsetInstalled);

        fSub = "anti-ddos.";
        this.antiDdosBlacklist = cfg.getBoolean(fSub + "blacklist", true);
        this.improbableBufferMaxViolations = cfg.getInt(fSub + "improbable-buffer-max-violations", 10);

        fSub = "anti-ddos.during-login.";
        this.duringLoginEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.initialBufferLimitBytes = cfg.getInt(fSub + "initial-buffer-limit-bytes", 2000);
        this.loginMaxBytesPerSecond = cfg.getInt(fSub + "max-bytes-per-second", 50000);
        this.loginMaxPacketsPerSecond = cfg.getInt(fSub + "max-packets-per-second", 500);

        fSub = "anti-ddos.during-gameplay.";
        comments.addComment("during-gameplay:", "#Very similar to the exploit-monitor. If you enable this and get false kicks, raise each field by 1.5x");
        this.duringGameplayEnabled = cfg.getBoolean(fSub + "enabled", false);
        this.gameplayMaxBytesPerSecond = cfg.getInt(fSub + "max-bytes-per-second", 250000);
        this.gameplayMaxPacketsPerSecond = cfg.getInt(fSub + "max-packets-per-second", 1250);

        fSub = "anti-ddos.dos-ip-filter.";
        this.dosIpFilterEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.dosFilterUpdateInterval = cfg.getInt(fSub + "update-database-interval-seconds", 3600);
        // Same default source as the shared blacklist: without an explicit value this follows the
        // ipset probe.
        this.dosIpFilterUseIpset = cfg.getBoolean(fSub + "use-ipset", ipsetInstalled);
        this.dosEnableConnectionsPerSecond = cfg.getInt(fSub + "enable-at-this-connections-per-second", 100);

        this.printConnectionStats = cfg.getBoolean("anti-bot." + "print-connection-stats", true);

        fSub = "anti-bot.passthrough-verify-then-reconnect.";
        this.passthroughVerifyEnabled = cfg.getBoolean(fSub + "enabled", true);
        // Translation runs before parsing: "&aYour connection…" becomes a section-sign color code
        // followed by the text, and fromLegacyText then turns it into components carrying that
        // color.
        this.successfulVerifyMessage = TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', cfg.getString(fSub + "successful-verify-kick-message", "&aYour connection has been verified! Please re-connect.")));

        fSub = "anti-bot.verifyV2.";
        comments.addComment("verifyV2:", "#Powerful, highly configurable, spoofed lobby check where",
                "#XCord performs various checks to validate whether the user is a bot or not");
        this.verifyV2Enabled = cfg.getBoolean(fSub + "enabled", true);
        this.ignoreGeyser = cfg.getBoolean(fSub + "ignore-geyser", true);
        this.verifyPackets = cfg.getBoolean(fSub + "verify-packets", true);
        this.verifyBrand = cfg.getBoolean(fSub + "verify-brand", true);
        this.verifyMaxViolations = cfg.getInt(fSub + "max-violations-for-blacklist", 3);
        this.maxPing = cfg.getInt(fSub + "max-ping", 2000);
        this.maxCheckTime = cfg.getInt(fSub + "max-check-time", 30000);
        this.ignore116PlusVersions = cfg.getBoolean(fSub + "ignore-1-16-plus-versions", false);

        fSub = "anti-bot.verifyV2.block-potential-proxies.";
        comments.addComment("block-potential-proxies:", "#XCord will use special networking techniques to figure out whether a connection may be a proxy (No database)");
        comments.addComment("proxy-check-1:", "#Powerful check, but may false on phone connections");
        comments.addComment("proxy-check-2:", "#Picks up most proxies, but may false-kick super laggy players (Rare, but they can always re-join!)");
        this.proxyCheck1Enabled = cfg.getBoolean(fSub + "proxy-check-1.enabled", false);
        this.proxyCheck1Leniency = cfg.getInt(fSub + "proxy-check-1.leniency", 127);
        this.proxyCheck2Enabled = cfg.getBoolean(fSub + "proxy-check-2.enabled", true);
        this.proxyCheck2Leniency = cfg.getInt(fSub + "proxy-check-2.leniency", 20);
        this.proxyCheck2MaxAttempts = cfg.getInt(fSub + "proxy-check-2.max-attempts", 40);
        this.proxyCheck2IgnoreBelowPing = cfg.getInt(fSub + "proxy-check-2.ignore-below-this-ping", 10);
        this.proxyCheck2Interval = cfg.getInt(fSub + "proxy-check-2.interval", 50);

        fSub = "anti-bot.verifyV2.advanced-lobby-check.";
        comments.addComment("advanced-lobby-check:", "#Fall + Gravity + Collision check. Very good against almost all bots");
        this.advancedLobbyCheckEnabled = cfg.getBoolean(fSub + "enabled", true);
        // The default is wrapped in a mutable ArrayList; the entries must be strings, because
        // toArray into String[] throws ArrayStoreException on any other element type.
        this.verifyingPacket = buildMessage(cfg.getList(fSub + "verifying-message", new ArrayList<>(Collections.singletonList("&f&lXCORD&7» &6Verifying your Minecraft client..."))).toArray(new String[0]));
        this.verifiedPacket = buildMessage(cfg.getList(fSub + "verified-message", new ArrayList<>(Collections.singletonList("&f&lXCORD&7» &aYou've been successfully verified!"))).toArray(new String[0]));
        this.lobbyCheckMaxAttempts = cfg.getInt(fSub + "max-attempts", 2);
        this.testCollision = cfg.getBoolean(fSub + "test-collision", true);

        fSub = "anti-bot.";
        this.bootDelaySeconds = cfg.getInt(fSub + "boot-delay-seconds", 0);
        this.disableChecksTime = cfg.getInt(fSub + "disable-checks-time", 60000);
        comments.addComment("linux-check:", "#Kicks users that are connecting quickly, and appear to be on Linux");
        this.linuxCheck = cfg.getBoolean(fSub + "linux-check", true);
        comments.addComment("chat-check:", "#Kicks users who chat/command too quickly after logging in");
        this.chatCheck = cfg.getBoolean(fSub + "chat-check", true);
        comments.addComment("dns-check:", "#Only during bot-attack, blacklist people who connect directly to your IP (Not domain)");
        this.dnsCheck = cfg.getBoolean(fSub + "dns-check", true);
        this.dnsCheckStrict = cfg.getBoolean(fSub + "dns-check-is-strict", true);
        // Fixed to false instead of being read from the file.
        this.antiBotDisabled = false;
        this.ipTrackingTimeout = cfg.getInt(fSub + "ip-tracking-timeout", 40000);
        this.chatForceDelay = cfg.getInt(fSub + "chat-force-delay", 800);
        comments.addComment("whitelist-survive-time:", "#Time in milliseconds to retain a player's whitelist status (Max is 2147483647)");
        // Stored as an int, which is why the help comment caps it at 2147483647; the default of
        // 172800000 fits within that.
        this.whitelistSurviveTime = cfg.getInt(fSub + "whitelist-survive-time", 172800000);
        this.whitelistPurgeInterval = cfg.getInt(fSub + "whitelist-purge-interval", 43200000);
        this.timeToWhitelist = cfg.getInt(fSub + "time-to-whitelist", 300000);
        this.timeGroupingTick = cfg.getInt(fSub + "time-grouping-tick", 5000);
        comments.addComment("anti-bot-deactivate-delay:", "#Time in seconds until the anti-bot deactivates after a bot attack seems over");
        this.antiBotDeactivateDelay = cfg.getInt(fSub + "anti-bot-deactivate-delay", 60);
        comments.addComment("anti-bot-activate-connections:", "#How many connections in a second until the anti-bot kicks on");
        this.antiBotActivateConnections = cfg.getInt(fSub + "anti-bot-activate-connections", 40);
        this.speedyLoginMaxPerTick = cfg.getInt(fSub + "speedy-login.max-logins-per-tick", 4);
        this.speedyLoginViolations = cfg.getInt(fSub + "speedy-login.blacklist-violations", 3);
        this.speedyConnectionMaxPerTick = cfg.getInt(fSub + "speedy-connection.max-connections-per-tick", 10);
        this.speedyConnectionViolations = cfg.getInt(fSub + "speedy-connection.blacklist-violations", 3);
        this.unstableCheckEnabled = cfg.getBoolean(fSub + "unstable-check.enabled", false);
        this.unstableLatencyThreshold = cfg.getInt(fSub + "unstable-check.latency-threshold", 500);
        this.unstableDelayKick = cfg.getBoolean(fSub + "unstable-check.delay-kick-for-reason", false);
        this.unstableViolations = cfg.getInt(fSub + "unstable-check.blacklist-violations", 5);
        this.strangeNameEnabled = cfg.getBoolean(fSub + "strange-name.enabled", true);
        this.randomCapitalCount = cfg.getInt(fSub + "strange-name.random-capital-count", 3);
        this.randomNumberCount = cfg.getInt(fSub + "strange-name.random-number-count", 3);
        this.strangeNameViolations = cfg.getInt(fSub + "strange-name.blacklist-violations", 2);
        this.prePEnabled = cfg.getBoolean(fSub + "pre-p.enabled", true);
        this.prePDelay = cfg.getInt(fSub + "pre-p.delay", 3);
        this.prePViolations = cfg.getInt(fSub + "pre-p.blacklist-violations", 2);
        this.timeoutFloodEnabled = cfg.getBoolean(fSub + "timeout-flood.enabled", false);
        // Read as int and widened into the long field.
        this.timeBetweenTimeouts = cfg.getInt(fSub + "timeout-flood.time-between-timeouts", 10000);
        this.timeoutFloodViolations = cfg.getInt(fSub + "timeout-flood.blacklist-violations", 3);

        fSub = "anti-bot.linux-only-socket-check.";
        this.linuxSocketCheckEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.linuxSocketCheckDuringAttackOnly = cfg.getBoolean(fSub + "enable-during-bot-attack-only", true);
        this.requiredConnectionRate = cfg.getInt(fSub + "required-connection-rate", 100);
        this.detectSuspiciousMss = cfg.getBoolean(fSub + "detect-suspicious-mss", true);
        this.detectNonWindows = cfg.getBoolean(fSub + "detect-non-windows", true);
        this.detectSuspicious = cfg.getBoolean(fSub + "detect-suspicious", true);
        this.detectProxiesAndVps = cfg.getBoolean(fSub + "detect-proxies-and-vps", true);
        this.lowerThresholdsInsteadOfBlacklist = cfg.getBoolean(fSub + "lower-thresholds-of-bot-checks-instead-of-blacklist", false);

        fSub = "anti-bot.name-pattern.";
        this.namePatternEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.namePatternMinLength = cfg.getInt(fSub + "minimum-name-length", 5);
        this.nameHistoryLength = cfg.getInt(fSub + "name-history-length", 2);
        this.namePatternSameLengthOnly = cfg.getBoolean(fSub + "same-length-only", false);
        this.minimumMatchPercent = cfg.getDouble(fSub + "minimum-match-percent", 0.40);
        // Defaults to -1; the value is stored without interpretation.
        this.namePatternViolations = cfg.getInt(fSub + "blacklist-violations", -1);

        fSub = "anti-bot.anti-hang.";
        this.antiHangEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.antiHangOnlyDuringAttack = cfg.getBoolean(fSub + "only-during-bot-attack", true);
        this.forceTimeoutTime = cfg.getInt(fSub + "force-timeout-time", 2000);

        fSub = "anti-bot.null-ping-and-ping-spam.";
        this.cachePingMotd = cfg.getBoolean(fSub + "cache-ping-motd", true);
        this.onlyCacheDuringBotAttack = cfg.getBoolean(fSub + "only-cache-during-bot-attack", true);
        // Read as int and widened into the long field, as with timeBetweenTimeouts.
        this.cacheMilliseconds = cfg.getInt(fSub + "cache-milliseconds", 1_000);
        this.disableLegacyPings = cfg.getBoolean(fSub + "disable-legacy-pings", false);

        fSub = "security-manager.";
        this.blacklistResetTime = cfg.getInt(fSub + "blacklist-reset-time", 60);
        this.logBlacklist = cfg.getBoolean(fSub + "log-blacklist", true);
        this.excessiveLogging = cfg.getBoolean(fSub + "excessive-and-extra-logging", false);
        this.ignoreAddressesEnabled = cfg.getBoolean(fSub + "ignore-addresses-enabled", false);
        // Third key whose default comes from the ipset probe.
        this.ipsetBlacklisting = cfg.getBoolean(fSub + "ipset-blacklisting", ipsetInstalled);
        this.autoWhitelistHaproxy = cfg.getBoolean(fSub + "auto-whitelist-haproxy-addresses", true);
        this.autoWhitelistSwappedIps = cfg.getBoolean(fSub + "auto-whitelist-swapped-ips", false);

        // Only String entries are kept; a number, list or map in ignored-addresses is skipped
        // without any message.
        for (Object o : cfg.getList(fSub + "ignored-addresses", new ArrayList<>(1))) {
            if (o instanceof String) {
                this.ignoredAddresses.add((String) o);
            }
        }

        // Added whatever the file says, but isIgnoredAddress only looks at this set while
        // ignoreAddressesEnabled is true.
        this.ignoredAddresses.add(BungeeCord.serverAddress);

        fSub = "exploit-monitor.";
        comments.addComment("exploit-monitor:", "#Anti-exploit, increase each by 1.5x if they false (1.16.5+ known to false)");
        this.exploitMonitorEnabled = cfg.getBoolean(fSub + "enabled", false);
        this.maxPacketBytes = cfg.getInt(fSub + "max-packet-bytes", 16000);
        this.packetBytesPerTickLimit = cfg.getInt(fSub + "packet-bytes-per-tick-limit", 160000);
        this.packetsPerTickLimit = cfg.getInt(fSub + "packets-per-tick-limit", 1250);
        this.payloadBytesPerTickLimit = cfg.getInt(fSub + "payload-bytes-per-tick-limit", 33000);
        this.maxChatOrCommandsPerTick = cfg.getInt(fSub + "max-chat-or-commands-per-tick", 120);
        this.exceptionsBeforeKick = cfg.getInt(fSub + "exceptions-before-kick", 2);

        fSub = "debug.";
        this.outputDownstreamErrors = cfg.getBoolean(fSub + "output-downstream-errors", false);
        this.debugMode = cfg.getBoolean(fSub + "debug-mode", false);

        fSub = "login.";
        this.loginTickLength = cfg.getInt(fSub + "tick-length-ms", 100);
        this.threadPoolSize = cfg.getInt(fSub + "thread-pool-size", 5);

        fSub = "login.anti-vpn.";
        this.antiVpnEnabled = cfg.getBoolean(fSub + "enabled", false);
        this.logNonCacheDetection = cfg.getBoolean(fSub + "log-non-cache-detection", false);

        // toString keeps numeric entries; for example an unquoted 100 in the list is stored as
        // "100".
        for (Object o : cfg.getList(fSub + "blocked-asn", new ArrayList<>())) {
            this.blockedAsns.add(o.toString());
        }

        for (Object o : cfg.getList(fSub + "blocked-country", new ArrayList<>())) {
            this.blockedCountries.add(o.toString());
        }

        this.saveInterval = cfg.getInt(fSub + "save-interval", 3600);
        this.purgeInterval = cfg.getInt(fSub + "purge-interval", 86400);
        this.purgeAge = cfg.getInt(fSub + "purge-age", 2592000);
        this.blacklistOnDetection = cfg.getBoolean(fSub + "blacklist-on-detection", false);
        this.onlyBlacklistOnDetectionDuringAttack = cfg.getBoolean(fSub + "only-blacklist-on-detection-during-attack", true);

        // Appends instead of replacing, so "login.anti-vpn." becomes
        // "login.anti-vpn.initial-connection-check." and these keys nest under the anti-vpn
        // section.
        fSub += "initial-connection-check.";
        this.initialConnectionCheckEnabled = cfg.getBoolean(fSub + "enabled", true);
        this.onlyDuringBotAttack = cfg.getBoolean(fSub + "only-during-bot-attack", true);
        this.cacheOnly = cfg.getBoolean(fSub + "cache-only", true);

        // Reset to a full path, because fSub still carries the nested suffix from the appended
        // prefix above.
        fSub = "login.anti-vpn.proxycheckerio-api.";
        this.proxyCheckerIoEnabled = cfg.getBoolean(fSub + "enabled", false);
        this.proxyCheckerArguments = cfg.getString(fSub + "arguments", "&risk=1&vpn=1&asn=1&tag={name}");
        this.proxyCheckerApiKey = cfg.getString(fSub + "key", "");

        fSub = "login.anti-vpn.iphub-api.";
        this.ipHubEnabled = cfg.getBoolean(fSub + "enabled", false);
        this.ipHubApiKey = cfg.getString(fSub + "key", "");
        // Full key path spelled out in place, leaving fSub unchanged.
        this.blackboxApiEnabled = cfg.getBoolean("login.anti-vpn.blackbox-api." + "enabled", true);

        fSub = "log-filter.";
        this.logFilterEnabled = cfg.getBoolean(fSub + "enabled", false);

        // Default list of logger names used as filter entries when the key is missing; each entry
        // is turned into text with toString.
        for (Object o : cfg.getList(fSub + "filtered", Lists.newArrayList("BotHandler", "ping", "ServerConnector", "DownstreamBridge"))) {
            this.logFilters.add(o.toString());
        }

        fSub = "ip-spoofer.";
        this.spoofListedUserIps = cfg.getBoolean(fSub + "spoof-listed-user-ips", false);
        this.logOnSpoof = cfg.getBoolean(fSub + "log-on-spoof", true);
        this.spoofIpAddress = cfg.getString(fSub + "change-ip-to-this", "203.0.113.10");

        // Entries are stored as written; no case folding is applied here.
        for (Object o : cfg.getList(fSub + "spoofed-users-case-sensitive", Lists.newArrayList("ExamplePlayer", "Notch"))) {
            this.spoofedUsers.add(o.toString());
        }

        // Literal key under a fixes section, read without fSub.
        this.fix17KickWhen18Joins = cfg.getBoolean("fixes.fix-1_7-kick-when-1_8-joins", false);

        fSub = "compatibility.";
        this.payloadChannelLimit = cfg.getInt(fSub + "payload-channel-limit", 128);
        this.appearAsWaterfall = cfg.getBoolean(fSub + "appear-as-waterfall", false);

        this.alwaysFireQuitEvent = cfg.getBoolean(fSub + "always-fire-quit-event", true);

        fSub = "kernel-level-ipset-country-blocker.";
        this.countryBlockerEnabled = cfg.getBoolean(fSub + "enabled", false);

        // The list is read even when the blocker is disabled, but it is only converted and stored
        // when enabled.
        Collection<?> list = cfg.getList(fSub + "blocked-iso-codes", Lists.newArrayList("CN", "IN", "RU", "UA", "HK", "GE", "ID"));
        if (this.countryBlockerEnabled) {
            String[] codes = new String[list.size()];
            int i = 0;
            for (Object o : list) {
                // Codes are lower-cased with Locale.ROOT so the result does not depend on the
                // default locale; "CN" becomes "cn".
                codes[i++] = o.toString().toLowerCase(Locale.ROOT);
            }

            this.blockedIsoCodes = codes;
        } else {
            // An empty array rather than null, so callers can loop over it without a null check.
            this.blockedIsoCodes = new String[0];
        }

        try {
            // Written last, once all keys have been read; a failure here is only printed, and the
            // fields read above remain in effect.
            comments.write(new File("xcord.yml"));
        } catch (Exception e) { e.printStackTrace(); }
    }

    // Every line after the first starts on a new line
    private DefinedPacket buildMessage(String... lines) {
        // All lines are gathered into one component list, so the result is one Chat packet and not
        // one per line.
        List<BaseComponent> components = new ArrayList<>();

        boolean first = true;
        for (String line : lines) {
            // Only lines after the first get a leading "\n"; for ("&aA", "&bB") the texts are
            // "&aA" and "\n&bB" before translation. With no lines the component array is empty.
            components.addAll(Arrays.asList(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', (first ? "" : "\n") + line))));
            first = false;
        }
        
        // Serialized to JSON text once here, so sending the packet later needs no further
        // conversion.
        return new Chat(ComponentSerializer.toString(components.toArray(new BaseComponent[0])));
    }

    /**
     * Proxy check 2 defaults: ignore below 10, interval 50, leniency 20 and 40 max attempts, all
     * read from the proxy-check-2 subsection.
     */
    public int getProxyCheck2IgnoreBelowPing() {
        return proxyCheck2IgnoreBelowPing;
    }

    public int getProxyCheck2Interval() {
        return proxyCheck2Interval;
    }

    public int getMaxChatOrCommandsPerTick() {
        return maxChatOrCommandsPerTick;
    }

    public int getExceptionsBeforeKick() {
        return exceptionsBeforeKick;
    }

    public boolean isExcessiveLogging() {
        return excessiveLogging;
    }

    /**
     * Meaningful together with isProxyCheck1Enabled, which defaults to false.
     */
    public int getProxyCheck1Leniency() {
        return proxyCheck1Leniency;
    }

    public int getProxyCheck2MaxAttempts() {
        return proxyCheck2MaxAttempts;
    }

    public int getProxyCheck2Leniency() {
        return proxyCheck2Leniency;
    }

    public boolean isProxyCheck1Enabled() {
        return proxyCheck1Enabled;
    }

    public boolean isLowerThresholdsInsteadOfBlacklist() {
        return lowerThresholdsInsteadOfBlacklist;
    }

    /**
     * The linux-only-socket-check values default to enabled, limited to bot attacks, with a
     * required connection rate of 100.
     */
    public boolean isLinuxSocketCheckEnabled() {
        return linuxSocketCheckEnabled;
    }

    public boolean isLinuxSocketCheckDuringAttackOnly() {
        return linuxSocketCheckDuringAttackOnly;
    }

    public int getRequiredConnectionRate() {
        return requiredConnectionRate;
    }

    public boolean isDetectSuspiciousMss() {
        return detectSuspiciousMss;
    }

    public boolean isDetectProxiesAndVps() {
        return detectProxiesAndVps;
    }

    public boolean isDetectSuspicious() {
        return detectSuspicious;
    }

    public boolean isDetectNonWindows() {
        return detectNonWindows;
    }

    /**
     * Bound for the first buffer during login, read from the during-login section with a default
     * of 2000 bytes.
     */
    public int getInitialBufferLimitBytes() {
        return initialBufferLimitBytes;
    }

    public boolean isAlwaysFireQuitEvent() {
        return alwaysFireQuitEvent;
    }

    public boolean isOptimizedTimeoutHandler() {
        return optimizedTimeoutHandler;
    }

    public boolean isDynamicallyResolveAddresses() {
        return dynamicallyResolveAddresses;
    }

    /**
     * The three dos-ip-filter getters come from one subsection; the ipset flag defaults to the
     * probe result and the update interval to 3600.
     */
    public boolean isDosIpFilterEnabled() {
        return dosIpFilterEnabled;
    }

    public int getDosFilterUpdateInterval() {
        return dosFilterUpdateInterval;
    }

    public boolean isDosIpFilterUseIpset() {
        return dosIpFilterUseIpset;
    }

    public boolean isCountryBlockerEnabled() {
        return countryBlockerEnabled;
    }

    /**
     * Returns the stored array itself; writing into it changes what every other caller sees.
     */
    public String[] getBlockedIsoCodes() {
        return blockedIsoCodes;
    }

    public boolean isIgnoreGeyser() {
        return ignoreGeyser;
    }

    public int getPayloadBytesPerTickLimit() {
        return payloadBytesPerTickLimit;
    }

    public boolean isAppearAsWaterfall() {
        return appearAsWaterfall;
    }

    public int getPayloadChannelLimit() {
        return payloadChannelLimit;
    }

    public boolean isTcpFastOpenOnServers() {
        return tcpFastOpenOnServers;
    }

    public boolean isTcpFastConnectOnClients() {
        return tcpFastConnectOnClients;
    }

    public boolean isAutoWhitelistHaproxy() {
        return autoWhitelistHaproxy;
    }

    public boolean isBlackboxApiEnabled() {
        return blackboxApiEnabled;
    }

    public boolean isDisableLegacyPings() {
        return disableLegacyPings;
    }

    public boolean isCachePingMotd() {
        return cachePingMotd;
    }

    public boolean isOnlyCacheDuringBotAttack() {
        return onlyCacheDuringBotAttack;
    }

    /**
     * Only int-sized values can reach this long, because the constructor reads it with getInt.
     */
    public long getCacheMilliseconds() {
        return cacheMilliseconds;
    }

    public int getImprobableBufferMaxViolations() {
        return improbableBufferMaxViolations;
    }

    public String getF3DisplayName() {
        return f3DisplayName;
    }

    public boolean isPassthroughVerifyEnabled() {
        return passthroughVerifyEnabled;
    }

    /**
     * The same component array is returned on every call; callers share it.
     */
    public BaseComponent[] getSuccessfulVerifyMessage() {
        return successfulVerifyMessage;
    }

    public boolean isFix17KickWhen18Joins() {
        return fix17KickWhen18Joins;
    }

    public boolean isDontCopyPackets() {
        return dontCopyPackets;
    }

    public boolean isMergedEncodingPipeline() {
        return mergedEncodingPipeline;
    }

    public boolean isIgnoreScoreboards() {
        return ignoreScoreboards;
    }

    /**
     * Returns the placeholder default when the file has no license-key entry.
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    public boolean isIgnore116PlusVersions() {
        return ignore116PlusVersions;
    }

    public boolean isLogOnSpoof() {
        return logOnSpoof;
    }

    public boolean isSpoofListedUserIps() {
        return spoofListedUserIps;
    }

    /**
     * Returns the live set, so adding or removing names through it changes the spoofed users for
     * every caller.
     */
    public Set<String> getSpoofedUsers() {
        return spoofedUsers;
    }

    public String getSpoofIpAddress() {
        return spoofIpAddress;
    }

    public boolean isSharedBlacklistEnabled() {
        return sharedBlacklistEnabled;
    }

    /**
     * Default depends on the ipset probe made when this instance was constructed.
     */
    public boolean isSharedBlacklistUseIpset() {
        return sharedBlacklistUseIpset;
    }

    public int getBlacklistUpdateInterval() {
        return blacklistUpdateInterval;
    }

    public boolean isOnlyBlacklistPacketErrorsDuringAttack() {
        return onlyBlacklistPacketErrorsDuringAttack;
    }

    public boolean isPrintConnectionStats() {
        return printConnectionStats;
    }

    public boolean isAntiDdosBlacklist() {
        return antiDdosBlacklist;
    }

    public boolean isDuringLoginEnabled() {
        return duringLoginEnabled;
    }

    public boolean isDuringGameplayEnabled() {
        return duringGameplayEnabled;
    }

    public int getLoginMaxBytesPerSecond() {
        return loginMaxBytesPerSecond;
    }

    public int getLoginMaxPacketsPerSecond() {
        return loginMaxPacketsPerSecond;
    }

    public int getGameplayMaxBytesPerSecond() {
        return gameplayMaxBytesPerSecond;
    }

    public int getGameplayMaxPacketsPerSecond() {
        return gameplayMaxPacketsPerSecond;
    }

    public int getForceTimeoutTime() {
        return forceTimeoutTime;
    }

    public boolean isAntiHangEnabled() {
        return antiHangEnabled;
    }

    public boolean isAntiHangOnlyDuringAttack() {
        return antiHangOnlyDuringAttack;
    }

    public boolean isLogNonCacheDetection() {
        return logNonCacheDetection;
    }

    public boolean isNamePatternEnabled() {
        return namePatternEnabled;
    }

    /**
     * A fraction, for example 0.40 by default, not a value from 0 to 100.
     */
    public double getMinimumMatchPercent() {
        return minimumMatchPercent;
    }

    public int getNamePatternMinLength() {
        return namePatternMinLength;
    }

    public int getNameHistoryLength() {
        return nameHistoryLength;
    }

    public boolean isProxyCheck2Enabled() {
        return proxyCheck2Enabled;
    }

    /**
     * Defaults to -1 when the file has no blacklist-violations entry for name-pattern.
     */
    public int getNamePatternViolations() {
        return namePatternViolations;
    }

    public boolean isNamePatternSameLengthOnly() {
        return namePatternSameLengthOnly;
    }

    public boolean isTimeoutFloodEnabled() {
        return timeoutFloodEnabled;
    }

    public int getTimeoutFloodViolations() {
        return timeoutFloodViolations;
    }

    /**
     * Default 10000, widened from the int read in the constructor.
     */
    public long getTimeBetweenTimeouts() {
        return timeBetweenTimeouts;
    }

    public boolean isInitialConnectionCheckEnabled() {
        return initialConnectionCheckEnabled;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    public boolean isOnlyDuringBotAttack() {
        return onlyDuringBotAttack;
    }

    public boolean isBlacklistOnDetection() {
        return blacklistOnDetection;
    }

    public boolean isOnlyBlacklistOnDetectionDuringAttack() {
        return onlyBlacklistOnDetectionDuringAttack;
    }

    /**
     * Defaults to the ipset probe result when security-manager.ipset-blacklisting is missing.
     */
    public boolean isIpsetBlacklisting() {
        return ipsetBlacklisting;
    }

    public int getMinimumNameLength() {
        return minimumNameLength;
    }

    public boolean isLogFilterEnabled() {
        return logFilterEnabled;
    }

    /**
     * Exposes the internal list under the wider Collection type; the entries keep their file
     * order.
     */
    public Collection<String> getLogFilters() {
        return logFilters;
    }

    public int getMaxCheckTime() {
        return maxCheckTime;
    }

    public int getNewConnectionSpeedThreshold() {
        return newConnectionSpeedThreshold;
    }

    public boolean isVerifyPackets() {
        return verifyPackets;
    }

    public boolean isVerifyBrand() {
        return verifyBrand;
    }

    public int getMaxPing() {
        return maxPing;
    }

    public int getSaveInterval() {
        return saveInterval;
    }

    public int getPurgeInterval() {
        return purgeInterval;
    }

    /**
     * Long return type, but the value was read with getInt, so it is at most the int maximum.
     */
    public long getPurgeAge() {
        return purgeAge;
    }

    public boolean isVerifyV2Enabled() {
        return verifyV2Enabled;
    }

    public boolean isAntiVpnEnabled() {
        return antiVpnEnabled;
    }

    /**
     * Both anti-VPN sets are returned live and hold the text form of each list entry.
     */
    public Set<String> getBlockedAsns() {
        return blockedAsns;
    }

    public Set<String> getBlockedCountries() {
        return blockedCountries;
    }

    public boolean isProxyCheckerIoEnabled() {
        return proxyCheckerIoEnabled;
    }

    public String getProxyCheckerApiKey() {
        return proxyCheckerApiKey;
    }

    public String getProxyCheckerArguments() {
        return proxyCheckerArguments;
    }

    public boolean isIpHubEnabled() {
        return ipHubEnabled;
    }

    public String getIpHubApiKey() {
        return ipHubApiKey;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public int getLoginTickLength() {
        return loginTickLength;
    }

    public boolean isOutputDownstreamErrors() {
        return outputDownstreamErrors;
    }

    /**
     * Does no public-address check; a string address is ignored only when the switch is on and the
     * exact string is in the set.
     */
    public boolean isIgnoredAddress(String address) {
        return ignoreAddressesEnabled && ignoredAddresses.contains(address);
    }

    /**
     * Any address that PipelineUtils.isPublicIP rejects counts as ignored even with the switch
     * off; a public address also needs the switch on and its getHostAddress text in the set.
     */
    public boolean isIgnoredAddress(InetAddress address) {
        if (!PipelineUtils.isPublicIP(address)) {
            return true;
        }

        return ignoreAddressesEnabled && ignoredAddresses.contains(address.getHostAddress());
    }

    /**
     * Enables the switch before adding, so even a duplicate that makes add return false still
     * turns ignoring on, including for the server address that is always in the set.
     */
    public boolean addIgnoredAddress(String address) {
        this.ignoreAddressesEnabled = true;
        return this.ignoredAddresses.add(address);
    }

    public int getUnstableViolations() {
        return unstableViolations;
    }

    public int getStrangeNameViolations() {
        return strangeNameViolations;
    }

    public boolean isUnstableDelayKickForReason() {
        return unstableDelayKick;
    }

    public boolean isUnstableCheckEnabled() {
        return unstableCheckEnabled;
    }

    public int getUnstableLatencyThreshold() {
        return unstableLatencyThreshold;
    }

    public boolean isStrangeNameEnabled() {
        return strangeNameEnabled;
    }

    public int getRandomNumberCount() {
        return randomNumberCount;
    }

    public int getRandomCapitalCount() {
        return randomCapitalCount;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getCompressionStrength() {
        return compressionStrength;
    }

    public int getKickTimeout() {
        return kickTimeout;
    }

    public boolean isAutoWhitelistSwappedIps() {
        return autoWhitelistSwappedIps;
    }

    public int getInitialTimeout() {
        return initialTimeout;
    }

    public boolean isExploitMonitorEnabled() {
        return exploitMonitorEnabled;
    }

    public int getMaxPacketBytes() {
        return maxPacketBytes;
    }

    public int getPacketBytesPerTickLimit() {
        return packetBytesPerTickLimit;
    }

    public int getPacketsPerTickLimit() {
        return packetsPerTickLimit;
    }

    /**
     * Always false, because the constructor assigns a constant instead of reading a key.
     */
    public boolean isAntiBotDisabled() {
        return antiBotDisabled;
    }

    public int getIpTrackingTimeout() {
        return ipTrackingTimeout;
    }

    public boolean isLinuxCheck() {
        return linuxCheck;
    }

    public boolean isChatCheck() {
        return chatCheck;
    }

    public boolean isDnsCheck() {
        return dnsCheck;
    }

    public boolean isDnsCheckStrict() {
        return dnsCheckStrict;
    }

    public int getChatForceDelay() {
        return chatForceDelay;
    }

    public int getBaseTick() {
        return baseTick;
    }

    /**
     * Default 172800000, held in an int, so the largest value that can be configured is
     * 2147483647.
     */
    public int getWhitelistSurviveTime() {
        return whitelistSurviveTime;
    }

    public int getWhitelistPurgeInterval() {
        return whitelistPurgeInterval;
    }

    public int getTimeGroupingTick() {
        return timeGroupingTick;
    }

    public int getAntiBotDeactivateDelay() {
        return antiBotDeactivateDelay;
    }

    /**
     * Default 40, the connections-per-second threshold described in the comment written for this
     * key.
     */
    public int getAntiBotActivateConnections() {
        return antiBotActivateConnections;
    }

    public int getSpeedyLoginMaxPerTick() {
        return speedyLoginMaxPerTick;
    }

    public int getSpeedyLoginViolations() {
        return speedyLoginViolations;
    }

    public int getSpeedyConnectionMaxPerTick() {
        return speedyConnectionMaxPerTick;
    }

    public int getSpeedyConnectionViolations() {
        return speedyConnectionViolations;
    }

    public int getBlacklistResetTime() {
        return blacklistResetTime;
    }

    public boolean isLogBlacklist() {
        return logBlacklist;
    }

    public boolean isAlwaysCheckNameCharacters() {
        return alwaysCheckNameCharacters;
    }

    public boolean isAdvancedLobbyCheckEnabled() {
        return advancedLobbyCheckEnabled;
    }

    /**
     * Returns the single packet built in the constructor; the verified packet below is built the
     * same way.
     */
    public DefinedPacket getVerifyingPacket() {
        return verifyingPacket;
    }

    public DefinedPacket getVerifiedPacket() {
        return verifiedPacket;
    }

    public int getVerifyMaxViolations() {
        return verifyMaxViolations;
    }

    public int getLobbyCheckMaxAttempts() {
        return lobbyCheckMaxAttempts;
    }

    public boolean isTestCollision() {
        return testCollision;
    }

    /**
     * Read from anti-ddos.dos-ip-filter.enable-at-this-connections-per-second, default 100.
     */
    public int getDosEnableConnectionsPerSecond() {
        return dosEnableConnectionsPerSecond;
    }

}
