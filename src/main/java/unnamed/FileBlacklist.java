package unnamed;

import java.util.Collection;

/**
 * A list of addresses filled from a downloaded file.
 */
public interface FileBlacklist {

    boolean contains(String ip);

    /**
     * Replaces the content with these addresses.
     */
    void load(Collection<String> addresses);
}
