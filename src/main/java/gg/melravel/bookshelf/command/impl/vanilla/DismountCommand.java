/*
 * Registers a toggleable "dismount" command that takes an entity selector and ejects all
 * passengers of each selected entity. One line is sent to the sender for each entity that had
 * passengers. Entities with no passengers are skipped without a message.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import org.bukkit.entity.Entity;

/**
 * The dismount command that dismounts all passengers of an Entity.
 */
public class DismountCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    /**
     * Creates a new dismount command.
     *
     * @param plugin The plugin instance
     */
    public DismountCommand(BookshelfPlugin plugin) {
        super(plugin, "dismount", "vanilla");
        withPermission("lodestone.bookshelf.commands.vanilla.dismount");

        withArguments(new EntitySelectorArgument.ManyEntities("targets"));

        executes((sender, args) -> {
            Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            // If the selector result is missing, the command returns without replying to the
            // sender.
            if (entities == null) return;
            entities.forEach(e -> {
                if (e.getPassengers().size() > 0) {
                    // The passenger count is read before eject(), because after ejecting the list
                    // is empty and the message would report zero.
                    sender.sendMessage(MiniMessageHelper.deserialize("%s stopped riding %s passengers.", e.getName(), e.getPassengers().size()));
                    e.eject();
                }
            });


        });

        this.plugin = plugin;
    }
}
