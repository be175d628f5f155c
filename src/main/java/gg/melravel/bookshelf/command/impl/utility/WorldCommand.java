/*
 * Registers a world command with three forms: create, delete, and a base form that moves the
 * player to a named world. The constructor wires each form to its executor. Create builds a world
 * by type, either directly through WorldCreator or through WorldHelper. Delete moves players out
 * to the first loaded world, unloads the world and then removes it. The base form searches the
 * column at the player's current x and z for a spot to stand, and falls back to flying in creative
 * or spectator mode.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.WorldHelper;

import java.text.DecimalFormat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

public class WorldCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;
    public WorldCommand(BookshelfPlugin plugin) {
        super(plugin, "world", "utility");
        // The permission is set on the root command built by this constructor.
        withPermission("lodestone.bookshelf.commands.utility.world");

        // The type suggestions are only hints, since StringArgument accepts any word; a type other
        // than normal, flat or void reaches no case in executeCreateWorld and produces no message.
        withSubcommand(new CommandAPICommand("create")
                .withArguments(new StringArgument("world_name"))
                .withOptionalArguments(
                        new StringArgument("type")
                                .replaceSuggestions(ArgumentSuggestions.strings(info -> new String[] {"normal", "flat", "void"}))
                )
                .executes(this::executeCreateWorld));
        withSubcommand(new CommandAPICommand("delete")
                .withArguments(new StringArgument("world_name"))
                .executes(this::executeDeleteWorld));




        // The suggestions are rebuilt on each tab completion from the worlds loaded at that
        // moment, so unloaded worlds are never offered.
        withArguments(new StringArgument("world")
                .replaceSuggestions(ArgumentSuggestions.strings(info -> {
                    return info.sender().getServer().getWorlds().stream()
                            .map(WorldInfo::getName)
                            .toArray(String[]::new);
                }))
        );
        executes(this::executeWorldGoTo);
        // The plugin is only read inside executeDeleteWorld, which runs when the command is used,
        // by which time this assignment has happened.
        this.plugin = plugin;


    }
    private void executeDeleteWorld(CommandSender sender, CommandArguments args) {
        // Index 0 is the world_name argument; if it is not a String, the command does nothing.
        if (args.get(0) instanceof String worldName) {
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>World \"%s\" does not exist",
                        worldName
                ));
                return;
            }
            // The first entry of getWorlds is the server's main world, which is also where players
            // are sent below, so it must not be removed.
            if (world.equals(Bukkit.getWorlds().get(0))) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Cannot delete the default world"));
                return;
            }
            // The timer starts before players are moved, so the reported time includes the
            // teleports, the unload and the deletion.
            long time = System.currentTimeMillis();
            // evacuate players
            for (Player player : world.getPlayers()) {
                // Players are moved out before the unload, because Bukkit will not unload a world
                // that still has players in it.
                player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
            }
            // The second argument true saves the world's chunks before it unloads.
            Bukkit.unloadWorld(world, true);
            WorldHelper.deleteWorld(plugin, world);

            sender.sendMessage(MiniMessageHelper.deserialize("World \"%s\" has been deleted in %sms",
                    worldName,
                    System.currentTimeMillis() - time
            ));
        }
    }
    private void executeCreateWorld(CommandSender sender, CommandArguments args) {
        if (args.get(0) instanceof String worldName) {
            // These two names are the same as the subcommand literals registered in the
            // constructor.
            if (worldName.equals("delete") || worldName.equals("create")) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>World name cannot be \"delete\" or \"create\""));
                return;
            }

            // When the optional type is omitted, args.get(1) is not a String, so "normal" is used.
            String type = args.get(1) instanceof String ? (String) args.get(1) : "normal";

            switch (type) {
                case "normal" -> {
                    // Generation runs inside this call, so the elapsed time covers the whole world
                    // build.
                    long time = System.currentTimeMillis();
                    sender.sendMessage(MiniMessageHelper.deserialize("Generating a normal world named \"%s\"...",
                            worldName
                    ));
                    WorldCreator worldCreator = new WorldCreator(worldName);
                    worldCreator.generateStructures(true);
                    worldCreator.createWorld();
                    sender.sendMessage(MiniMessageHelper.deserialize("World \"%s\" has been created in %sms",
                            worldName,
                            System.currentTimeMillis() - time
                    ));
                }
                case "flat" -> {
                    long time = System.currentTimeMillis();
                    sender.sendMessage(MiniMessageHelper.deserialize("Generating a flat world named \"%s\"...",
                            worldName
                    ));
                    WorldHelper.createFlatWorld(worldName);
                    sender.sendMessage(MiniMessageHelper.deserialize("World \"%s\" has been created in %sms",
                            worldName,
                            System.currentTimeMillis() - time
                    ));
                }
                case "void" -> {
                    long time = System.currentTimeMillis();
                    sender.sendMessage(MiniMessageHelper.deserialize("Generating a void world named \"%s\"...",
                            worldName
                    ));
                    WorldHelper.createVoidWorld(worldName);
                    sender.sendMessage(MiniMessageHelper.deserialize("World \"%s\" has been created in %sms",
                            worldName,
                            System.currentTimeMillis() - time
                    ));
                }
            }

        }
    }


    public void executeWorldGoTo(CommandSender sender, CommandArguments args) {
        // Console and other non-player senders have no location to search from, so they are
        // rejected.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            return;
        }
        if (args.get(0) instanceof String world) {
            Player player = (Player) sender;
            // An empty world name is reported separately from a name that matches no loaded world.
            if (world.length() == 0) {
                player.sendMessage(Component.text("Please supply a world.").color(NamedTextColor.RED));
                return;
            }
            World bukkitWorld = player.getServer().getWorld(world);
            if (bukkitWorld == null) {
                player.sendMessage(Component.text("That world is invalid.").color(NamedTextColor.RED));
                return;
            }

            // The pattern prints at most two decimals and drops a trailing zero, so 3.0 prints as
            // "3" and 12.5 prints as "12.5".
            DecimalFormat df = new DecimalFormat("##.##");
            Location curLocation = player.getLocation();
            // Only x, y and z are copied, so the new location has yaw and pitch of zero rather
            // than the player's facing.
            Location tpLocation = new Location(bukkitWorld, curLocation.getX(), curLocation.getY(),
                    curLocation.getZ());

            // The scan goes from the top down and takes the first y where y and y-1 are empty and
            // y-2 is solid. For example, with solid ground at 64 and air at 65 and 66, it stops at
            // y=66, so the player's feet start one block above the air and they drop onto the
            // ground.
            for (int y = bukkitWorld.getMaxHeight(); y > bukkitWorld.getMinHeight(); y--) {
                tpLocation.setY(y);
                if (!tpLocation.getBlock().isEmpty() || !tpLocation.getBlock().getRelative(BlockFace.DOWN).isEmpty())
                    continue;

                if (!tpLocation.getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).isSolid())
                    continue;

                // In the Nether, the scan from the top would first find the bedrock roof, so a
                // bedrock support is rejected and the search keeps going down.
                if (bukkitWorld.getEnvironment().equals(World.Environment.NETHER))
                    if (tpLocation.getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getType().equals(
                            Material.BEDROCK))
                        continue;

                // Success!
                player.teleport(tpLocation);
                // The x and z shown come from the player's old location, which match the target
                // because only y was changed.
                player.sendMessage(Component.text(String.format("Teleported to %s at %s, %s, %s",
                        bukkitWorld.getName(),
                        df.format(curLocation.getX()),
                        df.format(tpLocation.getY()),
                        df.format(curLocation.getZ())
                )));
                return;
            }

            // When no spot is found, creative and spectator players are placed at half the world's
            // max height while flying; for example, a max height of 320 gives y=160.
            if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
                player.setFlying(true);
                tpLocation.setY(tpLocation.getWorld().getMaxHeight() / 2.0D);
                player.teleport(tpLocation);
                player.sendMessage(Component.text(String.format("Teleported to %s at %s, %s, %s",
                        bukkitWorld.getName(),
                        df.format(curLocation.getX()),
                        df.format(tpLocation.getY()),
                        df.format(curLocation.getZ())
                )));
                return;
            }

            // Players in other game modes are told the location is unsafe and are not moved.
            player.sendMessage(Component.text("The location you're at is not safe to teleport to.").color(NamedTextColor.RED));
        }
    }
}
