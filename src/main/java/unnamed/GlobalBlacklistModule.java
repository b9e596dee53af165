/*
 * Keeps an address blacklist that is refreshed from a remote list file on a tick schedule. reload
 * picks the backing store from config, either an ipset-based list or an in-memory one, and sets
 * when the next download runs. tick starts a download thread once that tick has passed. The
 * downloader writes the file to disk and keeps the valid IPv4 lines. It loads them into whichever
 * list the field holds when it finishes, then sets status to the count or to Failed.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;

public class GlobalBlacklistModule implements Reloadable, Tickable {

    /**
     * Shown status: NA when disabled, the loaded address count after a download, and Failed after
     * an error.
     */
    protected String status = "NA";
    protected FileBlacklist blacklist;
    /**
     * Tick after which the next download may start; reload sets it.
     */
    protected int nextUpdateTick = -1;
    protected String listName = "xcordgb";

    @Override
    public void tick(int tickCount) {
        if (XCord.getConfig().isSharedBlacklistEnabled() && tickCount > nextUpdateTick && blacklist != null) {
            this.nextUpdateTick = tickCount + XCord.getConfig().getBlacklistUpdateInterval();
            startDownload("blacklistv2.txt", "global-blacklist");
        }
    }

    /**
     * Downloads the list file from services.example in a thread of its own, unless that name does
     * not resolve.
     */
    protected void startDownload(String file, String threadName) {
        // Resolution runs on the caller's thread, so a slow lookup delays the tick that called
        // this method; only the download itself runs in the new thread.
        InetAddress services = DnsResolver.resolve("services.example");
        if (services != null)
            new Thread(new BlacklistDownloader("http://" + services.getHostAddress() + ":2052/" + file, threadName)).start();
    }

    public boolean isBlacklisted(String ip) {
        return blacklist.contains(ip);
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
                // Each reload replaces the in-memory list, so the next tick downloads the file
                // again.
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
            Thread.currentThread().setName(threadName);
            // The file is named after listName, sits in the working directory and is overwritten
            // on every download.
            File file = new File(listName + ".txt");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                List<String> addresses = new ArrayList<>();
                for (String line : Files.readAllLines(file.toPath())) {
                    // Lines are trimmed before the check and before being added, so surrounding
                    // spaces do not reject an address; all other lines are skipped.
                    if (NetUtil.isValidIpv4(line.trim())) {
                        addresses.add(line.trim());
                    }
                }
                blacklist.load(addresses);
                status = String.valueOf(addresses.size());
                XCord.log("Loaded %d addresses into %s", addresses.size(), listName);
            } catch (Exception ex) {
                // A failure before load leaves the loaded list untouched, and only the status
                // records the failure.
                status = "Failed";
                BungeeCord.getInstance().getLogger().warning("Could not download " + listName + " from " + url + ", keeping the old list: " + ex);
            }
        }
    }


}
