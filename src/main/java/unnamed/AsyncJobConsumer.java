/*
 * Runs a daemon loop that hands delayed jobs to a worker pool once each job reports ready. Callers
 * queue ExpirableTask objects with addJob from any thread. Each pass of run walks the shared
 * queue, removes and submits the ready jobs, and leaves the others for later passes. The loop
 * paces itself to the configured login tick length, and the thread must be started before queued
 * jobs can run.
 */
package unnamed;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.md_5.bungee.BungeeCord;

public class AsyncJobConsumer extends Thread {

    private final Queue<ExpirableTask> pendingJobs;
    private final ExecutorService workers;

    public AsyncJobConsumer() {
        super("async-consumer-service");
        this.pendingJobs = new ConcurrentLinkedQueue<>();
        // Pool size is read once here, so the config must already exist, and later config reloads
        // do not resize the pool.
        this.workers = Executors.newFixedThreadPool(XCord.getConfig().getThreadPoolSize());
        setDaemon(true);
    }

    @Override
    public void run() {
        long start;
        while (true) {
            start = System.currentTimeMillis();
            try {
                Iterator<ExpirableTask> jobIterator = pendingJobs.iterator();
                ExpirableTask job;
                while (jobIterator.hasNext()) {
                    job = jobIterator.next();
                    if (job != null && job.isReady()) {
                        // Removing through the iterator before submitting keeps a ready job from
                        // being submitted again on the next pass.
                        jobIterator.remove();
                        workers.submit(job);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            long timeTook = System.currentTimeMillis() - start;
            int tickLength = XCord.getConfig().getLoginTickLength();
            // Sleeps out the rest of the tick: with a 50 ms tick and a 20 ms pass it sleeps 30 ms,
            // while a 400 ms pass skips the sleep and, being over 300 ms, logs the overload
            // warning.
            if (timeTook < tickLength) {
                try {
                    Thread.sleep(tickLength - timeTook);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (timeTook > tickLength*6) {
                BungeeCord.getInstance().getLogger().warning("[!] AsyncJobConsumerService is currently overloaded: " + pendingJobs.size() +
                        " Time (MS): " + timeTook);
            }
        }
    }

    public void addJob(ExpirableTask expr) {
        this.pendingJobs.add(expr);
    }

}
