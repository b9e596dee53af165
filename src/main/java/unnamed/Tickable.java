/*
 * Periodic work; the tickCount argument goes unused by both implementations shown.
 */
package unnamed;

public interface Tickable {

    void tick(int tickCount);
}
