/*
 * Turns the held item into a power tool: a list of command strings stored on the item, which run
 * when its holder right-clicks with it. The list, add, set, insert, remove and clear subcommands
 * each read the main-hand item, decode the list kept as one Base64 string under POWER_TOOL_KEY in
 * its persistent data, change it and write it back through editMeta. The two event handlers read
 * the same key, fill in name placeholders, pull delay and sender flags from each entry and
 * schedule it. They then start a per-player cooldown that blocks both handlers until it ends. The
 * constructor registers this object as a listener, so creating it is enough to turn on the click
 * behavior.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.CommandFlagArgument;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class PowerToolCommand extends ToggleableCommand implements Listener {
    /**
     * Key under which each item stores its encoded command list. It is namespaced to the plugin
     * and shared by every subcommand and both handlers, so changing it would leave lists already
     * on items unread.
     */
    private final NamespacedKey POWER_TOOL_KEY;
    private final BookshelfPlugin plugin;

    public PowerToolCommand(BookshelfPlugin plugin) {
        super(plugin, "powertool", "utility");
        withPermission("lodestone.bookshelf.commands.utility.powertool");
        withAliases("pt");

        POWER_TOOL_KEY = new NamespacedKey(plugin, "powertool");

        // Reports the held item's commands in stored order. editMeta is used only to reach the
        // container here, and the meta is not altered.
        withSubcommand(new CommandAPICommand("list")
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        ItemStack item = player.getInventory().getItemInMainHand();

                        if (item.isEmpty()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item to use this command"));
                            return;
                        }

                        item.editMeta(meta -> {
                            PersistentDataContainer container = meta.getPersistentDataContainer();
                            // A missing key falls back to the default string, which goes through
                            // the same decoder; an empty decoded list is what marks the item as
                            // not a power tool.
                            List<String> commandList = StringHelper.decodeBase64ToList(container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, ""));
                            if (commandList.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>This item is not a power tool"));
                                return;
                            }

                            sender.sendMessage(MiniMessageHelper.deserialize("<yellow>Power Tool Commands:"));

                            for (String s : commandList) {
                                sender.sendMessage(MiniMessageHelper.deserialize("- <yellow>%s", s));
                            }

                        });

                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                })
        );

        // Appends one command to the end of the held item's list. The flag argument lets the
        // stored text carry c, d and t flags, with d and t taking a value, and the click handlers
        // read them back when the tool is used.
        withSubcommand(new CommandAPICommand("add")
                .withOptionalArguments(
                        new CommandFlagArgument("command",
                                Set.of('c', 'd', 't'), // Enabled flags
                                Set.of('d', 't')       // Flags with values
                        )
                )
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        // If the optional argument is left out, nothing matches here and the
                        // command ends with no message.
                        if (args.get(0) instanceof String cmd) {
                            ItemStack item = player.getInventory().getItemInMainHand();

                            if (item.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item to use this command"));
                                return;
                            }

                            // The text is split on single spaces into a name, and the rest is
                            // rejoined with single spaces. For "give {target} diamond 2", name is
                            // "give" and arguments is "{target} diamond 2". A one-word command
                            // such as "heal" gets empty arguments, so the stored entry becomes
                            // "heal " with a trailing space.
                            String name = cmd.split(" ")[0];
                            String arguments = Arrays.stream(cmd.split(" ")).skip(1).reduce((a, b) -> a + " " + b).orElse("");


                            item.editMeta(meta -> {
                                PersistentDataContainer container = meta.getPersistentDataContainer();
                                // Copied into an ArrayList so it can be extended whatever kind of
                                // list the decoder returns.
                                List<String> commandList = new ArrayList<>(StringHelper.decodeBase64ToList(
                                        container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, "")
                                ));

                                String fullCommand = String.format("%s %s", name, arguments);
                                commandList.add(fullCommand);

                                // The whole list is re-encoded and replaces the old value;
                                // editMeta then writes the changed meta back to the item.
                                container.set(POWER_TOOL_KEY, PersistentDataType.STRING, StringHelper.encodeListToBase64(commandList));
                            });

                            // Sent after editMeta has finished, so the confirmation follows the
                            // write.
                            player.sendMessage(MiniMessageHelper.deserialize("<yellow>/%s %s<reset> added to power tool", name, arguments));
                        }
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                }));

        // Replaces the entry at an index with a new command; valid indexes run from 0 to size
        // minus one.
        withSubcommand(new CommandAPICommand("set")
                .withArguments(new IntegerArgument("index")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> {
                            if (i.sender() instanceof Player player) {
                                ItemStack item = player.getInventory().getItemInMainHand();

                                if (item.isEmpty()) {
                                    return new String[0];
                                }

                                List<String> suggestions = new ArrayList<>();

                                // editMeta is only a way to reach the container here. The lambda
                                // fills the outer list, which is why suggestions is declared
                                // before it.
                                item.editMeta(meta -> {
                                    PersistentDataContainer container = meta.getPersistentDataContainer();
                                    List<String> commandList = StringHelper.decodeBase64ToList(container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, ""));
                                    for (int j = 0; j < commandList.size(); j++) {
                                        suggestions.add(String.valueOf(j));
                                    }
                                });

                                return suggestions.toArray(String[]::new);
                            }
                            return new String[0];
                        })))
                .withOptionalArguments(
                        new CommandFlagArgument("command",
                                Set.of('c', 'd', 't'), // Enabled flags
                                Set.of('d', 't')       // Flags with values
                        )
                )
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        // args.get(0) is the index and args.get(1) the command. If the command is
                        // absent, the branch is skipped and nothing is sent.
                        if (args.get(0) instanceof Integer index) {
                            if (args.get(1) instanceof String cmd) {
                                ItemStack item = player.getInventory().getItemInMainHand();

                                if (item.isEmpty()) {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item to use this command"));
                                    return;
                                }

                                String name = cmd.split(" ")[0];
                                String arguments = Arrays.stream(cmd.split(" ")).skip(1).reduce((a, b) -> a + " " + b).orElse("");

                                item.editMeta(meta -> {
                                    PersistentDataContainer container = meta.getPersistentDataContainer();
                                    List<String> commandList = new ArrayList<>(StringHelper.decodeBase64ToList(
                                            container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, "")
                                    ));

                                    // An index out of range leaves the stored value untouched,
                                    // because the return comes before the set call. With three
                                    // entries, 3 and -1 are both refused.
                                    if (index < 0 || index >= commandList.size()) {
                                        sender.sendMessage(MiniMessageHelper.deserialize("<red>There isn't a command at that index", index));
                                        return;
                                    }

                                    String fullCommand = String.format("%s %s", name, arguments);
                                    commandList.set(index, fullCommand);

                                    container.set(POWER_TOOL_KEY, PersistentDataType.STRING, StringHelper.encodeListToBase64(commandList));
                                    player.sendMessage(MiniMessageHelper.deserialize("Set command at index <yellow>%s<reset> to <yellow>%s", index, fullCommand));
                                });
                            }
                        }
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                }));

        // Places a command before the entry at an index and shifts the later entries up by one.
        withSubcommand(new CommandAPICommand("insert")
                .withArguments(new IntegerArgument("index")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> {
                            if (i.sender() instanceof Player player) {
                                ItemStack item = player.getInventory().getItemInMainHand();

                                if (item.isEmpty()) {
                                    return new String[0];
                                }

                                List<String> suggestions = new ArrayList<>();

                                item.editMeta(meta -> {
                                    PersistentDataContainer container = meta.getPersistentDataContainer();
                                    List<String> commandList = StringHelper.decodeBase64ToList(container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, ""));
                                    for (int j = 0; j < commandList.size(); j++) {
                                        suggestions.add(String.valueOf(j));
                                    }
                                });

                                return suggestions.toArray(String[]::new);
                            }
                            return new String[0];
                        })))
                .withOptionalArguments(
                        new CommandFlagArgument("command",
                                Set.of('c', 'd', 't'), // Enabled flags
                                Set.of('d', 't')       // Flags with values
                        )
                )
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        if (args.get(0) instanceof Integer index) {
                            if (args.get(1) instanceof String cmd) {
                                ItemStack item = player.getInventory().getItemInMainHand();

                                if (item.isEmpty()) {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item to use this command"));
                                    return;
                                }

                                String name = cmd.split(" ")[0];
                                String arguments = Arrays.stream(cmd.split(" ")).skip(1).reduce((a, b) -> a + " " + b).orElse("");

                                item.editMeta(meta -> {
                                    PersistentDataContainer container = meta.getPersistentDataContainer();
                                    List<String> commandList = new ArrayList<>(StringHelper.decodeBase64ToList(
                                            container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, "")
                                    ));
                                    // Unlike set, the index may equal the size. With three
                                    // entries, 3 appends at the end while 4 is refused. The
                                    // suggestions offer only 0 to size minus one, so the append
                                    // position must be typed.
                                    if (index < 0 || index > commandList.size()) {
                                        sender.sendMessage(MiniMessageHelper.deserialize("<red>There isn't a command at that index", index));
                                        return;
                                    }
                                    String fullCommand = String.format("%s %s", name, arguments);
                                    commandList.add(index, fullCommand);
                                    container.set(POWER_TOOL_KEY, PersistentDataType.STRING, StringHelper.encodeListToBase64(commandList));
                                    player.sendMessage(MiniMessageHelper.deserialize("<yellow>/%s %s<reset> inserted at index <yellow>%s<reset> in power tool", name, arguments, index));
                                });
                            }
                        }
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                }));

        // Deletes the entry at an index, shifting later entries down by one.
        withSubcommand(new CommandAPICommand("remove")
                .withArguments(new IntegerArgument("index")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> {
                            if (i.sender() instanceof Player player) {
                                ItemStack item = player.getInventory().getItemInMainHand();

                                if (item.isEmpty()) {
                                    return new String[0];
                                }

                                List<String> suggestions = new ArrayList<>();

                                item.editMeta(meta -> {
                                    PersistentDataContainer container = meta.getPersistentDataContainer();
                                    List<String> commandList = StringHelper.decodeBase64ToList(container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, ""));
                                    for (int j = 0; j < commandList.size(); j++) {
                                        suggestions.add(String.valueOf(j));
                                    }
                                });

                                return suggestions.toArray(String[]::new);
                            }
                            return new String[0];
                        })))
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        if (args.get(0) instanceof Integer index) {
                            ItemStack item = player.getInventory().getItemInMainHand();

                            if (item.isEmpty()) {
                                sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item to use this command"));
                                return;
                            }

                            item.editMeta(meta -> {
                                PersistentDataContainer container = meta.getPersistentDataContainer();
                                List<String> commandList = new ArrayList<>(StringHelper.decodeBase64ToList(
                                        container.getOrDefault(POWER_TOOL_KEY, PersistentDataType.STRING, "")
                                ));
                                if (index < 0 || index >= commandList.size()) {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>There isn't a command at that index", index));
                                    return;
                                }
                                // The cast picks List.remove(int), which removes by position.
                                // Passing the Integer object would select remove(Object) and look
                                // for an equal element instead.
                                commandList.remove((int) index);
                                // An emptied list is still written, so the key stays on the item.
                                // The click handlers then return on the empty list and do not
                                // start the cooldown.
                                container.set(POWER_TOOL_KEY, PersistentDataType.STRING, StringHelper.encodeListToBase64(commandList));
                                player.sendMessage(MiniMessageHelper.deserialize("Removed command from that index", index));

                            });
                        }
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                }));

        // Removes the key outright rather than writing an empty list. The container then no longer
        // has POWER_TOOL_KEY, and both handlers skip the item at their has check.
        withSubcommand(new CommandAPICommand("clear")
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        ItemStack item = player.getInventory().getItemInMainHand();

                        if (item.isEmpty()) {
                            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must be holding an item to use this command"));
                            return;
                        }

                        item.editMeta(meta -> {
                            PersistentDataContainer container = meta.getPersistentDataContainer();
                            container.remove(POWER_TOOL_KEY);
                        });

                        // Sent whether or not the item had a list to clear.
                        player.sendMessage(MiniMessageHelper.deserialize("Cleared all commands from power tool"));
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                }));

        // Assigned before registerEvents so the handlers never see it unset; they use plugin for
        // the cooldown manager, scheduling and the console sender.
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Runs the held tool's commands when the player right-clicks another player, with {target}
     * standing for the clicked player's name. It ends before anything is scheduled if a powertool
     * cooldown is pending, the entity is not a player, the hand is empty, or the list is missing
     * or empty.
     */
    @EventHandler
    public void on(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (plugin.getCooldownManager().hasCooldown(player, "powertool")) {
            return;
        }

        if (event.getRightClicked() instanceof Player targetEntity) {
            ItemStack itemStack = player.getInventory().getItemInMainHand();

            if (itemStack.isEmpty()) {
                return;
            }

            // getItemMeta is read directly here rather than through editMeta, so a click does not
            // modify the item.
            PersistentDataContainer container = itemStack.getItemMeta().getPersistentDataContainer();
            if (container.has(POWER_TOOL_KEY, PersistentDataType.STRING)) {

                List<String> commands = StringHelper.decodeBase64ToList(container.get(POWER_TOOL_KEY, PersistentDataType.STRING));

                if (commands == null || commands.isEmpty()) {
                    return;
                }

                for (String command : commands) {
                    // {sender} and {target} are replaced before flag parsing, so a d or t value
                    // may itself contain a placeholder, such as a t flag naming {target}.
                    command = command.replaceAll("\\{sender}", player.getName());
                    command = command.replaceAll("\\{target}", targetEntity.getName());

                    // d and t are passed as the flags that take a value; c is tested later and
                    // carries no value.
                    FlagArgument.ParsedFlags parsedFlags = FlagArgument.parseFlags(command, Set.of('d', 't'));

                    int tickDelay = 0;

                    if (parsedFlags.hasFlag('d')) {
                        try {
                            // A d value of 40 delays this entry by 40 of the units Task.later
                            // uses. A value that is not a number keeps the default 0.
                            tickDelay = Integer.parseInt(parsedFlags.getFlagValue('d'));
                        } catch (NumberFormatException ignored) {
                            // A delay that is not a number runs the command at once.
                        }
                    }

                    // The dispatched text is what sanitizeInput returns, given the same value-flag
                    // set that parseFlags used.
                    command = FlagArgument.sanitizeInput(command, Set.of('d', 't'));

                    // Copied into an effectively final local, because command is reassigned above
                    // and the lambda cannot capture it.
                    String finalCommand = command;
                    // Each entry gets its own task. An entry with a d delay can therefore run
                    // after a later entry that has none.
                    Task.later(plugin, () -> {

                        // c takes precedence over t, and the console runs the command. With t, the
                        // named player is looked up only when the task runs, and the entry is
                        // dropped if nobody by that name is online then. Otherwise the clicking
                        // player runs it.
                        if (parsedFlags.hasFlag('c')) {
                            Bukkit.dispatchCommand(plugin.getServer().getConsoleSender(), finalCommand);
                        } else if (parsedFlags.hasFlag('t')) {

                            String target = parsedFlags.getFlagValue('t');

                            Player playerTarget = plugin.getServer().getPlayer(target);

                            if (playerTarget == null) {
                                return;
                            }

                            Bukkit.dispatchCommand(playerTarget, finalCommand);
                        } else {
                            Bukkit.dispatchCommand(player, finalCommand);
                        }
                    }, tickDelay);
                }

                // The cooldown starts only after a non-empty list was scheduled. It uses the same
                // powertool key the other handler checks, so a run from either handler holds off
                // both; the value here is 50 against 100 there.
                plugin.getCooldownManager().setCooldown(player, "powertool", 50);
            }
        }
    }

    /**
     * Runs the held tool's commands on a right click in the air or on a block. At MONITOR priority
     * with ignoreCancelled left false, it runs after other handlers and also for events they
     * cancelled. Only {sender} is replaced here, so a {target} placeholder is dispatched as
     * literal text.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (plugin.getCooldownManager().hasCooldown(player, "powertool")) {
            return;
        }

        ItemStack itemStack = player.getInventory().getItemInMainHand();

        if (itemStack.isEmpty()) {
            return;
        }

        // Left clicks and physical actions fall through without effect, and no cooldown is set for
        // them.
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            PersistentDataContainer container = itemStack.getItemMeta().getPersistentDataContainer();
            if (container.has(POWER_TOOL_KEY, PersistentDataType.STRING)) {

                List<String> commands = StringHelper.decodeBase64ToList(container.get(POWER_TOOL_KEY, PersistentDataType.STRING));

                if (commands == null || commands.isEmpty()) {
                    return;
                }

                for (String command : commands) {
                    command = command.replaceAll("\\{sender}", player.getName());

                    FlagArgument.ParsedFlags parsedFlags = FlagArgument.parseFlags(command, Set.of('d', 't'));

                    int tickDelay = 0;

                    if (parsedFlags.hasFlag('d')) {
                        try {
                            tickDelay = Integer.parseInt(parsedFlags.getFlagValue('d'));
                        } catch (NumberFormatException ignored) {
                            // A delay that is not a number runs the command at once.
                        }
                    }

                    command = FlagArgument.sanitizeInput(command, Set.of('d', 't'));

                    String finalCommand = command;
                    Task.later(plugin, () -> {

                        if (parsedFlags.hasFlag('c')) {
                            Bukkit.dispatchCommand(plugin.getServer().getConsoleSender(), finalCommand);
                        } else if (parsedFlags.hasFlag('t')) {

                            String target = parsedFlags.getFlagValue('t');

                            Player playerTarget = plugin.getServer().getPlayer(target);

                            if (playerTarget == null) {
                                return;
                            }

                            Bukkit.dispatchCommand(playerTarget, finalCommand);
                        } else {
                            Bukkit.dispatchCommand(player, finalCommand);
                        }
                    }, tickDelay);
                }

                // Twice the entity handler's value, under the same shared cooldown key.
                plugin.getCooldownManager().setCooldown(player, "powertool", 100);
            }
        }

    }
}
