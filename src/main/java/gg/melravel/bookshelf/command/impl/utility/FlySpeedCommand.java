/*
 * Sets the fly speed of the sender or of selected players from one text argument that is either a
 * preset name or a number. The executor first tries to read the argument as a SpeedType; if that
 * fails, it parses the text as a number and divides it by ten, and otherwise it maps the preset to
 * a fixed speed. Both paths choose targets the same way: the listed players when given, else the
 * sender when it is a player, else an error for console senders. setFlySpeed applies the speed and
 * sends the messages, and the s flag silences only the target's notice.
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

public class FlySpeedCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public FlySpeedCommand(BookshelfPlugin plugin) {
        super(plugin, "flyspeed", "utility");
        withPermission("lodestone.bookshelf.commands.utility.flyspeed");

        // Suggestions are the SpeedType names in title case, but any text is accepted, so numbers
        // can be typed as well.
        withArguments(new StringArgument("speed_value").replaceSuggestions(ArgumentSuggestions.strings(
                info -> Arrays.stream(SpeedType.values())
                        .map(s -> StringHelper.titleCase(s.name(), true))
                        .toArray(String[]::new)
        )));

        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));

        this.withOptionalArguments(new FlagArgument("flags", Set.of('s')));

        executes((sender, args) -> {
            Collection<Player> players = (Collection<Player>) args.get("targets");
            boolean isSilent = FlagArgument.hasFlags(args.getByClass("flags", String.class), "s");
            // The argument is upper-cased so "low" or "Low" both match LOW; a null result sends
            // the input on to numeric parsing below.
            SpeedType speedType = EnumHelper.fetchEnum(SpeedType.class, ((String)args.get("speed_value"))
                    == null ? null : ((String)args.get("speed_value")).toUpperCase());

            if (speedType == null) {
                try {
                    // A number is scaled by one tenth before use, so "5" gives 0.5 and the message
                    // shows "5.0" from String.valueOf. Bukkit's setFlySpeed rejects values outside
                    // -1 to 1, so an input such as 20 (2.0) also ends in the catch below.
                    double speedValue = Double.parseDouble((String) Objects.requireNonNull(args.get("speed_value")));
                    if (sender instanceof Player player) {
                        // With no selector argument the sender changes its own speed; an empty
                        // collection makes forEach do nothing and send no message.
                        if (players == null) {
                            setFlySpeed(player, player, String.valueOf(speedValue), (float) speedValue / 10, isSilent);
                        } else {
                            players.forEach(p -> setFlySpeed(player, p, String.valueOf(speedValue), (float) speedValue / 10, isSilent));
                        }
                    } else if (players != null && players.size() > 0) {
                        players.forEach(p -> setFlySpeed(sender, p, String.valueOf(speedValue), (float) speedValue / 10, isSilent));
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                } catch (Throwable ignored) {
                    sender.sendMessage(Component.text("Not a valid fly speed value").color(NamedTextColor.RED));
                }

                return;
            }

            if (sender instanceof Player player) {
                if (players == null) {
                    // Presets map to LOW 0.05, NORMAL 0.1 (the Bukkit default), MEDIUM 0.5 and
                    // HIGH 1, the top of Bukkit's range.
                    switch (speedType) {
                        case LOW -> setFlySpeed(player, player, "Low", 0.05F, isSilent);
                        case NORMAL -> setFlySpeed(player, player, "Normal", 0.1F, isSilent);
                        case MEDIUM -> setFlySpeed(player, player, "Medium", 0.5F, isSilent);
                        case HIGH -> setFlySpeed(player, player, "High", 1F, isSilent);
                    }
                } else {
                    players.forEach(p -> {
                        switch (speedType) {
                            case LOW -> setFlySpeed(player, p, "Low", 0.05F, isSilent);
                            case NORMAL -> setFlySpeed(player, p, "Normal", 0.1F, isSilent);
                            case MEDIUM -> setFlySpeed(player, p, "Medium", 0.5F, isSilent);
                            case HIGH -> setFlySpeed(player, p, "High", 1F, isSilent);
                        }
                    });
                }
            } else if (players != null && players.size() > 0) {
                players.forEach(p -> {
                    switch (speedType) {
                        case LOW -> setFlySpeed(sender, p, "Low", 0.05F, isSilent);
                        case NORMAL -> setFlySpeed(sender, p, "Normal", 0.1F, isSilent);
                        case MEDIUM -> setFlySpeed(sender, p, "Medium", 0.5F, isSilent);
                        case HIGH -> setFlySpeed(sender, p, "High", 1F, isSilent);
                    }
                });
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        });
        this.plugin = plugin;
    }

    /**
     * Applies the speed first, then tells the target unless silent; the sender is told separately
     * only when it is not the target, so using the command on oneself yields a single message, or
     * none when silent.
     */
    private void setFlySpeed(CommandSender sender, Player target, String type, float speed, boolean silent) {
        target.setFlySpeed(speed);
        if (!silent) target.sendMessage(Component.text(String.format("Your fly speed has been set to %s.", type)));
        if (target != sender) {
            sender.sendMessage(Component.text(String.format("%s's fly speed has been set to %s.", target.getName(), type)));
        }
    }

    /**
     * Preset names matched against the upper-cased argument; each one has a fixed speed in the
     * switch statements above.
     */
    enum SpeedType {
        LOW,
        NORMAL,
        MEDIUM,
        HIGH
    }

}
