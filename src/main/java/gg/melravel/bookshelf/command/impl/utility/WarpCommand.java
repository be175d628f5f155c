/*
 * Keeps named warps as one YAML file each in the plugin's warp directory, the file name being the
 * warp name plus ".yml", and exposes them through a /warp command. The list, create, delete and
 * relocate subcommands read the directory or read and write single files, while the base command
 * loads one file and teleports the player. Each saved file carries world name, x, y, z, yaw,
 * pitch, name and the UUID of the last player to save it. Nothing is cached in memory, so each
 * execution and each suggestion request rescans the directory or reopens the file.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.kyori.Clickable;
import gg.melravel.bookshelfapi.api.util.ArrayHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class WarpCommand extends ToggleableCommand {

    /**
     * Read only by executeCommand; the lambdas inside the constructor capture the constructor
     * parameter of the same name instead, because it shadows this field there.
     */
    private final BookshelfPlugin plugin;

    public WarpCommand(BookshelfPlugin plugin) {
        super(plugin, "warp", "utility");

        withPermission("lodestone.bookshelf.commands.utility.warp");

        withSubcommand(new CommandAPICommand("list")
                .withOptionalArguments(new IntegerArgument("page", 1))
                .executesPlayer((player, args) -> {
                    // The page argument is 1-based and the IntegerArgument minimum of 1 keeps it
                    // at least 1, so subtracting one gives a non-negative index; when omitted the
                    // first page is used. Example: "/warp list 3" gives index 2.
                    int page = args.get(0) instanceof Integer p ? p - 1 : 0;
                    File[] files = plugin.warps().listFiles();
                    // File.listFiles returns null when the directory is missing or cannot be read,
                    // so this reports an error instead of throwing.
                    if (files == null) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Something went wrong! Cannot load warp files."));
                        return;
                    }
                    // Only regular files ending in ".yml" count, and the suffix is stripped, so
                    // "spawn.yml" lists as "spawn". The order is whatever listFiles returns, which
                    // File does not guarantee to be sorted.
                    List<String> warps = Arrays.stream(Objects.requireNonNull(files))
                            .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                            .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                            .toList();

                    if (warps.size() == 0) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>There are no available warps."));
                        return;
                    }

                    // The size of this list is used as the page count below and in the header
                    // message.
                    List<List<String>> chunkedWarps = ArrayHelper.chunk(warps, 10);
                    // Requests past the end show the last page rather than failing. Example: 25
                    // warps in groups of 10 give 3 pages, so "/warp list 7" gives index 6, clamped
                    // to 2, and the third page is shown.
                    page = Math.min(page, chunkedWarps.size() - 1);
                    List<String> selectedPage = chunkedWarps.get(page);

                    player.sendMessage(MiniMessageHelper.deserialize("There are <yellow>%s <white>available warps.", warps.size()));
                    player.sendMessage(MiniMessageHelper.deserialize("Pages <yellow>%s <white>out of <yellow>%s", page + 1, chunkedWarps.size()));

                    // Each name is sent as its own clickable line whose click runs "/warp <name>",
                    // the same path as typing the base command.
                    selectedPage.forEach(warp -> {
                        new Clickable(
                                MiniMessageHelper.deserialize("- %s", warp),
                                HoverEvent.showText(MiniMessageHelper.deserialize("Click to warp to <yellow>%s<white>.", warp)),
                                ClickEvent.runCommand(String.format("/warp %s", warp))
                        ).sendToPlayer(player);
                    });
                })
        );

        withSubcommand(new CommandAPICommand("create")
                .withArguments(new StringArgument("warp_name"))
                .executesPlayer((player, args) -> {
                    // warp_name is a required argument, so this pattern match only guards the
                    // cast.
                    if (args.get(0) instanceof String warpName) {
                        // The typed name is used directly as the file name.
                        File warpFile = new File(plugin.warps(), String.format("%s.yml", warpName));
                        // Existing warps are never overwritten here; moving a warp goes through
                        // relocate.
                        if (warpFile.exists()) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>That warp already exists!"));
                            return;
                        }

                        // The file does not exist at this point, so the keys set below are the
                        // whole content that gets saved.
                        FileConfiguration section = YamlConfiguration.loadConfiguration(warpFile);
                        Location location = player.getLocation();

                        section.set("world", location.getWorld().getName());
                        section.set("x", location.getX());
                        section.set("y", location.getY());
                        section.set("z", location.getZ());
                        // Yaw and pitch are floats on Location but stored as doubles;
                        // executeCommand reads them with getDouble and casts back to float.
                        section.set("yaw", (double) location.getYaw());
                        section.set("pitch", (double) location.getPitch());
                        section.set("name", warpName);
                        // Stored as a string UUID; nothing in this class reads it back.
                        section.set("lastowner", player.getUniqueId().toString());

                        try {
                            // The file only appears on disk once save succeeds; on an IOException
                            // the exception text is shown to the player.
                            section.save(warpFile);
                            player.sendMessage(MiniMessageHelper.deserialize("Created a warp called \"%s\" at %s, %s, %s.", warpName, location.getX(), location.getY(), location.getZ()));
                        } catch (IOException e) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to create a warp called \"%s\"! | %s", warpName, e.toString()));
                        }
                    }
                })
        );

        withSubcommand(new CommandAPICommand("delete")
                .withArguments(
                        new StringArgument("warpName")
                                .replaceSuggestions(ArgumentSuggestions.strings(info -> {
                                    // Rebuilt on every suggestion request, so created or deleted
                                    // warps show up at once; an unreadable directory yields no
                                    // suggestions.
                                    File[] files = plugin.warps().listFiles();
                                    if (files == null) return new String[0];
                                    return Arrays.stream(Objects.requireNonNull(files))
                                            .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                                            .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                                            .toArray(String[]::new);
                                }))
                )
                .executesPlayer((player, args) -> {
                    if (args.get(0) instanceof String warpName) {
                        File warpFile = new File(plugin.warps(), String.format("%s.yml", warpName));
                        if (!warpFile.exists()) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>That warp doesn't exist!"));
                            return;
                        }

                        // File.delete reports failure by returning false rather than throwing,
                        // hence the two messages.
                        if (warpFile.delete()) {
                            player.sendMessage(MiniMessageHelper.deserialize("Successfully deleted the warp known as %s!", warpName));
                        } else {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to delete the warp, %s!", warpName));
                        }
                    }
                })
        );


        withSubcommand(new CommandAPICommand("relocate")
                .withArguments(
                        new StringArgument("warp_name")
                                .replaceSuggestions(ArgumentSuggestions.strings(info -> {
                                    File[] files = plugin.warps().listFiles();
                                    if (files == null) return new String[0];
                                    return Arrays.stream(Objects.requireNonNull(files))
                                            .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                                            .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                                            .toArray(String[]::new);
                                }))
                )
                .executesPlayer((player, args) -> {
                    if (args.get(0) instanceof String warpName) {
                        File warpFile = new File(plugin.warps(), String.format("%s.yml", warpName));
                        if (!warpFile.exists()) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>That warp doesn't exist!"));
                            return;
                        }

                        // Unlike create, this loads the existing file, so any extra keys in it
                        // survive while position, name and lastowner are overwritten with the
                        // player's current values.
                        FileConfiguration section = YamlConfiguration.loadConfiguration(warpFile);
                        Location location = player.getLocation();

                        section.set("world", location.getWorld().getName());
                        section.set("x", location.getX());
                        section.set("y", location.getY());
                        section.set("z", location.getZ());
                        section.set("yaw", (double) location.getYaw());
                        section.set("pitch", (double) location.getPitch());
                        section.set("name", warpName);
                        section.set("lastowner", player.getUniqueId().toString());

                        try {
                            section.save(warpFile);
                            player.sendMessage(MiniMessageHelper.deserialize("Relocated \"%s\" at %s, %s, %s.", warpName, location.getX(), location.getY(), location.getZ()));
                        } catch (IOException e) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to relocate the warp called \"%s\"! | %s", warpName, e.toString()));
                        }
                    }
                })
        );

        // The base command's first argument is the warp name, suggested from the same directory
        // scan as the subcommands.
        withArguments(
                new StringArgument("warp_name")
                        .replaceSuggestions(ArgumentSuggestions.strings(info -> {
                            File[] files = plugin.warps().listFiles();
                            if (files == null) return new String[0];
                            return Arrays.stream(Objects.requireNonNull(files))
                                    .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                                    .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                                    .toArray(String[]::new);
                        }))
        );

        // When given, this world takes precedence over the world stored in the warp file.
        withOptionalArguments(
                new WorldArgument("worldName")
        );

        executesPlayer(this::executeCommand);

        // Assigned last, so executeCommand may only run after construction has finished.
        this.plugin = plugin;
    }

    /**
     * Picks the target world in this order: the explicit world argument, then the stored world
     * name looked up on the server, then the player's current world with a warning. Example: a
     * warp saved in "world_nether" while that world is not loaded makes getWorld return null, so
     * the player lands at the stored coordinates in their own world.
     */
    public void executeCommand(Player player, CommandArguments args) {
        if (args.get(0) instanceof String warpName) {
            File warpFile = new File(plugin.warps(), String.format("%s.yml", warpName));
            if (!warpFile.exists()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>That warp doesn't exist!"));
                return;
            }

            FileConfiguration warpData = YamlConfiguration.loadConfiguration(warpFile);

            // An omitted optional argument fails the pattern match and leaves world null.
            World world = args.get(1) instanceof World w ? w : null;
            String worldName = warpData.getString("world");

            // Neither source gives a world, so the current world is used and the steps below are
            // skipped because world is no longer null.
            if (worldName == null && world == null) {
                world = player.getWorld();
                player.sendMessage(MiniMessageHelper.deserialize("<red><bold><italic>WARNING: <reset><red><italic>Warp found but no world was specified! Defaulting to your current world!"));
            }

            // Reaching here with world null means worldName is non-null, because the case where
            // both are null was handled above.
            if (world == null) {
                final World bkWorld = plugin.getServer().getWorld(worldName);
                if (bkWorld == null) {
                    world = player.getWorld();
                    player.sendMessage(MiniMessageHelper.deserialize("<red><bold><italic>WARNING: <reset><red><italic>Warp found but invalid! Defaulting to your current world!"));
                } else {
                    world = bkWorld;
                }
            }

            // Missing or non-numeric keys fall back to 0.0, so a warp file without coordinates
            // sends the player to 0, 0, 0 facing yaw 0 and pitch 0 in the chosen world.
            double x = warpData.getDouble("x", 0.0);
            double y = warpData.getDouble("y", 0.0);
            double z = warpData.getDouble("z", 0.0);
            double yaw = warpData.getDouble("yaw", 0.0);
            double pitch = warpData.getDouble("pitch", 0.0);

            // Yaw and pitch are narrowed back to float for Location.
            player.teleport(new Location(world, x, y, z, (float) yaw, (float) pitch));
            player.sendMessage(MiniMessageHelper.deserialize("Warped %s to %s at %s, %s, %s", player.getName(), warpName, x, y, z));
        }
    }
}
