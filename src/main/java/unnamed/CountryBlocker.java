/*
 * Builds a hash:net ipset of country networks: block fetches each ISO code's zone file over HTTP
 * from a resolved host, collects the trimmed non-blank lines, swaps them all into the set in one
 * load and only then inserts the drop rule.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.BungeeCord;

/**
 * Drops all packets from the networks of the blocked countries, fetched as one zone file a
 * country (one CIDR a line).
 */
public class CountryBlocker extends IpSetBlacklist {

    public CountryBlocker(String setName) {
        // The protected constructor inserts no rule, so nothing is dropped until block has filled
        // the set.
        super(setName, "hash:net", "");
    }

    public void block(String[] isoCodes) throws IOException {
        InetAddress services = DnsResolver.resolve("services.example");
        if (services == null) {
            throw new UnknownHostException("services.example");
        }
        List<String> networks = new ArrayList<>();
        for (String code : isoCodes) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + services.getHostAddress() + ":2052/country/" + code + ".zone").openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.trim().isEmpty()) {
                        networks.add(line.trim());
                    }
                }
            } catch (FileNotFoundException ex) {
                // A missing zone only skips that country; any other IOException ends block before
                // load, leaving the set as it was.
                BungeeCord.getInstance().getLogger().warning("Country blocker: no zone file for " + code + ", skipped");
            }
        }
        load(networks);
        insertRule();
        // The country count includes the codes that were skipped.
        XCord.log("Country blocker holds %d networks of %d countries", networks.size(), isoCodes.length);
    }

    public void unblock() {
        destroy();
    }
}
