/*
 * Teleports every entity matched by an entity selector to the player who ran the command. It then
 * reports either the name of the single entity or the number of entities moved. Console senders
 * are refused.
 */
package gg.melravel.bookshelf.command.impl.moderation;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class TeleportHereCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    public TeleportHereCommand(BookshelfPlugin plugin) {
        super(plugin, "teleporthere", "moderation");
        withAliases("tphere");
        withPermission("lodestone.bookshelf.commands.moderation.teleporthere");
        withArguments(
                new EntitySelectorArgument.ManyEntities("targets")
        );

        executes(this::executeCommand);
        this.plugin = plugin;
    }

    @SuppressWarnings("unchecked")
    public void executeCommand(org.bukkit.command.CommandSender sender, CommandArguments args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            return;
        }

        // The unchecked cast relies on the ManyEntities argument yielding a collection of
        // entities. A missing value ends the command without a reply.
        Collection<Entity> entities = (Collection<Entity>) args.get("targets");
        if (entities == null) return;
        // The list copy exists only so the first entity can be read by index for the single-target
        // reply.
        List<Entity> entitiesList = new ArrayList<>(entities);

        // A selector that matched nothing gets a red notice instead of a success message.
        if (entities.size() == 0) {
            player.sendMessage(MiniMessageHelper.deserialize("<red>There are no available targets to teleport."));
            return;
        }

        AtomicInteger teleported = new AtomicInteger();

        entities.forEach(entity -> {
            entity.teleport(player);
            teleported.getAndIncrement();
        });

        // The counter ends equal to the collection size, so this only picks the wording. One
        // entity is named; otherwise the count is shown, e.g. 3 matches gives "Teleported 3
        // entities to" followed by the player's name.
        if (teleported.get() == 1) {
            player.sendMessage(MiniMessageHelper.deserialize("Teleported %s to %s.", entitiesList.get(0).getName(), player.getName()));
        } else {
            player.sendMessage(MiniMessageHelper.deserialize("Teleported %s entities to %s.", entities.size(), player.getName()));
        }
    }

}
