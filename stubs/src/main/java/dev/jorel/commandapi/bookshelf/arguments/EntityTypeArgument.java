// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.Deque;

import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;

public class EntityTypeArgument extends Argument<EntityType> {
    public EntityTypeArgument(String nodeName) {
        super(nodeName);
    }

    @Override
    public EntityType parse(CommandSender sender, Deque<String> input) {
        return byKey(Registry.ENTITY_TYPE, input.poll(), "Unknown entity: %s");
    }
}
