/*
 * Bootstraps the protection layer and serves as its static registry. The constructor creates every
 * shared service and runs one reload pass over the reloadable modules. It then starts the
 * fixed-rate base timer, whose run raises the tick count and ticks each tickable module in list
 * order, and starts the async job thread. Next it contacts the license endpoint, whose answer may
 * pause or exit the process, and registers the commands. The static getters hold null until this
 * constructor has set them.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.minebuilders.proxyfork.antiproxy.AntiProxy;
import net.md_5.bungee.BungeeCord;

public class XCord extends TimerTask {

    private static XCord instance;

    private static XCordConfig config;
    private static ConnectionChecker filterService;
    private static RuleEngine ruleChecker;
    private static DosMonitor dosMonitor;
    private static AsyncJobConsumer asyncService;
    private static AntiProxy antiProxy;
    private static GlobalBlacklistModule globalBlacklist;
    private static DosFilterModule dosFilter;
    private static boolean filtering = false;
    private static volatile int tickCount = 0;
    /**
     * Ticked in insertion order on the base timer thread.
     */
    private final List<Tickable> tickables;
    /**
     * Reloaded in insertion order, with each module's failure kept from stopping the others.
     */
    private final List<Reloadable> reloadables;

    public XCord() {
        this.instance = this;
        this.tickables = new ArrayList<>(3);
        this.reloadables = new ArrayList<>(2);
        // The config is set before the services because AsyncJobConsumer reads it through
        // getConfig in its own constructor.
        this.config = new XCordConfig();
        this.filterService = new ConnectionChecker();
        this.ruleChecker = new RuleEngine();
        this.dosMonitor = new DosMonitor();
        this.asyncService = new AsyncJobConsumer();
        this.antiProxy = new AntiProxy();
        this.globalBlacklist = new GlobalBlacklistModule();
        this.dosFilter = new DosFilterModule();

        this.tickables.add(dosFilter);
        this.tickables.add(ruleChecker);
        this.tickables.add(filterService);
        this.tickables.add(globalBlacklist);


        this.reloadables.add(antiProxy);
        this.reloadables.add(new LogFilter());
        this.reloadables.add(filterService);
        this.reloadables.add(ruleChecker);
        this.reloadables.add(globalBlacklist);
        this.reloadables.add(dosFilter);
        this.reloadables.add(new CtyBlacklistReloader());
        // Reloading before the timer starts gives the blacklist modules their lists and download
        // schedule before the first tick.
        reload();
        // Daemon timer that uses the configured base tick as both delay and period, with this
        // object as its task.
        new Timer("bobproxy-base", true).scheduleAtFixedRate(this, config.getBaseTick(), config.getBaseTick());
        this.asyncService.start();
        try {
            BungeeCord.getInstance().getLogger().info("XCord is running license validation...");
            // If the name does not resolve, resolve returns null, and the exception from calling
            // getHostAddress on it lands in the catch below, which logs the failure and carries
            // on.
            URL url = new URL("# @http://" + DnsResolver.resolve("services.example").getHostAddress() + ":2052/license");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("User-Agent", "XCord-Client");
            connection.setRequestProperty("license-key", config.getLicenseKey());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));) {
                String ln = reader.readLine();
                // '1' is tested first, so a reply containing both '1' and '0' counts as trial, and
                // a reply with neither ends the process after a pause.
                if (ln.contains("1")) { //trial mode
                    BungeeCord.getInstance().getLogger().warning("CRITICAL WARNING: XCord is currently not validated, and running in trial-mode. Please get a license from our discord! (View the XCord mc-market page for link)");
                    Thread.sleep(5000);
                } else if (!ln.contains("0")) { //not valid
                    BungeeCord.getInstance().getLogger().warning("CRITICAL WARNING: XCord requires a valid license to run! Please get a license from our discord! (View the XCord mc-market page for link)");
                    Thread.sleep(10000);
                    System.exit(0);
                } else { //valid
                    BungeeCord.getInstance().getLogger().info("XCord has been successfully validated. Please report issues/bugs to the official XCord discord." );
                }
            }
            connection.disconnect();
        } catch (Exception e) { //unable to complete validation
            BungeeCord.getInstance().getLogger().warning("XCord failed validation due to an error/timeout. Some features may not function properly, but the software will run regardless. ");
            e.printStackTrace();
        }

        SubCommandRouter subCommandRouter = new SubCommandRouter("xcord", "xcord.command.base");
        subCommandRouter.addSubCommand("reload", new ReloadCommand());
        subCommandRouter.addSubCommand("clearwhitelist", new ResetWhitelistCommand());
        subCommandRouter.addSubCommand("clearblacklist", new ResetBlacklistCommand());
        subCommandRouter.addSubCommand("whitelist", new WhitelistUserCommand());
        BungeeCord.getInstance().getPluginManager().registerCommand(null, subCommandRouter);
        BungeeCord.getInstance().getPluginManager().registerCommand(null, new MemoryTestCommand());

        System.out.println("XCord has started.");
    }

    public static XCord getInstance() {
        return instance;
    }

    /**
     * Runs each reloadable in list order; a failing module is logged and the rest still reload.
     */
    public void reload() {
        for (Reloadable reloadable : reloadables) {
            try {
                reloadable.reload();
            } catch (Exception ex) {
                BungeeCord.getInstance().getLogger().warning("Failed to reload " + reloadable.getClass().getSimpleName());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        // tickCount is volatile but incremented only here, on the single timer thread, so readers
        // see a count that rises by one each tick.
        tickCount++;
        for (Tickable tickable : tickables) {
            tickable.tick(tickCount);
        }

    }

    public static GlobalBlacklistModule getGlobalBlacklist() {
        return globalBlacklist;
    }

    public static int getTickCount() {
        return tickCount;
    }

    public static ConnectionChecker getFilterService() {
        return filterService;
    }

    public static RuleEngine getRuleChecker() {
        return ruleChecker;
    }

    public static XCordConfig getConfig() {
        return config;
    }

    /**
     * Replacing the config affects later reads only; the pool size and timer period fixed in the
     * constructor stay as they were.
     */
    public static void setConfig(XCordConfig config) {
        XCord.config = config;
    }

    public static void setDosMonitor(DosMonitor dosMonitor) {
        XCord.dosMonitor = dosMonitor;
    }

    public static DosMonitor getDosMonitor() {
        return dosMonitor;
    }

    public static boolean isFiltering() {
        return filtering;
    }

    public static AsyncJobConsumer getAsyncService() {
        return asyncService;
    }

    public static AntiProxy getAntiProxy() {
        return antiProxy;
    }

    public static DosFilterModule getDosFilter() {
        return dosFilter;
    }

    public static void setFiltering(boolean filtering) {
        XCord.filtering = filtering;
        if (filtering) {
            BungeeCord.getInstance().getLogger().info("Now filtering logs/console...");
        } else {
            BungeeCord.getInstance().getLogger().info("No longer filtering logs/console...");
        }
    }

    /**
     * msg is a String.format pattern, so a literal percent sign in it must be written as %%.
     */
    public static void log(String msg, Object... args) {
        BungeeCord.getInstance().getLogger().info(String.format(msg, args));
    }

    public static void log(String msg) {
        BungeeCord.getInstance().getLogger().info(msg);
    }
}
