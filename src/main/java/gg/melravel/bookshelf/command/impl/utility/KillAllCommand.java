/*
 * Registers a command, with one alias, that clears one category of entities from a single world
 * and tells the sender how many were affected. The world comes from the optional world argument,
 * else the sending player's world, else the first world the server lists. Each category walks the
 * world's entity list once and adds each hit to a shared counter. The f flag lets custom-named
 * living entities be hit, and the r flag removes them outright instead of setting their health to
 * zero. An unknown type gets an error and no count.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;

public class KillAllCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public KillAllCommand(BookshelfPlugin plugin) {
        super(plugin, "killall", "utility");
        withAliases("clearlag");
        withPermission("lodestone.bookshelf.commands.utility.killall");
        withArguments(new StringArgument("type")
                .replaceSuggestions(ArgumentSuggestions.strings("hostiles", "creatures", "animals", "items", "projectiles", "mobs", "non-living", "mobs", "all")));
        withOptionalArguments(new WorldArgument("world"));
        withOptionalArguments(new FlagArgument("flags", Set.of(
                'f', 'r'
        )));
        executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        World world;
        // Arguments are read by position: index 1 is the optional world, and anything other than a
        // World there falls through to the sender checks.
        if (args.get(1) instanceof World w) {
            world = w;
        } else if (sender instanceof Player player) {
            world = player.getWorld();
        } else {
            // Console and other non-player senders without a world argument act on the first entry
            // of the server's world list.
            world = plugin.getServer().getWorlds().get(0);
        }
        if (args.get(0) instanceof String type) {
            List<Entity> entities = world.getEntities();
            // Lowercasing lets input such as Hostiles or ALL match the case labels below.
            type = type.toLowerCase();
            // The lambdas below cannot reassign a local int, so the count lives in an
            // AtomicInteger.
            AtomicInteger i = new AtomicInteger();
            // The f flag is read once here, while the r flag is looked up again inside each lambda
            // for every matching entity.
            boolean force = FlagArgument.hasFlags(args.getByClass("flags", String.class), "f");
            switch (type) {
                case "hostiles" -> entities.forEach(entity -> {
                    if (entity instanceof Monster monster) {
                        // Without -f, a monster with a custom name is left alone and not counted,
                        // so five monsters with one named give a count of 4.
                        if (!force && monster.customName() != null) return;
                        if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                            if (entity instanceof Player) return;
                            entity.remove();
                        } else {
                            // Setting health to zero makes the entity die as if killed, unlike
                            // remove(), which takes it out of the world directly.
                            monster.setHealth(0d);
                        }
                        i.getAndIncrement();
                    }
                });
                case "creatures" -> entities.forEach(entity -> {
                    if (entity instanceof Creature creature) {
                        if (!force && creature.customName() != null) return;
                        if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                            if (entity instanceof Player) return;
                            entity.remove();
                        } else {
                            creature.setHealth(0d);
                        }
                        i.getAndIncrement();
                    }
                });
                case "animals" -> entities.forEach(entity -> {
                    if (entity instanceof Animals animal) {
                        if (!force && animal.customName() != null) return;
                        if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                            if (entity instanceof Player) return;
                            entity.remove();
                        } else {
                            animal.setHealth(0d);
                        }
                        i.getAndIncrement();
                    }
                });
                // Creature extends Mob, so this branch matches everything the creatures branch
                // does plus any Mob that is not a Creature.
                case "mobs" -> entities.forEach(entity -> {
                    if (entity instanceof Mob mob) {
                        if (!force && entity.customName() != null) return;
                        if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                            if (entity instanceof Player) return;
                            entity.remove();
                        } else {
                            mob.setHealth(0d);
                        }
                        i.getAndIncrement();
                    }
                });
                // Dropped items are removed whatever their name, and neither -f nor -r changes
                // this branch.
                case "items" -> entities.forEach(entity -> {
                    if (entity instanceof Item) {
                        entity.remove();
                        i.getAndIncrement();
                    }
                });
                case "projectiles" -> entities.forEach(entity -> {
                    if (entity instanceof Projectile) {
                        entity.remove();
                        i.getAndIncrement();
                    }
                });
                // Anything that is not a LivingEntity is removed, which takes in items and
                // projectiles too, with no name check.
                case "non-living" -> entities.forEach(entity -> {
                    if (!(entity instanceof LivingEntity)) {
                        entity.remove();
                        i.getAndIncrement();
                    }
                });
                // Every entity in the world passes the same name and flag checks here. Non-living
                // ones are removed even without -r, since they have no health to set. Players are
                // skipped and not counted.
                case "all" -> entities.forEach(entity -> {
                    if (entity instanceof Player) return;
                    if (!force && entity.customName() != null) return;
                    if (FlagArgument.hasFlags(args.getByClass("flags", String.class), "r")) {
                        entity.remove();
                    } else {
                        if (entity instanceof LivingEntity livingEntity) {
                            livingEntity.setHealth(0d);
                        } else {
                            entity.remove();
                        }
                    }
                    i.getAndIncrement();
                });
                // An unrecognised type returns before the summary, so only the error message is
                // sent.
                default -> {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid Option!"));
                    return;
                }
            }
            // The count and the title-cased type form the reply, so three affected animals give
            // the number 3 followed by text built from animals.
            sender.sendMessage(MiniMessageHelper.deserialize("Removed %s %s", i.get(), StringHelper.titleCase(type, true)));
        }
    }

}
