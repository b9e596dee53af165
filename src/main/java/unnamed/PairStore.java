/*
 * Contract for a serializable store of name and IP pairs with timestamps: lookup, insertion, size,
 * age-based pruning and saving.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;

public interface PairStore extends Serializable {

  boolean hasPair(String name, String ip);

  boolean addPair(String name, String ip, long timestamp);

  int size();

  int removeOlderThan(long timestamp);

  void save() throws IOException;
}
