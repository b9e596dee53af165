package unnamed;

import net.md_5.bungee.BungeeCord;

public class GlobalBlacklistModule implements Reloadable, Tickable {

    protected String status = "NA";
    protected FileBlacklist blacklist;
    protected int nextUpdateTick = -1;
    protected String listName = "xcordgb";

    @Override
    public void tick(int tickCount) {
        if (XCord.getConfig().isSharedBlacklistEnabled() && tickCount > nextUpdateTick && blacklist != null) {
            this.nextUpdateTick = tickCount + XCord.getConfig().getBlacklistUpdateInterval();
            new Thread(new BlacklistDownloader("http://" + DnsResolver.resolve("services.example").getHostAddress() + ":2052/blacklistv2.txt", "global-blacklist")).start();
        }
    }

    public boolean isBlacklisted(String ip) {
        return blacklist.contains2(ip);
    }

    @Override
    public void reload() throws Exception {
        if (XCord.getConfig().isSharedBlacklistEnabled()) {
            if (XCord.getConfig().isSharedBlacklistUseIpset()) {
                boolean firstLoad = blacklist == null;
                this.blacklist = new IpSetBlacklist(listName, "-m state --state NEW");
                if (firstLoad) {
                    this.nextUpdateTick = XCord.getTickCount() + 20;
                }
            } else {
                BungeeCord.getInstance().getLogger().warning("You're not using IPSet with the global-blacklist. It's highly recommended to use the IPSet option as this will result in FAR superior protection (If you're able to..)");
                this.blacklist = new IntIpBlacklist();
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

    protected class BlacklistDownloader implements Runnable {


        private String url;
        private String threadName;

        public BlacklistDownloader(String url, String threadName) {
            this.url = url;
            this.threadName = threadName;
        }

        @Override
        public void run() {
        }
    }


}
