/*
 * Checks that the log filter is attached to and removed from the proxy logger as its setting
 * changes. Also checks that the async service runs a job only after the job reports it is ready.
 * The job test uses a flag to control readiness and a latch to see when run is called.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.BungeeCord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogFilterAndJobsTest {

    @BeforeAll
    static void start() throws Exception {
        TestProxy.start();
    }

    @Test
    void logFilterFollowsReload() throws Exception {
        Logger logger = BungeeCord.getInstance().getLogger();
        TestProxy.set("log-filter.enabled", true);
        try {
            // Enabling the setting installs a LogFilter on the proxy logger.
            assertInstanceOf(LogFilter.class, logger.getFilter());
            logger.info("a ping from 198.51.100.80");
            // Here the parameter, not the format string, carries the text, so the filter also
            // inspects message parameters.
            logger.log(Level.INFO, "parameter {0}", "DownstreamBridge 198.51.100.81");
            logger.info("kept line 198.51.100.82");
            assertFalse(TestProxy.logged("a ping from"));
            assertFalse(TestProxy.logged("parameter"));
            assertTrue(TestProxy.logged("kept line"));
        } finally {
            TestProxy.set("log-filter.enabled", false);
        }
        // Disabling the setting removes the filter altogether rather than leaving an inactive one.
        assertNull(logger.getFilter());
        logger.info("another ping");
        assertTrue(TestProxy.logged("another ping"));
    }

    @Test
    void asyncJobRunsOnlyOnceReady() throws Exception {
        AtomicBoolean ready = new AtomicBoolean();
        CountDownLatch ran = new CountDownLatch(1);
        XCord.getAsyncService().addJob(new ExpirableTask() {
            @Override
            public boolean isReady() {
                return ready.get();
            }

            @Override
            public void run() {
                ran.countDown();
            }
        });
        // 300 ms without a run shows the job is held while isReady returns false. Once ready it
        // must run within 5 seconds.
        assertFalse(ran.await(300, TimeUnit.MILLISECONDS));
        ready.set(true);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
