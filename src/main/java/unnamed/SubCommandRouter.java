/*
 * Routes a sub-command to its registered XCordCommand: an unknown or missing name lists every
 * usage, then the permission is checked, then a cooldown per sender and sub-command, and finally
 * the command runs with the remaining arguments. An IllegalArgumentException from the command is
 * shown to the sender with its usage line.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * Runs the sub-command named by the first argument, after its permission and cooldown.
 */
public class SubCommandRouter extends Command {

    private final Map<String, XCordCommand> subCommands = new LinkedHashMap<>();
    /**
     * "sender sub-command" to the time (ms) it was last used.
     */
    private final Map<String, Long> lastUse = new ConcurrentHashMap<>();

    public SubCommandRouter(String name, String permission) {
        super(name, permission);
    }

    public void addSubCommand(String name, XCordCommand command) {
        // Stored in lower case, and execute lowers the argument too, so lookups ignore case.
        subCommands.put(name.toLowerCase(Locale.ROOT), command);
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        String name = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        XCordCommand command = subCommands.get(name);
        if (command == null) {
            sender.sendMessage(ChatColor.GOLD + "XCord commands:");
            for (Map.Entry<String, XCordCommand> entry : subCommands.entrySet()) {
                sender.sendMessage(ChatColor.YELLOW + usage(entry.getKey(), entry.getValue()));
            }
            return;
        }
        if (!sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return;
        }
        String key = sender.getName() + " " + name;
        long now = System.currentTimeMillis();
        Long last = lastUse.get(key);
        // Checked after the permission, so a sender without it never starts a cooldown.
        if (last != null && now - last < command.getCooldownSeconds() * 1000L) {
            // Rounds up: with a 5 s cooldown used 1200 ms ago, (5000 - 1200 + 999) / 1000 = 4
            // seconds.
            long left = (command.getCooldownSeconds() * 1000L - (now - last) + 999) / 1000;
            sender.sendMessage(ChatColor.RED + "Please wait " + left + " seconds before using this command again.");
            return;
        }
        // Recorded before running, so a run that throws still uses up the cooldown.
        lastUse.put(key, now);
        try {
            command.execute(sender, Arrays.copyOfRange(args, 1, args.length));
        } catch (IllegalArgumentException ex) {
            sender.sendMessage(ChatColor.RED + ex.getMessage());
            sender.sendMessage(ChatColor.RED + "Usage: " + usage(name, command));
        }
    }

    private String usage(String name, XCordCommand command) {
        // An empty usage adds no trailing space.
        return "/" + getName() + " " + name + (command.getUsage().isEmpty() ? "" : " " + command.getUsage());
    }
}
