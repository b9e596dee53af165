package unnamed;

/**
 * The DoS filter's ipset: its drop rule goes in only while the filter is active.
 */
public class IpSetInstaller extends IpSetBlacklist {

    public IpSetInstaller(String setName) {
        super(setName, "hash:ip", "-m state --state NEW");
    }
}
