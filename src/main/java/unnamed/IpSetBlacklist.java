/*
 * Wraps one kernel ipset and its iptables drop rule through sudo commands run as processes. The
 * constructors create the set, insertRule adds the rule only when missing, load replaces the
 * contents through a swap set, and destroy removes the rule before the set.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.BungeeCord;

/**
 * A kernel ipset of addresses, with an iptables INPUT rule that drops their packets.
 */
public class IpSetBlacklist implements FileBlacklist {

    protected final String setName;
    private final String type;
    private final String ruleArgs;

    public IpSetBlacklist(String setName, String ruleArgs) {
        this(setName, "hash:ip", ruleArgs);
        // Only this public constructor inserts the rule at once; subclasses using the protected
        // one call insertRule themselves.
        insertRule();
    }

    /**
     * Creates the set if missing; the rule is left to insertRule.
     */
    protected IpSetBlacklist(String setName, String type, String ruleArgs) {
        this.setName = setName;
        // Sets hold up to 1048576 entries, and the same type string is reused for the swap set so
        // the two can be swapped.
        this.type = type + " maxelem 1048576";
        this.ruleArgs = ruleArgs;
        run("ipset create " + setName + " " + this.type + " -exist");
    }

    protected static String run(String command) {
        // Splitting on whitespace means an empty ruleArgs leaves no empty argument behind.
        return NetUtil.runProcess(new ProcessBuilder(("sudo " + command).trim().split("\\s+")).redirectErrorStream(true), 10000);
    }

    private String rule() {
        return "INPUT -m set --match-set " + setName + " src " + ruleArgs + " -j DROP";
    }

    /**
     * Adds the drop rule unless it is there already.
     */
    public void insertRule() {
        // Any output from the check, such as an error message, is taken to mean the rule is
        // absent.
        if (!run("iptables -C " + rule()).isEmpty()) {
            run("iptables -I " + rule());
        }
    }

    public void removeRule() {
        run("iptables -D " + rule());
    }

    @Override
    public boolean contains(String ip) {
        return run("ipset test " + setName + " " + ip).contains(" is in set");
    }

    /**
     * Fills a swap set with one ipset restore, then swaps it in.
     */
    @Override
    public void load(Collection<String> addresses) {
        String swap = setName + "-swap";
        List<String> script = new ArrayList<>(addresses.size() + 4);
        script.add("create " + swap + " " + type + " -exist");
        // Flush clears a swap set left over from an earlier run; the live set stays full until the
        // swap.
        script.add("flush " + swap);
        for (String address : addresses) {
            script.add("add " + swap + " " + address + " -exist");
        }
        script.add("swap " + swap + " " + setName);
        script.add("destroy " + swap);
        try {
            File file = File.createTempFile(setName, ".ipset");
            Files.write(file.toPath(), script);
            String response = NetUtil.runProcess(new ProcessBuilder("sudo", "ipset", "restore").redirectInput(file).redirectErrorStream(true), 60000);
            if (!response.isEmpty()) {
                BungeeCord.getInstance().getLogger().warning("ipset restore of " + setName + ": " + response.trim());
            }
            file.delete();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void destroy() {
        // The rule comes out first, since ipset refuses to destroy a set that an iptables rule
        // still uses.
        removeRule();
        run("ipset destroy " + setName);
    }
}
