package unnamed;

/**
 * A job for AsyncJobConsumer, handed to its workers once it is ready.
 */
public interface ExpirableTask extends Runnable {

    boolean isReady();
}
