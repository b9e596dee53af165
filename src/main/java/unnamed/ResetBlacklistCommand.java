/*
 * Clears the filter service's blacklist and tells the sender how many addresses it held at that
 * moment.
 */
package unnamed;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

/**
 * Releases every address that the connection checker holds.
 */
public class ResetBlacklistCommand extends XCordCommand {

    @Override
    public void execute(CommandSender sender, String[] args) {
        int removed = XCord.getFilterService().clearBlacklist();
        sender.sendMessage(ChatColor.GREEN + "Removed " + removed + " addresses from the blacklist.");
    }
}
