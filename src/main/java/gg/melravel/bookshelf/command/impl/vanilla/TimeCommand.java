/*
 * Registers a "time" command with three subcommands: freeze, get and scroll. "freeze" toggles the
 * daylight-cycle game rule on the server's first world. "get" reports a world's time of day.
 * "scroll" moves time forward to day, night or midnight at a chosen rate, using a repeating task
 * that runs once per server tick. "get" and "scroll" fall back to the sender's world for players
 * and to the first world for the console. The task owns its own progress counter and cancels
 * itself when it reaches the target.
 */
package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TimeCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    /**
     * Creates a new Time command.
     * @param plugin The plugin instance
     */
    public TimeCommand(BookshelfPlugin plugin) {
        super(plugin, "time", "vanilla", false);

        withPermission("lodestone.bookshelf.commands.vanilla.time");

        withSubcommand(new CommandAPICommand("freeze")
                .executes((sender, args) -> {
                    // freeze always acts on the first loaded world, whatever world the sender is
                    // in.
                    World mainWorld = plugin.getServer().getWorlds().get(0);
                    // Boolean.TRUE.equals treats a null rule value as not cycling, so in that case
                    // the toggle enables the cycle.
                    boolean isDaylightCycling = Boolean.TRUE.equals(mainWorld.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));

                    if (isDaylightCycling) {
                        mainWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
                        sender.sendMessage(MiniMessageHelper.deserialize("Disabled daylight cycling"));
                    } else {
                        mainWorld.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
                        sender.sendMessage(MiniMessageHelper.deserialize("Enabled daylight cycling"));
                    }
                })
        );

        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new WorldArgument("world"))
                .executes((sender, args) -> {

                    // World choice order: an explicit world argument, then the player's own world,
                    // then the first loaded world for non-player senders.
                    World world = args.get(0) instanceof World w ? w
                            : sender instanceof Player player ? player.getWorld()
                            : plugin.getServer().getWorlds().get(0);
                    sender.sendMessage(MiniMessageHelper.deserialize("The time for " + world.getName() + " is " + world.getTime()));
                })
        );

        withSubcommand(new CommandAPICommand("scroll")
                .withArguments(new StringArgument("target").replaceSuggestions(ArgumentSuggestions.strings("day", "night", "midnight")))
                .withOptionalArguments(new IntegerArgument("speed", 1, 200))
                .executes((sender, args) -> {
                    // Any string is accepted. Values other than night or midnight fall to the day
                    // offset in the switch below.
                    String target = args.get(0) instanceof String t ? t : "day";

                    // Speed is the number of ticks of world time added per server tick. The
                    // default is 200 and the value is kept within 1 to 200.
                    int speed = args.get(1) instanceof Integer s ? s : 200;
                    if (speed < 1) speed = 1;
                    if (speed > 200) speed = 200;

                    World world = sender instanceof Player player ? player.getWorld() : plugin.getServer().getWorlds().get(0);
                    long currentTime = world.getTime();

                    // Calculate target time within the current day cycle
                    long dayStart = (currentTime / 24000) * 24000; // Start of current day
                    long targetOffset = switch (target.toLowerCase()) {
                        case "night" -> 13000;
                        case "midnight" -> 18000;
                        default -> 1000; // day
                    };

                    // Example: at time 15000 with target day, dayStart is 0 and targetTime is
                    // 1000. Since 15000 >= 1000, a full cycle is added to give 25000. At speed 200
                    // that takes 50 runs.
                    long targetTime = dayStart + targetOffset;
                    // Ensure we're moving forward in time
                    if (currentTime >= targetTime) {
                        targetTime += 24000; // Add a full day cycle if we're past the target
                    }
                    final long finalTargetTime = targetTime;
                    final int scrollSpeed = speed;
                    // A one-element array lets the anonymous runnable update the captured
                    // progress, which a plain local variable would not allow.
                    final long[] time = { currentTime };

                    // Each call starts an independent task. Nothing stops an earlier scroll on the
                    // same world, so two scrolls running together would both write the time.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // The final run sets the exact target before cancelling, so the world
                            // ends precisely on it.
                            if (time[0] >= finalTargetTime) {
                                world.setTime(finalTargetTime);
                                cancel();
                                return;
                            }

                            // Math.min stops the last step from overshooting the target when the
                            // remaining distance is smaller than the speed.
                            time[0] = Math.min(time[0] + scrollSpeed, finalTargetTime);
                            world.setTime(time[0]);
                        }
                    }.runTaskTimer(plugin, 0L, 1L);

                    // This reply is sent straight away, before scrolling finishes.
                    sender.sendMessage(MiniMessageHelper.deserialize("Scrolling time to " + target + " with a speed of " + scrollSpeed));
                })
        );

        this.plugin = plugin;

    }


}
