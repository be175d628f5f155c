package dev.jorel.commandapi.bookshelf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.LocationArgument;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.server.StandInServer;

class CommandAPICommandTest {
    @Test
    void parsesArgumentsAndAnswersBadLines(@TempDir Path folder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(bytes, true));
        server.start();
        new CommandAPICommand("pay")
                .withArguments(new EntitySelectorArgument.ManyPlayers("targets"), new IntegerArgument("amount", 1))
                .withOptionalArguments(new LocationArgument("where"), new GreedyStringArgument("note"))
                .executes((sender, args) -> {
                    List<Player> targets = (List<Player>) args.get("targets");
                    Location where = (Location) args.get(2);
                    sender.sendMessage(Component.text(targets.size() + " " + args.get("amount") + " " + where.getY() + " " + args.get("note")));
                })
                .register();
        server.handle("join Alice");
        server.handle("join Bob");
        double y = server.player("Alice").getLocation().getY();
        server.handle("Alice /minecraft:pay @a 5 1 ~2 3 for lunch");
        server.handle("Alice /pay Bob 0");
        server.handle("Alice /pay Bob 5 1 2");
        server.stop();
        List<String> lines = bytes.toString().lines().toList();
        assertTrue(lines.contains("[Alice] 2 5 " + (y + 2) + " for lunch"), lines::toString);
        assertTrue(lines.contains("[Alice] Integer must not be less than 1, found 0"), lines::toString);
        assertTrue(lines.contains("[Alice] Incomplete (expected 3 coordinates)"), lines::toString);
    }
}
