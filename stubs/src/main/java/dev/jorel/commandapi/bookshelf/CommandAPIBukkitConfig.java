// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf;

import org.bukkit.plugin.java.JavaPlugin;

public class CommandAPIBukkitConfig {
    String namespace = "minecraft";

    public CommandAPIBukkitConfig(JavaPlugin plugin) {
    }

    // The stand-in logs nothing, so there is nothing to silence.
    public CommandAPIBukkitConfig silentLogs(boolean silent) {
        return this;
    }

    public CommandAPIBukkitConfig setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }
}
