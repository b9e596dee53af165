/*
 * Keeps IPv4 addresses as ints in a Trove set; load builds a new set sized to the input and then
 * replaces the volatile field in one write, so contains sees either the old or the new full set.
 */
package unnamed;

import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.Collection;

/**
 * IPv4 addresses held in memory as ints.
 */
public class IntIpBlacklist implements FileBlacklist {

    private volatile TIntSet addresses = new TIntHashSet();

    @Override
    public boolean contains(String ip) {
        return addresses.contains(NetUtil.ipToInt(ip));
    }

    @Override
    public void load(Collection<String> ips) {
        TIntSet loaded = new TIntHashSet(ips.size());
        for (String ip : ips) {
            loaded.add(NetUtil.ipToInt(ip));
        }
        this.addresses = loaded;
    }
}
