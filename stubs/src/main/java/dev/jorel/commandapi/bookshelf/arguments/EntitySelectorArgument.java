// Stand-in of CommandAPI for running Bookshelf outside a game server.
package dev.jorel.commandapi.bookshelf.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Registry;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/** Selectors @a @p @s @e with an optional [type=...], or a player's name. */
public class EntitySelectorArgument {

    public static class OneEntity extends Argument<Entity> {
        public OneEntity(String nodeName) {
            super(nodeName);
        }

        @Override
        public Entity parse(CommandSender sender, Deque<String> input) {
            String token = input.poll();
            // Any @a or @e is refused by its prefix, even one the game would take as single, such
            // as @e[limit=1].
            if (token.startsWith("@a") || token.startsWith("@e")) {
                throw new IllegalArgumentException("Only one entity is allowed, but the provided selector allows more than one");
            }
            return select(sender, token).stream().findFirst().orElseThrow(() -> new IllegalArgumentException("No entity was found"));
        }
    }

    public static class OnePlayer extends Argument<Player> {
        public OnePlayer(String nodeName) {
            super(nodeName);
        }

        @Override
        public Player parse(CommandSender sender, Deque<String> input) {
            return onePlayer(sender, input.poll());
        }
    }

    public static class ManyEntities extends Argument<Collection> {
        public ManyEntities(String nodeName) {
            super(nodeName);
        }

        @Override
        public Collection parse(CommandSender sender, Deque<String> input) {
            return select(sender, input.poll());
        }
    }

    public static class ManyPlayers extends Argument<Collection> {
        public ManyPlayers(String nodeName) {
            super(nodeName);
        }

        @Override
        public Collection parse(CommandSender sender, Deque<String> input) {
            // @e is silently cut down to its players here, while the game refuses it for players
            // unless it has type=player.
            return players(select(sender, input.poll()));
        }
    }

    static Player onePlayer(CommandSender sender, String token) {
        if (token.startsWith("@a") || token.startsWith("@e")) {
            throw new IllegalArgumentException("Only one player is allowed, but the provided selector allows more than one");
        }
        return players(select(sender, token)).stream().findFirst().orElseThrow(() -> new IllegalArgumentException("No player was found"));
    }

    private static List<Player> players(List<Entity> entities) {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    private static List<Entity> select(CommandSender sender, String token) {
        // A UUID, which the game accepts for an entity, is only tried as a player name here.
        if (!token.startsWith("@")) {
            Player player = Bukkit.getPlayerExact(token);
            return player == null ? List.of() : List.of(player);
        }
        String selector = token.substring(0, Math.min(2, token.length()));
        List<Entity> entities = new ArrayList<>();
        switch (selector) {
            case "@a", "@p" -> entities.addAll(Bukkit.getOnlinePlayers());
            case "@e" -> Bukkit.getWorlds().forEach(world -> entities.addAll(world.getEntities()));
            case "@s" -> {
                if (sender instanceof Entity entity) entities.add(entity);
            }
            // @r, which the game accepts, lands here as an unknown selector.
            default -> throw new IllegalArgumentException("Unknown selector type '" + token + "'");
        }
        if (token.length() > 2) {
            if (token.charAt(2) != '[' || !token.endsWith("]")) throw new IllegalArgumentException("Expected whitespace to end one argument, but found trailing data");
            for (String option : token.substring(3, token.length() - 1).split(",")) {
                String[] pair = option.split("=", 2);
                // Only a plain type is read; limit, distance, negated types like type=!pig and the
                // game's other options are refused.
                if (!pair[0].equals("type") || pair.length < 2) throw new IllegalArgumentException("Unknown option '" + pair[0] + "'");
                EntityType type = Argument.byKey(Registry.ENTITY_TYPE, pair[1], "Invalid or unknown entity type '%s'");
                entities.removeIf(entity -> entity.getType() != type);
            }
        }
        if (selector.equals("@p")) {
            Location origin = Argument.origin(sender);
            return entities.stream().filter(entity -> entity.getWorld().equals(origin.getWorld()))
                    .min(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(origin)))
                    .map(List::of).orElse(List.of());
        }
        return entities;
    }
}
