/*
 * Registers a toggleable "ride" command that takes a selector of many entities and then one target
 * entity. Each selected entity is added as a passenger of the target. The sender is told how many
 * entities were selected.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import org.bukkit.entity.Entity;

public class MountCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    /**
     * Creates a new mount command.
     * @param plugin The plugin instance
     */
    public MountCommand(BookshelfPlugin plugin) {
        super(plugin, "ride", "vanilla");
        withPermission("lodestone.bookshelf.commands.vanilla.ride");

        withArguments(new EntitySelectorArgument.ManyEntities("targets"));

        withArguments(new EntitySelectorArgument.OneEntity("target"));

        executes((sender, args) -> {
            Entity entity = (Entity) args.get("target");
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            // If either selector result is missing, the command returns silently.
            if (entity == null || entities == null) return;
            // The boolean returned by addPassenger is not checked, so the count in the message is
            // the number of selected entities, not the number that actually mounted.
            entities.forEach(entity::addPassenger);

            sender.sendMessage(MiniMessageHelper.deserialize("%s entities is now riding %s.", entities.size(), entity.getName()));
        });

        this.plugin = plugin;
    }
}
