/*
 * Drives a TestServer through scripted joins, commands and ticks, then checks the printed
 * transcript and live player state for the broadcast, global chat mute, kick-all, social spy,
 * teleport and vanish commands. Each test opens its own server over the temporary folder inside
 * try-with-resources, so the server is closed even when an assertion fails. The extra constructor
 * arguments come in groups of a file, a text in it and the text that replaces it; these switch
 * options on or change prefixes before the plugin starts. The helper has requires each expected
 * text to end a printed line.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The moderation commands and vanish. */
class ModerationVanishTest {
    /**
     * JUnit gives each test a new folder, so files written by one test, such as the give or summon
     * switches or stored offline locations, never reach another test.
     */
    @TempDir
    File folder;

    /**
     * Appending the newline means the expected text must close a line of output, so "[Alice]
     * Kicked 2 players" passes only if nothing else follows it on that line.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line + "\n"), line + " in:\n" + out);
    }

    @Test
    void announceGlobalChatMuteAndKickAll() throws Exception {
        // The announcement prefix is replaced before start, so the broadcasts below show "[News]
        // hi all", with the markup of both the prefix and the message text removed.
        try (TestServer s = new TestServer(folder, "config.yml", "<gold><bold>[Announcement]</bold> ", "<red>[News]<bold> ")) {
            // Bob's chat bypass lets him speak while chat is muted, and Dave is given only the
            // kickall permission so that the last step can show that this permission alone is
            // enough to run the command.
            s.run("join Alice op", "join Bob", "join Carl", "join Dave", "perm Bob lodestone.bookshelf.chat_bypass",
                    "perm Dave lodestone.bookshelf.commands.moderation.kickall");
            String out = s.run("Alice /broadcast hi <italic>all");
            has(out, "[Bob] [News] hi all", "[CONSOLE] [News] hi all");
            // Carl has neither operator status nor a permission, so /announce is reported as an
            // unknown command rather than refused.
            has(s.run("Carl /announce x"), "[Carl] Unknown or incomplete command, see below for error");

            // Console can mute chat, and both the bypass permission and operator status speak
            // through the mute, while Carl's own line is dropped.
            out = s.run("console /mutechat", "Carl say hush", "Bob say bypass", "Alice say op");
            has(out, "[CONSOLE] Global chat has been muted.", "[Carl] Global chat is currently muted!", "[Carl] Bob: bypass", "[Carl] Alice: op");
            assertFalse(out.contains("Carl: hush"), out);
            // Console can mute but cannot use /unmutechat.
            has(s.run("console /unmutechat"), "[CONSOLE] This command has no implementations for console");
            // The alias /unmuteglobalchat un-mutes, a second un-mute only reports the current
            // state, and /muteglobalchat mutes again.
            out = s.run("Alice /unmuteglobalchat", "Carl say back", "Alice /unmutechat", "Alice /muteglobalchat");
            has(out, "[Alice] Global chat has been un-muted.", "[Bob] Carl: back", "[Alice] Global chat is already un-muted!", "[Alice] Global chat has been muted.");
            // Muting while already muted switches chat back to un-muted, so the mute command
            // toggles while the un-mute command only ever un-mutes.
            has(s.run("Alice /muteglobalchat", "Carl say again"), "[Alice] Global chat has been un-muted.", "[Bob] Carl: again");

            // The markup is removed from the kick reason; only Bob and Carl are kicked, which
            // leaves two of the four players online.
            out = s.run("Alice /kickall Bye <bold>now");
            has(out, "[Bob] kicked: Bye now", "[Carl] kicked: Bye now", "[Alice] Kicked 2 players");
            assertEquals(2, s.server.getOnlinePlayers().size());
            // Without a reason the default text is used, and after Bob rejoins he is the only one
            // kicked, which gives a count of 1.
            has(s.run("join Bob", "Dave /kickall"), "[Bob] kicked: Kicked by an operator", "[Dave] Kicked 1 players");
        }
    }

    @Test
    void socialSpyToggles() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.run("join Alice op", "join Bob", "join Carl");
            // /ss and /socialspy are the same toggle, so Alice's second call switches spying off
            // before the second message is sent, and "two" never reaches her.
            String out = s.run("Alice /ss", "Bob /msg Carl one", "Alice /socialspy", "Bob /msg Carl two");
            has(out, "[Alice] You will now view incoming private messages from players", "[Alice] [SS: Bob whispers to Carl: one]",
                    "[Alice] You will no longer view incoming private messages from players");
            assertFalse(out.contains("two]"), out);
            // The option is matched without regard to case, "true" counts as on, an unknown word
            // is rejected, console is refused, and Carl's /r goes to Bob, the last player who
            // messaged him, and is shown to the spy as a reply.
            out = s.run("Alice /ss OFF", "Alice /ss true", "Alice /ss on", "Alice /ss maybe", "console /ss", "Carl /r back");
            has(out, "[Alice] Your social spy is already off", "[Alice] You will now view incoming private messages from players",
                    "[Alice] Your social spy is already on", "[Alice] Invalid Option! Use \"on\" or \"off\"",
                    "[CONSOLE] Only players can use this command", "[Alice] [SS: Carl replies to Bob: back]");
        }
    }

    @Test
    void teleportCommands() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // Bob and Carl become operators and Bob moves to the new flat world w2, so the
            // teleports below must cross worlds.
            s.run("join Alice op", "join Bob", "join Carl", "Alice /world create w2 flat", "op Bob", "op Carl", "Bob /world w2");
            Player alice = s.server.player("Alice"), bob = s.server.player("Bob"), carl = s.server.player("Carl");
            has(s.run("Alice /tpto Bob"), "[Alice] Teleported to Bob.");
            assertEquals("w2", alice.getWorld().getName());
            // The count of 3 includes Carl himself, and Alice and Bob are brought back from w2 to
            // world.
            has(s.run("Carl /tpall"), "[Carl] Teleported 3 players to Carl.");
            assertEquals("world", alice.getWorld().getName());
            assertEquals("world", bob.getWorld().getName());
            s.run("Bob /world w2", "Carl /world w2");
            // Only the named player moves, so Carl stays in w2.
            has(s.run("Alice /tphere Bob"), "[Alice] Teleported Bob to Alice.");
            assertEquals("world", bob.getWorld().getName());
            assertEquals("w2", carl.getWorld().getName());
            // With a selector the reply counts entities, and the 3 include Alice herself.
            has(s.run("Alice /tphere @a"), "[Alice] Teleported 3 entities to Alice.");
            assertEquals("world", carl.getWorld().getName());
            has(s.run("Alice /tphere @e[type=zombie]"), "[Alice] There are no available targets to teleport.");
            has(s.run("console /tpall", "console /tphere Bob", "console /tpto Bob", "console /tpoffline Bob"),
                    "[CONSOLE] Only players can use this command");

            // Bob leaves while in w2, and that position becomes his offline location, which
            // /tpoffline then uses to move Alice into w2.
            s.run("Bob /world w2", "quit Bob");
            has(s.run("Alice /tpoffline Bob"), "[Alice] Teleported to Bob's offline location!");
            assertEquals("w2", alice.getWorld().getName());
            has(s.run("Alice /tpoffline Nobody"), "[Alice] Nobody doesn't have an offline location!");
        }
        // The second server reuses the folder, so the stored location saved above is still there;
        // the replacement corrupts it so that it can no longer be parsed.
        try (TestServer s = new TestServer(folder, "data/local_players.yml", "offline_location: w2;", "offline_location: w2;x")) {
            has(s.run("join Alice op", "Alice /teleportoffline Bob"), "[Alice] Couldn't parse Bob's offline location! Possible corrupted location?");
        }
    }

    @Test
    void vanishAndUnvanish() throws Exception {
        // The summon and give commands are switched on in the config, because the steps below need
        // both.
        try (TestServer s = new TestServer(folder, "config.yml", "summon: false", "summon: true", "config.yml", "give: false", "give: true")) {
            // Both clicks are on the ground at y -61 while holding chests, which places chests at
            // x 2 and x 12; the vanished opening of the chest at x 2 is checked below.
            s.run("join Alice op", "join Bob", "join Carl", "Alice /give chest 2", "Alice click 2 -61 0", "Alice click 12 -61 0");
            Player alice = s.server.player("Alice"), bob = s.server.player("Bob");
            // The tick lets the repeating action bar notice be sent.
            String out = s.run("Alice /v", "tick");
            has(out, "[Alice] You are now vanished", "[Alice] action bar: You are currently vanished");
            assertFalse(bob.canSee(alice));
            assertTrue(alice.canSee(bob) && alice.isGlowing());
            // A vanished player is treated as absent by /msg.
            has(s.run("Bob /msg Alice hi"), "[Bob] No player was found");

            // Others, near or 8 to 16 blocks away, get no packet of the opening, nor of a close after a second.
            out = s.run("Alice click 2 -60 0", "Alice click 12 -60 0", "tick 25", "Alice close");
            has(out, "[Alice] opened inventory: Chest (0 items)", "[Alice] packet: sound block.chest.open at 2 -60 0");
            // Alice hears her own chest sound but gets no block action packet; Bob and Carl get no
            // packets at all, either when it opens or when it closes.
            assertFalse(out.contains("[Bob] packet") || out.contains("[Carl] packet") || out.contains("[Alice] packet: block"), out);
            // Vanish survives a rejoin: nobody sees Alice's own leave or join lines, but she still
            // sees other players come and go.
            out = s.run("quit Alice", "join Alice", "join Dave", "quit Carl");
            assertFalse(out.contains("Alice left") || out.contains("Alice joined"), out);
            has(out, "[Alice] Dave joined the game", "[Alice] Carl left the game");
            alice = s.server.player("Alice");
            assertFalse(s.server.player("Dave").canSee(alice));
            assertTrue(alice.isGlowing());

            // While she is vanished in w2, a dropped item is not picked up and the zombie does not
            // target her.
            out = s.run("Alice /world create w2 flat", "Alice /world w2", "Alice /summon item", "Alice /summon zombie 3 -60 3", "tick");
            assertFalse(out.contains("picked up") || out.contains("targets"), out);
            // Unvanishing clears the action bar, which is sent with empty text, and at once lets
            // the item be picked up and the zombie target Alice.
            out = s.run("tick 25", "Alice /uv", "Alice /world world");
            has(out, "[Alice] action bar: ", "[Alice] You are now unvanished", "[Alice] picked up Item", "[Zombie] targets Alice");
            // Changing world after unvanishing must not repeat the notice, so it appears exactly
            // once.
            assertEquals(out.indexOf("now unvanished"), out.lastIndexOf("now unvanished"), out);
            assertTrue(bob.canSee(alice) && !alice.isGlowing());
            // Once visible, Alice's chest opening sends the block action and sound packets to Bob
            // again.
            has(s.run("Alice click 2 -60 0", "Alice /unvanish"), "[Bob] packet: block action 1 at 2 -60 0",
                    "[Bob] packet: sound block.chest.open at 2 -60 0", "[Alice] You are already unvanished");
            // /vanish toggles, so two calls leave Alice unvanished, and console cannot use it.
            has(s.run("Alice /vanish", "Alice /vanish", "console /vanish"), "[Alice] You are now unvanished",
                    "[CONSOLE] This command has no implementations for console");
        }
    }
}
