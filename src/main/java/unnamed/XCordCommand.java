/*
 * Base for XCord commands: subclasses implement execute and may override cooldown (0 seconds),
 * usage (empty) and the required permission.
 */
package unnamed;

import net.md_5.bungee.api.CommandSender;

public abstract class XCordCommand {
    protected int cooldownSeconds = 0;
    protected String usage = "";
    protected String permission = "xcord.genericcommand";

    public abstract void execute(CommandSender sender, String[] args) throws IllegalArgumentException;

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }
}
