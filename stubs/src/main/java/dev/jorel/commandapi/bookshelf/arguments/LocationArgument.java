// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** x y z, each a number or ~ / ~n relative to the sender; whole x and z numbers are block centres. */
public class LocationArgument extends Argument<Location> {
    public LocationArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public Location parse(CommandSender sender, Deque<String> input) {
        Location origin = origin(sender);
        double[] xyz = {origin.getX(), origin.getY(), origin.getZ()};
        for (int i = 0; i < 3; i++) {
            String text = input.poll();
            if (text == null) throw new IllegalArgumentException("Incomplete (expected 3 coordinates)");
            boolean relative = text.startsWith("~");
            String number = relative ? text.substring(1) : text;
            double value = number.isEmpty() ? 0 : parseDouble(number);
            xyz[i] = relative ? xyz[i] + value : value + (i != 1 && !number.contains(".") ? 0.5 : 0);
        }
        return new Location(origin.getWorld(), xyz[0], xyz[1], xyz[2]);
    }
}
