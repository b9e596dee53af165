/*
 * A module that rereads its settings; reload may throw any exception to its caller.
 */
package unnamed;

public interface Reloadable {

    void reload() throws Exception;
}
