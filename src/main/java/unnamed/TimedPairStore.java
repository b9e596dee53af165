/*
 * Keeps name and IP pairs in a PersistentMap as one packed long key mapped to a timestamp. addPair
 * returns true only when the key was new; removeOlderThan deletes entries older than the cutoff
 * through the entry iterator and returns how many it removed.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class TimedPairStore extends PersistentMap<Long, Long> implements PairStore
{
    public TimedPairStore(File file)
    {
        super(file);
    }

    private long pairKey(final String playerName, final String ip)
    {
        // The IPv4 int fills the high 32 bits and the name's hashCode the low 32. Masking stops a
        // negative hash from sign-extending over the IP bits; names with equal hash codes share
        // one key.
        return ((long) NetUtil.ipToInt(ip)) << 32 | (playerName.hashCode() & 0xFFFFFFFFL);
    }

    @Override
    public boolean hasPair(String playerName, String ip)
    {
        return get(pairKey(playerName, ip)) != null;
    }

    @Override
    public boolean addPair(String playerName, String ip, long timestamp)
    {
        return put(pairKey(playerName, ip), timestamp) == null;
    }

    @Override
    public int removeOlderThan(final long timestamp)
    {
        int removed = 0;
        final Iterator<Map.Entry<Long, Long>> iterator = getEntries().entrySet().iterator();
        while (iterator.hasNext())
        {
            Long savedTimestamp = iterator.next().getValue();
            if (savedTimestamp < timestamp)
            {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }
}
