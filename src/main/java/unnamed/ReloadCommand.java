/*
 * Sets a new config before reloading every module, so each module's reload reads the newly read
 * file's values rather than the old config.
 */
package unnamed;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

/**
 * Reads xcord.yml again and reloads every module.
 */
public class ReloadCommand extends XCordCommand {

    public ReloadCommand() {
        this.cooldownSeconds = 5;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        XCord.setConfig(new XCordConfig());
        XCord.getInstance().reload();
        sender.sendMessage(ChatColor.GREEN + "XCord has been reloaded.");
    }
}
