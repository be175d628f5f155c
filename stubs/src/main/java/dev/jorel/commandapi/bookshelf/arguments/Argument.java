// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

/** One node of a command. parse takes its words from the front of the typed rest of the line. */
public abstract class Argument<T> {
    private final String nodeName;
    private String permission;

    protected Argument(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public boolean isListed() {
        return true;
    }

    public String getPermission() {
        return permission;
    }

    // The stand-in offers no tab completion.
    public Argument<T> replaceSuggestions(ArgumentSuggestions<CommandSender> suggestions) {
        return this;
    }

    public Argument<T> withPermission(String permission) {
        this.permission = permission;
        return this;
    }

    /** Throws IllegalArgumentException with the game's answer when the words do not fit. */
    public abstract T parse(CommandSender sender, Deque<String> input);

    static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid double '" + text + "'");
        }
    }

    static <K extends Keyed> K byKey(Registry<K> registry, String key, String error) {
        K value = registry.get(NamespacedKey.fromString(key));
        if (value == null) throw new IllegalArgumentException(String.format(error, key));
        return value;
    }

    static Location origin(CommandSender sender) {
        return sender instanceof Entity entity ? entity.getLocation() : Bukkit.getWorlds().get(0).getSpawnLocation();
    }
}
