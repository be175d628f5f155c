/*
 * Strikes each selected player with a lightning visual and takes a set amount of health, telling
 * the player who ran it about every hit. Only players can run it, since it registers through
 * executesPlayer.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public class SmiteCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public SmiteCommand(BookshelfPlugin plugin) {
        super(plugin, "smite", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.smite");

        this.withArguments(
                new EntitySelectorArgument.ManyPlayers("targets")
        );

        this.withOptionalArguments(
                new IntegerArgument("damage", 1)
        );

        this.executesPlayer(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(Player player, CommandArguments args) {
        var targets = args.get(0) instanceof List<?> ? ((List<Player>) args.get(0)) : List.<Player>of();

        if (targets == null || targets.size() == 0) {
            player.sendMessage(MiniMessageHelper.deserialize("<red>No players found."));
            return;
        }

        // Without a damage argument the amount is 5, though a typed value must be at least 1.
        int damage = (args.get(1) instanceof Integer ? (Integer) args.get(1) : 5);

        for (final var target : targets) {
            player.sendMessage(MiniMessageHelper.deserialize("%s has been smitten for %s damage!", target.getName(), damage));
            target.getWorld().strikeLightningEffect(target.getLocation().clone());
            // Creative and spectator targets still get the lightning visual and appear in the
            // message, but keep their health.
            if (target.getGameMode() == GameMode.CREATIVE || target.getGameMode() == GameMode.SPECTATOR) continue;
            // Health is set directly and clamped at 0, so 20 health smitten for 5 drops to 15 and
            // a 30-point hit leaves 0; the small damage call after it then goes through the normal
            // damage path.
            target.setHealth(Math.max(0, target.getHealth() - damage));
            target.damage(0.01);
        }
    }
}
