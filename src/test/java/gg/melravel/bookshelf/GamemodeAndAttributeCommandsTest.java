/*
 * Drives the gamemode and attribute commands by feeding command lines to a test server, checking
 * the printed output, whose lines are prefixed with the sender's name, and reading game mode,
 * health or attribute base values straight from the players. Three tests open a TestServer in
 * try-with-resources so it closes even when an assertion fails. The fourth builds a server that
 * reports 1.20.6 to check which commands register before 1.21. Besides success messages, the tests
 * pin bound errors, missing targets, console refusals and per-command permission nodes.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class GamemodeAndAttributeCommandsTest {
    /**
     * JUnit gives each test a new empty folder, so servers never share files.
     */
    @TempDir
    File folder;

    /**
     * Each expected text must be followed by a newline, so it has to end a printed line; on
     * failure the whole output is shown.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line + "\n"), line + " in:\n" + out);
    }

    /**
     * Base value only, ignoring modifiers; resets are checked against it.
     */
    private static double base(Player player, Attribute attribute) {
        return player.getAttribute(attribute).getBaseValue();
    }

    @Test
    void gamemodeCommandsWithTargetsSilentFlagAndErrors() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // The first player joins as an operator and can run every command; the second has no
            // permissions until one is granted below.
            server.run("join Alice op", "join Bob");
            Player alice = server.server.player("Alice"), bob = server.server.player("Bob");

            has(server.run("Alice /gmc"), "[Alice] Set own game mode to Creative Mode");
            assertEquals(GameMode.CREATIVE, alice.getGameMode());
            has(server.run("Alice /gma Bob"), "[Alice] Set Bob's game mode to Adventure Mode", "[Bob] Your game mode has been updated to Adventure Mode");
            assertEquals(GameMode.ADVENTURE, bob.getGameMode());
            has(server.run("Alice /gmsp @a"), "[Alice] Set own game mode to Spectator Mode", "[Alice] Set Bob's game mode to Spectator Mode");
            assertEquals(GameMode.SPECTATOR, alice.getGameMode());
            has(server.run("Alice /gms"), "[Alice] Set own game mode to Survival Mode");
            has(server.run("Alice /gamemode CREATIVE Bob"), "[Alice] Set Bob's game mode to Creative Mode");
            // Numbers are modes too, and -s keeps the target (and a selected self) quiet.
            String out = server.run("Alice /gm 2 @a -s");
            // The exact match shows that the sender's line about the other player is the only
            // output left; mode 2 maps to adventure.
            assertEquals("[Alice] Set Bob's game mode to Adventure Mode\n", out);
            assertEquals(GameMode.ADVENTURE, alice.getGameMode());
            assertEquals(GameMode.ADVENTURE, bob.getGameMode());

            // An unknown mode name is rejected before anything changes, so Bob stays in adventure.
            has(server.run("Alice /gamemode foo Bob"), "[Alice] Please supply a valid gamemode!");
            assertEquals(GameMode.ADVENTURE, bob.getGameMode());
            has(server.run("Alice /gmc Nobody"), "[Alice] There are no matching selectors");
            // Without a target the console has no player to change, while with a target the short
            // form works; the long /gamemode form has no console variant at all.
            has(server.run("console /gmc"), "[CONSOLE] A player is required to run this command here");
            // -s silences only the target's notice, and the console still gets its own
            // confirmation.
            has(server.run("console /gms Bob -s"), "[CONSOLE] Set Bob's game mode to Survival Mode");
            assertEquals(GameMode.SURVIVAL, bob.getGameMode());
            has(server.run("console /gamemode creative Bob"), "[CONSOLE] This command has no implementations for console");

            // Each command has its own permission node.
            has(server.run("Bob /gmc"), "[Bob] Unknown or incomplete command, see below for error");
            server.run("perm Bob lodestone.bookshelf.commands.gamemode.gmc");
            // With only the gmc node, /gm creative still fails even though it sets the same mode.
            has(server.run("Bob /gmc", "Bob /gm creative"), "[Bob] Set own game mode to Creative Mode", "[Bob] Unknown or incomplete command, see below for error");
        }
    }

    @Test
    void healthAndKnockbackCommandsWithBoundsAndErrors() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice op", "join Bob");
            Player alice = server.server.player("Alice"), bob = server.server.player("Bob");

            has(server.run("Alice /health set Bob 10", "Alice /health get Bob"), "[Alice] Set Bob's health to 10.0", "[Alice] Bob's health is 10.0");
            // The value is checked against each target's own maximum, and the bounds by the argument.
            has(server.run("Alice /health set Bob 30", "Alice /health set Bob 0", "Alice /health set Nobody 5"),
                    "[Alice] Health must be between 1.0 and 20.0", "[Alice] Double must not be less than 1.0, found 0.0", "[Alice] No targets found");
            // All three refusals leave health at the 10 set above.
            assertEquals(10, bob.getHealth());
            has(server.run("Alice /health reset Bob"), "[Alice] Reset Bob's max health to 20.0");
            // /health reset heals Bob back to the full 20.
            assertEquals(20, bob.getHealth());

            has(server.run("Alice /maxhealth set Bob 40", "Alice /maxhealth get Bob"), "[Alice] Set Bob's max health to 40", "[Alice] Bob's max health is 40.0");
            // Raising the maximum to 40 leaves current health at 20; only with -h, below, is
            // health raised to the new maximum of 30.
            assertEquals(20, bob.getHealth());
            server.run("Alice /maxhealth set Bob 30 -h");
            assertEquals(30, bob.getHealth());
            // 2049 fails the integer argument's upper bound of 2048 before any target is touched.
            has(server.run("Alice /maxhealth set Bob 2049"), "[Alice] Integer must not be more than 2048, found 2049");
            has(server.run("Alice /maxhealth reset Bob"), "[Alice] Reset Bob's max health to 20");
            assertEquals(20, base(bob, Attribute.GENERIC_MAX_HEALTH));
            // Resetting the maximum from 30 back to 20 also brings health down to 20.
            assertEquals(20, bob.getHealth());
            // A self reset is silent; the console must name targets; get is for players only.
            server.run("Alice /maxhealth set Alice 5");
            // Lowering the maximum to 5 pulls health of 20 down to 5.
            assertEquals(5, alice.getHealth());
            // The empty string proves a self reset prints nothing at all, while health is restored
            // to 20.
            assertEquals("", server.run("Alice /maxhealth reset"));
            assertEquals(20, alice.getHealth());
            has(server.run("console /health reset", "console /health get"), "[CONSOLE] No targets found", "[CONSOLE] This command has no implementations for console");

            has(server.run("Alice /knockbackresistance set Bob 0.5", "Alice /knockbackresistance get Bob", "Alice /knockbackresistance set Bob -1"),
                    "[Alice] Set Bob's knockback resistance to 0.5", "[Alice] Bob's knockback resistance is 0.5", "[Alice] Double must not be less than 0.0, found -1.0");
            // @a resets both players, but only the line for the other player is checked.
            has(server.run("Alice /knockbackresistance reset @a"), "[Alice] Reset Bob's knockback resistance to 0.0");
            assertEquals(0, base(bob, Attribute.GENERIC_KNOCKBACK_RESISTANCE));
            has(server.run("Bob /health get", "Bob /maxhealth get"), "[Bob] Unknown or incomplete command, see below for error");
        }
    }

    @Test
    void attributeCommandsOf121AndResetAttributes() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice op", "join Bob");
            Player alice = server.server.player("Alice"), bob = server.server.player("Bob");

            // A scale above 16 is refused by the argument bound.
            has(server.run("Alice /scale set Bob 2", "Alice /scale get Bob", "Alice /scale set Bob 17"),
                    "[Alice] Set Bob's new scale to 2.0", "[Alice] Bob's scale is 2.0", "[Alice] Double must not be more than 16.0, found 17.0");
            // Alice included herself through @a, so her own get reports 0.5 in the second person.
            has(server.run("Alice /gravity set @a 0.5", "Alice /gravity get"), "[Alice] Set Bob's new gravity to 0.5", "[Alice] Your gravity is 0.5");
            has(server.run("Alice /blockreach set Bob 6", "Alice /blockreach get Bob"), "[Alice] Set Bob's new block reach to 6.0", "[Alice] Bob's block reach is 6.0");
            has(server.run("Alice /entityreach set Bob 5", "Alice /entityreach get Bob"), "[Alice] Set Bob's new entity reach to 5.0", "[Alice] Bob's entity reach is 5.0");
            has(server.run("Alice /reach set Alice 7", "Alice /reach get"), "[Alice] Set Alice's new reach to 7.0", "[Alice] Your block reach is 7.0", "[Alice] Your entity reach is 7.0");
            has(server.run("Alice /reach reset", "Alice /reach get"), "[Alice] Reset your reach back to normal", "[Alice] Your block reach is 4.5", "[Alice] Your entity reach is 3.0");
            // Reset gives the game's defaults: 4.5 block and 3.0 entity reach.
            has(server.run("Alice /blockreach reset Bob", "Alice /reach reset Bob", "Alice /blockreach get Bob"), "[Alice] Reset Bob's block reach to 4.5", "[Alice] Bob's block reach is 4.5");
            // Without a target each reset applies to the sender, and those lines read "your".
            has(server.run("Alice /gravity reset", "Alice /scale reset Bob", "Alice /blockreach reset", "Alice /entityreach reset"),
                    "[Alice] Reset your gravity to 0.08", "[Alice] Reset Bob's scale to 1", "[Alice] Reset your block reach to 4.5", "[Alice] Reset your entity reach to 3.0");
            assertEquals(0.08, base(alice, Attribute.GENERIC_GRAVITY));
            has(server.run("console /reach reset", "console /scale set Nobody 2", "Alice /reach set Bob -2"),
                    "[CONSOLE] No targets found", "[Alice] Double must not be less than 0.0, found -2.0");

            // Bob is moved off every default first, so /resetattributes has something to undo in
            // each attribute checked below.
            server.run("Alice /maxhealth set Bob 40", "Alice /scale set Bob 3", "Alice /gravity set Bob 1", "Alice /reach set Bob 9", "Alice /knockbackresistance set Bob 1");
            has(server.run("Alice /resetattributes Bob", "console /resetattributes"), "[Alice] Reset Bob's attributes", "[CONSOLE] No targets found");
            assertEquals(20, base(bob, Attribute.GENERIC_MAX_HEALTH));
            assertEquals(1, base(bob, Attribute.GENERIC_SCALE));
            assertEquals(0.08, base(bob, Attribute.GENERIC_GRAVITY));
            assertEquals(4.5, base(bob, Attribute.PLAYER_BLOCK_INTERACTION_RANGE));
            assertEquals(3, base(bob, Attribute.PLAYER_ENTITY_INTERACTION_RANGE));
            assertEquals(0, base(bob, Attribute.GENERIC_KNOCKBACK_RESISTANCE));
            has(server.run("Bob /scale get", "Bob /resetattributes"), "[Bob] Unknown or incomplete command, see below for error");
        }
    }

    @Test
    void before121OnlyTheOlderAttributeCommandsAreRegistered() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The server is built directly so getMinecraftVersion can report 1.20.6; the 1.21-only
        // scale and reach commands must then be absent.
        StandInServer server = new StandInServer(folder, new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            @Override
            public String getMinecraftVersion() {
                return "1.20.6";
            }
        };
        server.start();
        try {
            // Lines are handled in order, and output reaches the byte stream through an
            // auto-flushing UTF-8 PrintStream.
            for (String line : new String[] {"join Alice op", "Alice /maxhealth set Alice 30", "Alice /knockbackresistance get", "Alice /resetattributes", "Alice /scale get", "Alice /reach get"}) {
                server.handle(line);
            }
            String out = bytes.toString(StandardCharsets.UTF_8);
            has(out, "[Alice] Set Alice's max health to 30", "[Alice] Your knockback resistance is 0.0", "[Alice] Reset your attributes");
            // /resetattributes undid the maximum of 30 on a pre-1.21 server as well.
            assertEquals(20, base(server.player("Alice"), Attribute.GENERIC_MAX_HEALTH));
            assertFalse(out.contains("scale is") || out.contains("reach is"), out);
            // Splitting on the phrase gives one more piece than there are matches, so 3 pieces
            // means exactly the two 1.21 commands were unknown.
            assertEquals(2, out.split("Unknown or incomplete command").length - 1, out);
        } finally {
            // Stopping in finally shuts the server down even when an assertion fails.
            server.stop();
        }
    }
}
