package gg.melravel.bookshelf.command;

import dev.jorel.commandapi.bookshelf.CommandAPI;
import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * A command that the commands section of config.yml switches on and off by its name. Without a
 * key it is on, unless built with enabledByDefault false (the commands that share a name with the
 * game's own). The category is not read.
 */
public class ToggleableCommand extends CommandAPICommand {

    // Names this plug-in registered, so a command switched off by a reload is removed again
    // without removing the game's own command of the same name.
    private static final Set<String> REGISTERED = new HashSet<>();

    protected final BookshelfPlugin plugin;
    private final boolean enabledByDefault;

    public ToggleableCommand(BookshelfPlugin plugin, String name) {
        this(plugin, name, null);
    }

    public ToggleableCommand(BookshelfPlugin plugin, String name, String category) {
        this(plugin, name, category, true);
    }

    public ToggleableCommand(BookshelfPlugin plugin, String name, String category, boolean enabledByDefault) {
        super(name);
        this.plugin = plugin;
        this.enabledByDefault = enabledByDefault;
    }

    @Override
    public void register() {
        if (plugin.config().getBoolean("commands." + getName(), enabledByDefault)) {
            REGISTERED.add(getName());
            super.register();
        } else if (REGISTERED.remove(getName())) {
            CommandAPI.unregister(getName());
            for (String alias : getAliases()) {
                CommandAPI.unregister(alias);
            }
        }
    }

}
