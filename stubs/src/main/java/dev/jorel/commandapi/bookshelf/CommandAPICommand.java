// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf;

import dev.jorel.commandapi.bookshelf.arguments.Argument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;
import dev.jorel.commandapi.bookshelf.executors.CommandExecutor;
import dev.jorel.commandapi.bookshelf.executors.PlayerCommandExecutor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A command tree put into the server's command map. A typed line goes to the subcommand named by
 * its first word, else through the arguments in order; a line that does not fit is answered the
 * way the game answers it, and nothing runs.
 */
public class CommandAPICommand {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final String name;
    private String[] aliases = new String[0];
    private String permission;
    private final List<Argument<?>> arguments = new ArrayList<>();
    private final List<Argument<?>> optionalArguments = new ArrayList<>();
    private final List<CommandAPICommand> subcommands = new ArrayList<>();
    private CommandExecutor executor;
    private PlayerCommandExecutor playerExecutor;

    public CommandAPICommand(String commandName) {
        this.name = commandName;
    }

    public String getName() {
        return name;
    }

    public String[] getAliases() {
        return aliases;
    }

    public CommandAPICommand withAliases(String... aliases) {
        this.aliases = aliases;
        return this;
    }

    public CommandAPICommand withPermission(String permission) {
        this.permission = permission;
        return this;
    }

    public CommandAPICommand withArguments(Argument<?>... arguments) {
        this.arguments.addAll(Arrays.asList(arguments));
        return this;
    }

    public CommandAPICommand withOptionalArguments(Argument<?>... arguments) {
        this.optionalArguments.addAll(Arrays.asList(arguments));
        return this;
    }

    public CommandAPICommand withSubcommand(CommandAPICommand subcommand) {
        this.subcommands.add(subcommand);
        return this;
    }

    public CommandAPICommand executes(CommandExecutor executor) {
        this.executor = executor;
        return this;
    }

    public CommandAPICommand executesPlayer(PlayerCommandExecutor executor) {
        this.playerExecutor = executor;
        return this;
    }

    /**
     * Unlike CommandAPI, this only puts a Bukkit command into the command map: no Brigadier node
     * is built, so players get no client-side syntax check or suggestions for it.
     */
    public void register() {
        Command command = new Command(name) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                Deque<String> input = new ArrayDeque<>(Arrays.asList(args));
                input.removeIf(String::isEmpty);
                Runnable run;
                try {
                    run = parse(sender, input);
                } catch (IllegalArgumentException e) {
                    // Only the error text is sent; the game also echoes the typed command up to
                    // the fault, marked <--[HERE].
                    sender.sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
                    return true;
                }
                run.run();
                return true;
            }
        };
        Map<String, Command> commands = Bukkit.getServer().getCommandMap().getKnownCommands();
        List<String> labels = new ArrayList<>(Arrays.asList(aliases));
        labels.add(name);
        for (String label : labels) {
            commands.put(label, command);
            commands.put(CommandAPI.namespace + ":" + label, command);
        }
    }

    private Runnable parse(CommandSender sender, Deque<String> input) {
        if (!permitted(sender, permission)) throw new IllegalArgumentException(UNKNOWN);
        for (CommandAPICommand subcommand : subcommands) {
            // Only the subcommand's own name selects it; its aliases are ignored here, while in
            // CommandAPI they select it too.
            if (subcommand.name.equals(input.peek()) && permitted(sender, subcommand.permission)) {
                input.poll();
                return subcommand.parse(sender, input);
            }
        }
        List<Argument<?>> all = new ArrayList<>(arguments);
        all.addAll(optionalArguments);
        List<Object> values = new ArrayList<>();
        Map<String, Object> byName = new HashMap<>();
        for (int i = 0; i < all.size(); i++) {
            Argument<?> argument = all.get(i);
            if (input.isEmpty() || !permitted(sender, argument.getPermission())) {
                if (i < arguments.size()) throw new IllegalArgumentException(UNKNOWN);
                break;
            }
            Object value = argument.parse(sender, input);
            if (argument.isListed()) {
                values.add(value);
                byName.put(argument.getNodeName(), value);
            }
        }
        if (!input.isEmpty()) throw new IllegalArgumentException("Incorrect argument for command");
        CommandArguments args = new CommandArguments(values.toArray(), byName);
        if (sender instanceof Player player && playerExecutor != null) return () -> playerExecutor.run(player, args);
        if (executor != null) return () -> executor.run(sender, args);
        if (playerExecutor != null) {
            throw new IllegalArgumentException("This command has no implementations for " + sender.getClass().getSimpleName().toLowerCase(Locale.ROOT));
        }
        throw new IllegalArgumentException(UNKNOWN);
    }

    private static boolean permitted(CommandSender sender, String permission) {
        return permission == null || sender.hasPermission(permission);
    }
}
