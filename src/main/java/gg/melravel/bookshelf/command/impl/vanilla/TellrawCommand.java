/*
 * Registers a player-only "tellraw" command that sends a text component to the selected players.
 * Text wrapped in braces or brackets is parsed as a JSON chat component. Any other text is parsed
 * as MiniMessage. A parse failure or a null result sends the sender one shared red error and
 * nothing to the targets.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import com.google.gson.JsonParseException;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.json.JSONComponentSerializer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class TellrawCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    /**
     * @param plugin The plugin instance
     */
    public TellrawCommand(BookshelfPlugin plugin) {
        super(plugin, "tellraw", "utility");
        withPermission("lodestone.bookshelf.commands.utility.tellraw");

        // The greedy string consumes the rest of the input, so it has to be the last argument.
        withArguments(new EntitySelectorArgument.ManyPlayers("target"), new GreedyStringArgument("text"));

        executesPlayer(this::executeCommand);

        this.plugin = plugin;
    }

    /**
     * Executes the command.
     * @param player The player executing the command
     * @param args The command arguments
     */
    public void executeCommand(Player player, CommandArguments args) {
        // Argument 0 is the player list and argument 1 is the raw text. If either has another
        // type, the command does nothing.
        if (args.get(0) instanceof List<?> players && args.get(1) instanceof String text) {

            @Nullable Component componentToSend;

            // Only the first and last characters decide the format. For example, {"text":"hi"} is
            // read as JSON, <red>hi as MiniMessage, and {broken (no closing brace) also as
            // MiniMessage.
            if (
                    (text.startsWith("{") && text.endsWith("}")) ||
                    (text.startsWith("[") && text.endsWith("]"))
            ) {
                // Malformed JSON throws rather than yielding null, and gets the same reply.
                try {
                    componentToSend = JSONComponentSerializer.json().deserializeOrNull(text);
                } catch (JsonParseException e) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid JSON or MiniMessage"));
                    return;
                }
            } else {
                componentToSend = MiniMessageHelper.deserialize(text);
            }

            // This check catches a null result from the JSON path, which otherwise would be sent
            // as an empty message.
            if (componentToSend == null) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid JSON or MiniMessage"));
                return;
            }

            // The selector yields players, so each element is cast to Player. Every target
            // receives the same component instance.
            players.forEach(p -> ((Player) p).sendMessage(componentToSend));
        }
    }


}
