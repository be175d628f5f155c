/*
 * Teleports players to a standing spot in their own block column, searching either from the top of
 * the world down or from their feet up. The lambda picks the targets and who to report to, and
 * sendPlayerToTop does the search, teleport and messages for each target. A standing spot is a
 * solid block with two passable, non-lava blocks above it; when no column position qualifies the
 * sender is told there is nothing above.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.LocationHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Collection;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TopCommand extends ToggleableCommand {
    public TopCommand(BookshelfPlugin plugin) {
        super(plugin, "top", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.top");

        this.withOptionalArguments(
                new EntitySelectorArgument.ManyPlayers("targets")
        );

        this.withOptionalArguments(
                new FlagArgument("flags", Set.of('l', 'h'))
        );

        this.executes((sender, args) -> {
            // The l flag makes the search start at the target's feet and climb, which finds the
            // lowest spot above them; without it the search runs from the top down.
            boolean lowestToHighest = FlagArgument.hasFlags(args.getByClass("flags", String.class), "l");

            var players = (Collection<Player>) args.get("targets");

            // A player sender with no selector moves themselves; a console sender needs at least
            // one target.
            if (sender instanceof Player player) {
                if (players == null) {
                    sendPlayerToTop(player, player, lowestToHighest);
                } else {
                    players.forEach(p -> sendPlayerToTop(player, p, lowestToHighest));
                }
            } else {
                if (players == null || players.size() <= 0) {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                } else {
                    players.forEach(p -> sendPlayerToTop(sender, p, lowestToHighest));
                }
            }
        });
    }

    public void sendPlayerToTop(final CommandSender sender, final @NotNull Player target, boolean lowestToHighest) {
        // The column is fixed at the target's block x and z, taken before any teleport.
        Location location = target.getLocation().clone();

        if (lowestToHighest) {
            // Upward scan: y runs from the target's block Y to just below max height and the first
            // match wins. For a player standing at y 64 under a solid ceiling at y 70 with air at
            // 71 and 72, the spot is y 71, since their own feet block at 64 is air and not solid.
            for (int y = location.getBlockY(); y < location.getWorld().getMaxHeight(); y++) {
                Location airTwo = new Location(target.getWorld(), location.getBlockX(), y + 2, location.getBlockZ());
                // Only the feet location carries the target's yaw and pitch, so the teleport keeps
                // the way they face; LocationHelper centres it on the block.
                Location airOne = new Location(target.getWorld(), location.getBlockX(), y + 1, location.getBlockZ(), target.getLocation().getYaw(), target.getLocation().getPitch());
                Location solidBlock = new Location(target.getWorld(), location.getBlockX(), y, location.getBlockZ());

                if (solidBlock.getBlock().isSolid() && airOne.getBlock().isPassable() && airTwo.getBlock().isPassable() && airOne.getBlock().getType() != Material.LAVA && airTwo.getBlock().getType() != Material.LAVA) {
                    target.teleport(LocationHelper.centerLocation(airOne));
                    // Sender and target are compared by reference; a player moving themselves gets
                    // a short message and the sound, while for a different target the sender gets
                    // the name and the target gets the sound and its own notice.
                    if (target == sender) {
                        sender.sendMessage(Component.text("Whoosh!"));
                        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("%s has been wooshed!", target.getName()));
                        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                        target.sendMessage(MiniMessageHelper.deserialize("You've been wooshed!"));
                    }

                    return;
                }
            }
        } else {
            // Downward scan: y starts at the world's max height and stops above the target's block
            // Y, so the first match is the highest spot in the column and a block at their own
            // level is never picked.
            for (int y = location.getWorld().getMaxHeight(); y > location.getBlockY(); y--) {
                Location airTwo = new Location(target.getWorld(), location.getBlockX(), y + 2, location.getBlockZ());
                Location airOne = new Location(target.getWorld(), location.getBlockX(), y + 1, location.getBlockZ(), target.getLocation().getYaw(), target.getLocation().getPitch());
                Location solidBlock = new Location(target.getWorld(), location.getBlockX(), y, location.getBlockZ());

                if (solidBlock.getBlock().isSolid() && airOne.getBlock().isPassable() && airTwo.getBlock().isPassable() && airOne.getBlock().getType() != Material.LAVA && airTwo.getBlock().getType() != Material.LAVA) {
                    target.teleport(LocationHelper.centerLocation(airOne));
                    if (target == sender) {
                        sender.sendMessage(Component.text("Whoosh!"));
                        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("%s has been wooshed!", target.getName()));
                        target.playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                        target.sendMessage(MiniMessageHelper.deserialize("You've been wooshed!"));
                    }

                    return;
                }
            }
        }

        // Reached only when neither scan found a spot, since every success returns early.
        sender.sendMessage(MiniMessageHelper.deserialize(sender == target ? "<red>There is nothing above you!" : "<red>There is nothing above that player!"));
    }
}
