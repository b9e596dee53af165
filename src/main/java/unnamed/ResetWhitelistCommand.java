/*
 * Removes every verified pair and saves the store, reporting the count whether or not the save
 * works.
 */
package unnamed;

import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

/**
 * Empties the verified-player store.
 */
public class ResetWhitelistCommand extends XCordCommand {

    @Override
    public void execute(CommandSender sender, String[] args) {
        PairStore store = XCord.getRuleChecker().getVerifiedPlayers();
        // Long.MAX_VALUE as the cutoff makes every entry count as older; on a failed save the
        // removal has still happened in memory.
        int removed = store.removeOlderThan(Long.MAX_VALUE);
        try {
            store.save();
            sender.sendMessage(ChatColor.GREEN + "Removed " + removed + " verified players from the whitelist.");
        } catch (IOException ex) {
            sender.sendMessage(ChatColor.RED + "Removed " + removed + " verified players, but could not save: " + ex.getMessage());
        }
    }
}
