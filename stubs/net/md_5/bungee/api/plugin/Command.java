// Stand-in for the proxy host (not part of XCord): a named command with a permission.
package net.md_5.bungee.api.plugin;

import net.md_5.bungee.api.CommandSender;

public abstract class Command {

    private final String name;
    private final String permission;

    public Command(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public abstract void execute(CommandSender sender, String[] args);

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }
}
