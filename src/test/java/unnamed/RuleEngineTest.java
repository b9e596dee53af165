/*
 * Checks the RuleEngine's activation by connection rate, its per-address detection counters and
 * the purge of old verified pairs. Rates are driven by counting connections and calling tick
 * directly, so no real connections are made. Timed settings are shortened with TestProxy.set and
 * restored afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RuleEngineTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    /**
     * Counts the given number of connections, then ticks once so the engine turns them into a
     * rate.
     */
    private static void tick(RuleEngine engine, int connections) {
        for (int i = 0; i < connections; i++) {
            engine.countConnection();
        }
        engine.tick(0);
    }

    @Test
    void activatesAtTheRateAndDeactivatesAfterTheDelay() throws Exception {
        RuleEngine engine = new RuleEngine();
        tick(engine, 7);
        // 7 connections in one tick give a rate of 35, so each counted connection is worth 5. The
        // next 8 give 40, which crosses the activation threshold.
        assertEquals(35, engine.getConnectionRate());
        assertFalse(engine.isActive());
        tick(engine, 8);
        assertTrue(engine.isActive());
        assertTrue(TestProxy.logged("Anti-bot has been activated (40 connections per second)"));
        // 10 connections give 50, the peak. A following idle tick does not end activation before
        // the deactivation delay.
        tick(engine, 10);
        tick(engine, 0);
        assertTrue(engine.isActive());
        assertEquals(50, engine.getPeakConnectionRate());
        // After 1.1 s idle, the next tick deactivates, logs the peak and resets it to 0.
        Thread.sleep(1100);
        tick(engine, 0);
        assertFalse(engine.isActive());
        assertTrue(TestProxy.logged("Anti-bot has been deactivated (peak 50 connections per second)"));
        assertEquals(0, engine.getPeakConnectionRate());
    }

    @Test
    void hostRecordsCountPerReasonUntilTheTrackingTimeout() throws Exception {
        RuleEngine engine = new RuleEngine();
        // increment returns the running count for that reason alone: VERIFY reaches 1 then 2,
        // while SOCKET_CHECK_MSS by 3 gives 3. A tick within the tracking timeout keeps the
        // record, so VERIFY goes on to 3.
        assertEquals(1, engine.getHostRecord("198.51.100.70").increment(DetectionReason.VERIFY, 1));
        assertEquals(2, engine.getHostRecord("198.51.100.70").increment(DetectionReason.VERIFY, 1));
        assertEquals(3, engine.getHostRecord("198.51.100.70").increment(DetectionReason.SOCKET_CHECK_MSS, 3));
        engine.tick(0);
        assertEquals(3, engine.getHostRecord("198.51.100.70").increment(DetectionReason.VERIFY, 1));

        // With a timeout of 0, the 5 ms pause makes the record stale, the tick drops it and
        // counting restarts at 1.
        TestProxy.set("anti-bot.ip-tracking-timeout", 0);
        try {
            Thread.sleep(5);
            engine.tick(0);
            assertEquals(1, engine.getHostRecord("198.51.100.70").increment(DetectionReason.VERIFY, 1));
        } finally {
            TestProxy.set("anti-bot.ip-tracking-timeout", 40000);
        }
    }

    @Test
    void verifiedPairsArePurgedAfterTheSurviveTime() throws Exception {
        PairStore verified = XCord.getRuleChecker().getVerifiedPlayers();
        TestProxy.command("xcord whitelist Old 198.51.100.71");
        assertTrue(verified.hasPair("Old", "198.51.100.71"));
        // A survive time of 1 makes the pair old almost at once, and the background purge removes
        // it.
        TestProxy.set("anti-bot.whitelist-survive-time", 1);
        try {
            TestProxy.waitFor("the purge", () -> !verified.hasPair("Old", "198.51.100.71"));
        } finally {
            TestProxy.set("anti-bot.whitelist-survive-time", 172800000);
        }
    }
}
