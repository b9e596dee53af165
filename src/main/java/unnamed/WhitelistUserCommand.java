/*
 * Checks for exactly a name and a valid IPv4 address, adds the pair as verified with the current
 * time and saves the store at once, reporting on the save's outcome.
 */
package unnamed;

import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

/**
 * Registers a player and address as verified.
 */
public class WhitelistUserCommand extends XCordCommand {

    public WhitelistUserCommand() {
        this.usage = "<name> <ip>";
    }

    @Override
    public void execute(CommandSender sender, String[] args) throws IllegalArgumentException {
        if (args.length != 2 || !NetUtil.isValidIpv4(args[1])) {
            // SubCommandRouter shows this message followed by the command's usage line.
            throw new IllegalArgumentException("Expected a player name and an IPv4 address.");
        }
        XCord.getRuleChecker().registerVerified(args[0], args[1]);
        try {
            XCord.getRuleChecker().getVerifiedPlayers().save();
            sender.sendMessage(ChatColor.GREEN + args[0] + " (" + args[1] + ") is now whitelisted.");
        } catch (IOException ex) {
            sender.sendMessage(ChatColor.RED + args[0] + " is whitelisted, but could not save: " + ex.getMessage());
        }
    }
}
