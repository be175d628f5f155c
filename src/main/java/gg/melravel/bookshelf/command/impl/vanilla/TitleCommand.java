/*
 * Registers a "title" command that shows a MiniMessage title, and an optional subtitle, to the
 * selected players. Fade-in, stay and fade-out are given in ticks and converted to milliseconds at
 * 50 ms per tick. The sender gets a confirmation naming the single target, or the target count
 * when there are several.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.LiteralArgument;
import dev.jorel.commandapi.bookshelf.arguments.TextArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.time.Duration;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class TitleCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    /**
     * Creates a new /title command.
     * @param plugin The plugin instance
     */
    public TitleCommand(BookshelfPlugin plugin) {
        super(plugin, "title", "vanilla", false);
        withPermission("lodestone.bookshelf.commands.vanilla.title");

        // The literal "full" has to be typed between the targets and the title.
        withArguments(new EntitySelectorArgument.ManyPlayers("targets"), new LiteralArgument("full"), new TextArgument("title"));
        // Optional arguments are filled in order, so giving fade_in also requires giving a
        // subtitle first.
        withOptionalArguments(new TextArgument("subtitle"), new IntegerArgument("fade_in"), new IntegerArgument("stay"), new IntegerArgument("fade_out"));

        executes((sender, args) -> {
            List<Player> targets = (List<Player>) args.get("targets");
            // An empty selector result gets a red reply instead of a silent no-op.
            if (targets == null || targets.size() == 0) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                return;
            }

            String title = (String) args.get("title");

            @Nullable String subtitle = args.get("subtitle") instanceof String s ? s : null;

            // Default times of 20, 60 and 20 ticks come to 1 s, 3 s and 1 s.
            int fadeIn = args.get("fade_in") instanceof Integer fi ? fi : 20;

            int stay = args.get("stay") instanceof Integer st ? st : 60;

            int fadeOut = args.get("fade_out") instanceof Integer fo ? fo : 20;

            targets.forEach(target -> {
                // Example: fade_in 20 becomes Duration.ofMillis(1000). When there is no subtitle,
                // Component.empty() is sent in its place.
                target.showTitle(Title.title(
                        MiniMessageHelper.deserialize(title),
                        subtitle != null ? MiniMessageHelper.deserialize(subtitle) : Component.empty(),
                        Title.Times.times(
                                Duration.ofMillis(fadeIn * 50L),
                                Duration.ofMillis(stay * 50L),
                                Duration.ofMillis(fadeOut * 50L)
                        )));
            });
            // One target is named in the reply. For several targets the reply shows the count.
            if (targets.size() == 1) {
                sender.sendMessage(MiniMessageHelper.deserialize("Showing full title for %s", targets.get(0).getName()));
                return;
            }
            sender.sendMessage(MiniMessageHelper.deserialize("Showing full title for %s players", targets.size()));

        });

        this.plugin = plugin;


    }

}
