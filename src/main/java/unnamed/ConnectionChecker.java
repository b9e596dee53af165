/*
 * Holds addresses reported by the detection code: with the anti-DDoS blacklist on, a report holds
 * the address until a release time and tells the listener of a block; otherwise it only tells the
 * listener of a kick. tick releases expired addresses and reloads the ipset only after a change,
 * which ipSetDirty carries from one call to the next. reload picks the listener and creates or
 * destroys the ipset from the current config.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds reported addresses for the blacklist reset time, mirrors them into an ipset when ipset
 * blacklisting is on, and tells the listener of each block or kick.
 */
public class ConnectionChecker implements Tickable, Reloadable {

    /**
     * Address to the time (ms) it is released.
     */
    private final Map<String, Long> blacklist = new ConcurrentHashMap<>();
    private volatile BlacklistListener listener;
    private IpSetBlacklist ipSet;
    private volatile boolean ipSetDirty = false;

    public void report(InetSocketAddress address, DetectionReason reason) {
        reportWithTag(address, reason, null);
    }

    public void reportWithTag(InetSocketAddress address, DetectionReason reason, String tag) {
        InetAddress inet = address.getAddress();
        if (XCord.getConfig().isIgnoredAddress(inet)) {
            return;
        }
        String ip = inet.getHostAddress();
        // Read into a local once, so a concurrent reload cannot null the listener between the
        // check and the call.
        BlacklistListener listener = this.listener;
        if (XCord.getConfig().isAntiDdosBlacklist()) {
            // A repeat report pushes the release time out again; with a reset time of 10 minutes,
            // the address is held until now plus 600000 ms.
            blacklist.put(ip, System.currentTimeMillis() + XCord.getConfig().getBlacklistResetTime() * 60_000L);
            ipSetDirty = true;
            if (listener != null) {
                listener.onBlocked(ip, reason, tag);
            }
        } else if (listener != null) {
            listener.onKicked(ip, reason, tag);
        }
    }

    public boolean isBlacklisted(String ip) {
        return blacklist.containsKey(ip);
    }

    /**
     * Returns how many addresses were released.
     */
    public int clearBlacklist() {
        int size = blacklist.size();
        blacklist.clear();
        ipSetDirty = true;
        return size;
    }

    @Override
    public void tick(int tickCount) {
        long now = System.currentTimeMillis();
        // Expired addresses stay in the map, and isBlacklisted keeps answering true for them,
        // until this tick removes them.
        if (blacklist.values().removeIf(releaseTime -> releaseTime <= now)) {
            ipSetDirty = true;
        }
        if (ipSet != null && ipSetDirty) {
            // Cleared before the load, so a report that lands during it sets the flag again and
            // the next tick loads again.
            ipSetDirty = false;
            ipSet.load(new ArrayList<>(blacklist.keySet()));
        }
    }

    @Override
    public void reload() {
        if (!XCord.getConfig().isLogBlacklist()) {
            listener = null;
        } else if (XCord.getConfig().isExcessiveLogging()) {
            listener = new BlacklistConsoleLogger();
        } else if (!(listener instanceof BlacklistLogBatcher)) {
            listener = new BlacklistLogBatcher();
        }

        if (XCord.getConfig().isIpsetBlacklisting()) {
            ipSet = new IpSetBlacklist("xcord-blacklist", "-m state --state NEW");
            ipSetDirty = true;
        } else if (ipSet != null) {
            ipSet.destroy();
            ipSet = null;
        }
    }

    public BlacklistListener getListener() {
        return listener;
    }
}
