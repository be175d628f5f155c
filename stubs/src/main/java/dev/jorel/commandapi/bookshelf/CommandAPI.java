// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf;

import org.bukkit.Bukkit;

public class CommandAPI {
    static String namespace = "minecraft";

    public static void onLoad(CommandAPIBukkitConfig config) {
        namespace = config.namespace;
    }

    // Commands go straight into the server's command map on register(), so there is nothing to start.
    public static void onEnable() {
    }

    // Nor anything to release: the server's command map goes with the server.
    public static void onDisable() {
    }

    public static void unregister(String command) {
        Bukkit.getServer().getCommandMap().getKnownCommands().remove(command);
    }
}
