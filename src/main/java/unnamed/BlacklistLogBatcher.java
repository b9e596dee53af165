/*
 * Collects block and kick events and logs them every two seconds as one summary line per reason,
 * instead of one line per event. Listener calls add the host to a per-reason counter, and the
 * timer task drains each counter, printing its label, its count and the hosts taken from its
 * queue. The task cancels its own timer once the filter service's listener is no longer this
 * instance.
 */
package unnamed;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.BungeeCord;

public class BlacklistLogBatcher extends TimerTask implements BlacklistListener {

    /**
     * The first half is indexed by reason ordinal for blocks, and the second half is offset by the
     * number of reasons for kicks: with three reasons, a kick for ordinal 1 uses index 4.
     */
    private final Counter[] counters = new Counter[DetectionReason.values().length * 2];
    private final Timer timer;

    public BlacklistLogBatcher() {
        for (int i = 0; i < counters.length; ++i)
            counters[i] = new Counter(i >= DetectionReason.values().length ? "Kicked for " + DetectionReason.values()[i-DetectionReason.values().length].name() : "Blacklisted for " + DetectionReason.values()[i]);
        timer = new Timer("bobproxy-blacklist-logger", true);
        timer.scheduleAtFixedRate(this, 2000, 2000);
    }

    @Override
    public void run() {
        if (XCord.getFilterService().getListener() != this) {
            timer.cancel();
            return;
        }
        for (Counter counter : counters) {
            // Taking and zeroing the count in one atomic step leaves hosts recorded during this
            // drain for the next run.
            int count = counter.count.getAndSet(0);
            if (count <= 0)
                continue;
            Queue<String> hosts = counter.messages;
            //Reserve room for each logged host plus the label and brackets
            StringBuilder text = new StringBuilder(30 + count * (15+2));

            text.append(counter.label).append("[x").append(count).append("] (");
            //Each counted host was queued before it was counted
            for (int i = 0; i < count; ++i)
                text.append(hosts.poll()).append(" ");
            text.append(")");
            BungeeCord.getInstance().getLogger().info(text.toString());
        }
    }

    @Override
    public void onBlocked(String host, DetectionReason reason, String message) {
        counters[reason.ordinal()].record(host);
    }

    @Override
    public void onKicked(String host, DetectionReason reason, String message) {
        counters[reason.ordinal() + DetectionReason.values().length].record(host);
    }

    private static class Counter {

        private final Queue<String> messages = new ConcurrentLinkedQueue<>();
        private final AtomicInteger count = new AtomicInteger();
        private final String label;

        public Counter(String label) {
            this.label = label;
        }

        /**
         * The host is queued before the count rises, so the queue always holds at least as many
         * hosts as run will poll for that count.
         */
        public void record(String entry) {
            messages.add(entry);
            count.incrementAndGet();
        }

    }

}
