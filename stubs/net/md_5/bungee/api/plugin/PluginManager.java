// Stand-in for the proxy host (not part of XCord): command registry and event calls (no plugins).
package net.md_5.bungee.api.plugin;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

public class PluginManager {

    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    public void registerCommand(Object plugin, Command command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    /**
     * Runs the command line for the sender; false when no such command is registered.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] split = commandLine.split(" +");
        Command command = commands.get(split[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to execute this command!");
        } else {
            command.execute(sender, Arrays.copyOfRange(split, 1, split.length));
        }
        return true;
    }

    public <T> T callEvent(T event) {
        return event;
    }
}
