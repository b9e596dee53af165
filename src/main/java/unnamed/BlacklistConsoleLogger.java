/*
 * Writes each block or kick event straight to the proxy log as one line, naming the address and
 * reason and adding the message in parentheses only when it is not null.
 */
package unnamed;

import net.md_5.bungee.BungeeCord;

public class BlacklistConsoleLogger implements BlacklistListener {

    public BlacklistConsoleLogger() {

    }

    @Override
    public void onBlocked(String ip, DetectionReason reason, String message) {
        if (message != null)
            BungeeCord.getInstance().getLogger().info("X " + ip + " for " + reason + " ("+message+")");
        else
            BungeeCord.getInstance().getLogger().info("X " + ip + " for " + reason);
    }

    @Override
    public void onKicked(String ip, DetectionReason reason, String message) {
        if (message != null)
            BungeeCord.getInstance().getLogger().info("Kicked "+ip+" for "+reason+" ("+message+")");
        else
            BungeeCord.getInstance().getLogger().info("Kicked "+ip+" for "+reason);
    }

}
