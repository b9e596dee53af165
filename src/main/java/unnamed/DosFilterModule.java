/*
 * Runs the DoS address filter as a second downloadable blacklist under its own list name. Each
 * tick refreshes the list on its interval. It switches the filter on, adding the firewall rule in
 * ipset mode, when the rule checker is active and the connection rate reaches the configured
 * threshold. It switches off, removing the rule, once the rule checker turns inactive.
 */
package unnamed;

import net.md_5.bungee.BungeeCord;

public class DosFilterModule extends GlobalBlacklistModule {

    private boolean active = false;

    public DosFilterModule() {
        this.listName = "xdosfilter";
    }

    @Override
    public void tick(int tickCount) {
        if (XCord.getConfig().isDosIpFilterEnabled() && blacklist != null) {
            if (tickCount > nextUpdateTick) {
                this.nextUpdateTick = tickCount + XCord.getConfig().getDosFilterUpdateInterval();
                startDownload("dosblacklist.txt", "DOS-Filter-Blacklist");
            }
            // The rate matters only for switching on; switching off waits for the rule checker
            // alone, so a falling rate by itself leaves the filter active.
            if (XCord.getRuleChecker().isActive() && !active && (XCord.getRuleChecker().getConnectionRate() >= XCord.getConfig().getDosEnableConnectionsPerSecond())) {
                active = true;
                XCord.log("DoS-Filter has been activated!");
                if (blacklist instanceof IpSetInstaller) {
                    ((IpSetInstaller) blacklist).insertRule();
                }
            } else if (!XCord.getRuleChecker().isActive() && active) {
                active = false;
                XCord.log("DoS-Filter has been deactivated.");
                if (blacklist instanceof IpSetInstaller) {
                    ((IpSetInstaller) blacklist).removeRule();
                }
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void reload() throws Exception {
        if (XCord.getConfig().isDosIpFilterEnabled()) {
            if (XCord.getConfig().isDosIpFilterUseIpset()) {
                // Only the first load schedules a download, 20 ticks out; later reloads keep the
                // schedule already set.
                boolean firstLoad = blacklist == null;
                this.blacklist = new IpSetInstaller(listName);
                if (firstLoad) {
                    this.nextUpdateTick = XCord.getTickCount() + 20;
                }
            } else {
                BungeeCord.getInstance().getLogger().warning("You're not using IPSet with the DoS filter. It's highly recommended to use the IPSet option as this will result in FAR superior protection (If you're able to..)");
                this.blacklist = new IntIpBlacklist();
                // A new list is built on each reload, so a download is scheduled for the very next
                // tick.
                this.nextUpdateTick = XCord.getTickCount() + 1;
            }
        } else {
            status = "NA";
            if (blacklist instanceof IpSetBlacklist) {
                ((IpSetBlacklist) blacklist).destroy();
            }
            blacklist = null;
        }
    }
}
