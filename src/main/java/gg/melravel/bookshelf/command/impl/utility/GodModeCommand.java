/*
 * Turns god mode on, off or toggles it for players, and lists or clears it across every known
 * player, with the flag held in PlayerDataStorage. Reads go through storage futures: the
 * single-player paths and clear act in thenAccept callbacks, so their messages arrive when storage
 * answers, while list blocks on each answer. executeCommand picks targets and chooses between
 * toggleGodMode, which flips the stored value, and setGodMode, which forces a value and reports
 * when it was already set.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.BooleanArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.player.PlayerDataStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GodModeCommand extends ToggleableCommand {

    private final PlayerDataStorage playerDataStorage;
    private final BookshelfPlugin plugin;

    public GodModeCommand(BookshelfPlugin plugin, PlayerDataStorage playerDataStorage) {
        super(plugin, "godmode", "utility");

        withPermission("lodestone.bookshelf.commands.utility.godmode");
        withAliases("god");
        withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        withOptionalArguments(new BooleanArgument("state"));
        executes(this::executeCommand);
        this.plugin = plugin;
        this.playerDataStorage = playerDataStorage;

        // Checks each offline player known to the server and disables god mode where it is on.
        // Each callback bumps the shared counter and sends its own message, so clearing three
        // players yields three messages reading 1, 2 and 3; when nobody had it on, no message is
        // sent.
        withSubcommand(new CommandAPICommand("clear")
                .executes((sender, args) -> {
                    // The counter is changed from inside callbacks, which need an effectively
                    // final holder and may run on other threads.
                    AtomicInteger count = new AtomicInteger();
                    for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
                        playerDataStorage.isGodMode(offline.getUniqueId()).thenAccept(value -> {
                            if (value) {
                                playerDataStorage.setGodMode(offline.getUniqueId(), false);
                                count.getAndIncrement();
                                sender.sendMessage(MiniMessageHelper.deserialize("Disabled god mode for <yellow>" + count + "</yellow> players."));
                            }
                        });
                    }
                })
        );
        withSubcommand(new CommandAPICommand("list")
                .executes((sender, args) -> {
                    List<String> enabled = new ArrayList<>();

                    for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
                        // join waits for the storage's answer, so the list is complete below.
                        if (playerDataStorage.isGodMode(offline.getUniqueId()).join()) {
                            // Players whose name is unknown appear by UUID instead.
                            enabled.add(offline.getName() == null
                                    ? offline.getUniqueId().toString()
                                    : offline.getName());
                        }
                    }

                    if (enabled.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<yellow>No players have god mode enabled."));
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("Players with god mode enabled: <yellow>"
                                + String.join(", ", enabled)));
                    }
                })
        );
    }

    /**
     * Without targets the sender acts on itself, which console senders cannot do; with targets,
     * each player is handled on its own. Passing mass as true for selected targets hides the
     * "already enabled/disabled" notices, so only actual changes are reported.
     */
    public void executeCommand(CommandSender sender, CommandArguments args) {
        Collection<Player> players = (Collection<Player>) args.get("targets");
        // An absent state means toggle; a given true or false means set to that value.
        Optional<Boolean> state = args.getOptionalUnchecked("state");

        if (players == null) {
            if (state.isPresent()) {
                if (sender instanceof Player player) {
                    setGodMode(player, player, state.get(), false);
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            } else {
                if (sender instanceof Player player) {
                    toggleGodMode(player, player);
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        } else {
            players.forEach(p -> {
                if (state.isPresent()) {
                    setGodMode(sender, p, state.get(), true);
                } else {
                    toggleGodMode(sender, p);
                }
            });

        }
    }

    /**
     * Reads the stored flag and writes its opposite inside the callback, so the message matches
     * the value just written.
     */
    public void toggleGodMode(CommandSender sender, Player player) {
        UUID uuid = player.getUniqueId();
        playerDataStorage.isGodMode(uuid).thenAccept(value -> {
            boolean enabled = !value;

            playerDataStorage.setGodMode(uuid, enabled);
            sender.sendMessage(MiniMessageHelper.deserialize(enabled
                    ? "God mode has been enabled for %s!"
                    : "God mode has been disabled for %s!",
                    player.getName()));
        });
    }

    /**
     * Writes to storage only when the stored value differs from state; otherwise nothing changes
     * and, unless mass is set, the sender is told the state was already in place. Example: state
     * true with stored false enables it and reports "enabled"; state true with stored true reports
     * "already has god mode enabled" for a single target only.
     */
    public void setGodMode(CommandSender sender, Player player, boolean state, boolean mass) {
        UUID uuid = player.getUniqueId();
        playerDataStorage.isGodMode(uuid).thenAccept(value -> {
            if (state) {
                if (value) {
                    if (!mass) sender.sendMessage(MiniMessageHelper.deserialize("<red>%s already has god mode enabled", player.getName()));
                } else {
                    playerDataStorage.setGodMode(uuid, true);
                    sender.sendMessage(MiniMessageHelper.deserialize("God mode has been enabled for %s!", player.getName()));
                }
            } else {
                if (value) {
                    playerDataStorage.setGodMode(uuid, false);
                    sender.sendMessage(MiniMessageHelper.deserialize("God mode has been disabled for %s!", player.getName()));
                } else {
                    if (!mass) sender.sendMessage(MiniMessageHelper.deserialize("<red>%s already has god mode disabled", player.getName()));
                }
            }
        });
    }

}
