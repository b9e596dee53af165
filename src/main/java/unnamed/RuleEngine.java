/*
 * Runs once per tick: turns the connections counted since the last tick into a per-second rate,
 * switches the anti-bot on when the rate reaches the threshold and off once it has stayed below
 * for the delay, drops host records untouched past the tracking timeout, and at each purge
 * interval removes old verified players and saves them. Detection code reads the rate and state
 * through getters and counts violations through HostRecord.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures new connections per second, switches the anti-bot on at the configured rate and off
 * after the deactivate delay, keeps a violation record per host, and keeps the verified players.
 */
public class RuleEngine implements Tickable, Reloadable {

    private final AtomicInteger connections = new AtomicInteger();
    private final Map<String, HostRecord> hostRecords = new ConcurrentHashMap<>();
    private final TimedPairStore verifiedPlayers = new TimedPairStore(new File("xcord-verified.dat"));
    private volatile int connectionRate = 0;
    private volatile int peakConnectionRate = 0;
    private volatile boolean active = false;
    private long lastAboveThreshold = 0;
    private long nextPurge = 0;

    /**
     * Called by the proxy for each new connection.
     */
    public void countConnection() {
        connections.incrementAndGet();
    }

    @Override
    public void tick(int tickCount) {
        XCordConfig config = XCord.getConfig();
        long now = System.currentTimeMillis();
        // With a 250 ms base tick, 50 connections give 50 * 1000 / 250 = 200 per second.
        connectionRate = (int) (connections.getAndSet(0) * 1000L / config.getBaseTick());
        if (connectionRate >= config.getAntiBotActivateConnections()) {
            lastAboveThreshold = now;
            if (!active) {
                active = true;
                XCord.log("Anti-bot has been activated (%d connections per second)", connectionRate);
            }
        } else if (active && now - lastAboveThreshold >= config.getAntiBotDeactivateDelay() * 1000L) {
            active = false;
            XCord.log("Anti-bot has been deactivated (peak %d connections per second)", peakConnectionRate);
            peakConnectionRate = 0;
        }
        if (active) {
            // The peak is tracked only while active, and it is reset just after the deactivation
            // log has used it.
            peakConnectionRate = Math.max(peakConnectionRate, connectionRate);
            if (config.isPrintConnectionStats()) {
                XCord.log("Connections per second: %d (peak %d)", connectionRate, peakConnectionRate);
            }
        }
        hostRecords.values().removeIf(record -> now - record.lastTouched > config.getIpTrackingTimeout());
        if (now >= nextPurge) {
            nextPurge = now + config.getWhitelistPurgeInterval();
            verifiedPlayers.removeOlderThan(now - config.getWhitelistSurviveTime());
            try {
                verifiedPlayers.save();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The purge runs again on the next tick, with the reloaded times.
     */
    @Override
    public void reload() {
        nextPurge = 0;
    }

    public boolean isActive() {
        return active;
    }

    public int getConnectionRate() {
        return connectionRate;
    }

    public int getPeakConnectionRate() {
        return peakConnectionRate;
    }

    public HostRecord getHostRecord(String host) {
        // Every lookup refreshes lastTouched, so a host's record survives as long as it keeps
        // being asked for.
        HostRecord record = hostRecords.computeIfAbsent(host, h -> new HostRecord());
        record.lastTouched = System.currentTimeMillis();
        return record;
    }

    public void registerVerified(String name, String ip) {
        verifiedPlayers.addPair(name, ip, System.currentTimeMillis());
    }

    public PairStore getVerifiedPlayers() {
        return verifiedPlayers;
    }

    public static class HostRecord {

        /**
         * Indexed by ordinal, so the array grows with the enum.
         */
        private final int[] counts = new int[DetectionReason.values().length];
        private volatile long lastTouched;

        /**
         * Returns the new count for that reason.
         */
        public synchronized int increment(DetectionReason reason, int amount) {
            // synchronized so concurrent increments for one host are not lost.
            return counts[reason.ordinal()] += amount;
        }
    }
}
