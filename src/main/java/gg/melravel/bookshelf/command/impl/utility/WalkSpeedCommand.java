/*
 * Sets the walk speed of the sender or of selected players from either a named preset or a plain
 * number. The speed text is first matched against the SpeedType names; if that fails it is parsed
 * as a number and divided by 10, and both paths hand the resolved speed and a label to
 * setWalkSpeed for each target. The optional s flag keeps targets from being told of the change.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.EnumHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class WalkSpeedCommand extends ToggleableCommand {
    /**
     * Each preset maps to a fixed speed in the switch blocks below: LOW 0.12, NORMAL 0.2, MEDIUM
     * 0.5 and HIGH 1.0.
     */
    enum SpeedType {
        LOW,
        NORMAL,
        MEDIUM,
        HIGH
    }

    public WalkSpeedCommand(BookshelfPlugin plugin) {
        super(plugin, "walkspeed", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.walkspeed");
        this.withArguments(
                new StringArgument("speed_value")
                        .replaceSuggestions(
                                ArgumentSuggestions.strings(info -> {
                                    // Suggestions are the enum names passed through titleCase, and
                                    // the input is upper-cased before lookup, so a typed preset
                                    // matches whatever its case.
                                    return Arrays.stream(SpeedType.values()).map(s -> StringHelper.titleCase(s.name(), true)).toArray(String[]::new);
                                })
                        )
        );

        this.withOptionalArguments(
                new EntitySelectorArgument.ManyPlayers("targets")
        );

        this.withOptionalArguments(
                new FlagArgument("flags", Set.of('s'))
        );

        this.executes((sender, args) -> {
            var players = (Collection<Player>) args.get("targets");
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");

            // A missing speed text passes null to the lookup; only a null result sends the code
            // down the numeric path.
            SpeedType speedType = EnumHelper.fetchEnum(SpeedType.class, args.get("speed_value") == null ? null : ((String) args.get("speed_value")).toUpperCase());
            if (speedType == null) {
                try {
                    // The number is divided by 10, so entering 2 sets a speed of 0.2 with the
                    // label 2.0, and entering 10 sets 1.0.
                    double speedValue = Double.parseDouble((String) Objects.requireNonNull(args.get("speed_value")));
                    if (sender instanceof Player player) {
                        if (players == null) setWalkSpeed(player, player, String.valueOf(speedValue), (float) speedValue / 10, isSilent);
                        else players.forEach(p -> setWalkSpeed(player, p, String.valueOf(speedValue), (float) speedValue / 10, isSilent));
                    } else {
                        if (players == null || players.size() <= 0) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
                        } else {
                            players.forEach(p -> setWalkSpeed(sender, p, String.valueOf(speedValue), (float) speedValue / 10, isSilent));
                        }
                    }
                } catch (Throwable e) {
                    // Any failure in the try block, whether a non-numeric value, a null speed text
                    // or an exception from setWalkSpeed for a speed it rejects, ends in this one
                    // error; players already updated earlier in the forEach keep their new speed.
                    sender.sendMessage(Component.text("Not a valid walk speed value").color(NamedTextColor.RED));
                }
                // Returning here keeps the numeric path away from the preset switches, where
                // speedType is null.
                return;
            }

            // Targets are chosen as in the numeric path: a player with no selector changes their
            // own speed, and any other sender needs at least one selected player.
            if (sender instanceof Player player) {
                if (players == null) {
                    switch (speedType) {
                        case LOW -> setWalkSpeed(player, player, "Low", 0.12F, isSilent);
                        case NORMAL -> setWalkSpeed(player, player, "Normal", 0.2F, isSilent);
                        case MEDIUM -> setWalkSpeed(player, player, "Medium", 0.5F, isSilent);
                        case HIGH -> setWalkSpeed(player, player, "High", 1.0F, isSilent);
                    }
                } else {
                    players.forEach(p -> {
                        switch (speedType) {
                            case LOW -> setWalkSpeed(player, p, "Low", 0.12F, isSilent);
                            case NORMAL -> setWalkSpeed(player, p, "Normal", 0.2F, isSilent);
                            case MEDIUM -> setWalkSpeed(player, p, "Medium", 0.5F, isSilent);
                            case HIGH -> setWalkSpeed(player, p, "High", 1.0F, isSilent);
                        }
                    });
                }
            } else {
                if (players == null || players.size() <= 0) {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
                } else {
                    players.forEach(p -> {
                        switch (speedType) {
                            case LOW -> setWalkSpeed(sender, p, "Low", 0.12F, isSilent);
                            case NORMAL -> setWalkSpeed(sender, p, "Normal", 0.2F, isSilent);
                            case MEDIUM -> setWalkSpeed(sender, p, "Medium", 0.5F, isSilent);
                            case HIGH -> setWalkSpeed(sender, p, "High", 1.0F, isSilent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the speed, then tells the target unless silent and tells the sender whenever the sender
     * is someone else, so the silent flag never hides the sender's confirmation.
     */
    private void setWalkSpeed(final CommandSender sender, final @NotNull Player target, final String type, final float speed, boolean silent) {
        target.setWalkSpeed(speed);
        if (!silent) {
            target.sendMessage(Component.text(String.format("Your walk speed has been set to %s.", type)));
        }
        if (target != sender) {
            sender.sendMessage(Component.text(String.format("%s's walk speed has been set to %s.", target.getName(), type)));
        }
    }
}
