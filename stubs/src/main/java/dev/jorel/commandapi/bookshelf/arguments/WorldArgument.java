// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class WorldArgument extends Argument<World> {
    public WorldArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public World parse(CommandSender sender, Deque<String> input) {
        String name = input.poll();
        // Here minecraft:overworld seeks a world named overworld; the game means the main world.
        World world = Bukkit.getWorld(name.substring(name.indexOf(':') + 1));
        if (world == null) throw new IllegalArgumentException("Unknown dimension '" + name + "'");
        return world;
    }
}
