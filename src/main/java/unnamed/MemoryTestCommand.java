/*
 * The testmemory command toggles a memory profiler that prints to the console. The first call
 * starts a daemon Timer that runs MemoryStatsTask every 2 seconds; the next call cancels it and
 * clears the field, so calls alternate between starting and stopping. Each run prints used, free
 * and max heap in MB and, when the total GC count changed since the previous run, the GC time
 * spent in between.
 */
package unnamed;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Timer;
import java.util.TimerTask;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class MemoryTestCommand extends Command {

    /**
     * Null while profiling is off; execute uses this to decide whether to start or stop.
     */
    private Timer memoryTimer = null;

    public MemoryTestCommand() {
        super("testmemory", "bungeecord.command.reload");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (memoryTimer == null) {
            // A daemon thread, so the timer never keeps the JVM running on its own.
            memoryTimer = new Timer("bobproxy-memory-timer", true);
            memoryTimer.scheduleAtFixedRate(new MemoryStatsTask(), 2000, 2000);
            sender.sendMessage(ChatColor.BOLD.toString() + ChatColor.GREEN.toString() +
                    "XCord has started the memory profiler. Check your logs/console " +
                    "for results (Prints every 2 seconds)");
        } else {
            memoryTimer.cancel();
            memoryTimer = null;
            sender.sendMessage(ChatColor.BOLD.toString() + ChatColor.GREEN.toString() +
                    "Memory profiling has been disabled. Check your logs for results");
        }
    }

    private static class MemoryStatsTask extends TimerTask {
        /**
         * Baselines are taken when the task is created, so the first report covers only
         * collections after profiling started.
         */
        private long lastGcCount = gcCount();
        private long lastGcTime = gcTimeMillis();

        @Override
        public void run() {
            System.out.println("Memory Stats> Used=" + usedMemoryMb()
                    + " Free=" + Runtime.getRuntime().freeMemory() / (1024 * 1024)
                    + " Max=" + maxMemoryMb());

            long count = gcCount();
            if (count != lastGcCount) {
                long time = gcTimeMillis();
                // Pause time is the summed collection time of all collectors since the last
                // report, so it can cover several collections.
                long pause = time - lastGcTime;
                lastGcCount = count;
                lastGcTime = time;
                System.out.println("Memory Stats> Garbage collection event> Pause-Time="
                        + pause + " ");
            }
        }

        private long usedMemoryMb() {
            return (Runtime.getRuntime().totalMemory() -
                    Runtime.getRuntime().freeMemory()) / (1024 * 1024);
        }

        private long maxMemoryMb() {
            return Runtime.getRuntime().maxMemory() / (1024 * 1024);
        }

        private long gcCount() {
            long sum = 0;
            for (GarbageCollectorMXBean b : ManagementFactory.getGarbageCollectorMXBeans()) {
                long count = b.getCollectionCount();
                // A collector may report -1 when the value is undefined; skipping negatives keeps
                // the sum meaningful. gcTimeMillis below does the same.
                if (count >= 0) {
                    sum += count;
                }
            }
            return sum;
        }

        private long gcTimeMillis() {
            long sum = 0;
            for (GarbageCollectorMXBean b : ManagementFactory.getGarbageCollectorMXBeans()) {
                long time = b.getCollectionTime();
                if (time >= 0) {
                    sum += time;
                }
            }
            return sum;
        }
    }
}
