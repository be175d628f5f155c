/*
 * Drives one server through typed lines (joins, quits, "Name /command" as a player, "console
 * /command") and checks the chat lines they print, each prefixed with the receiver's bracketed
 * name. Every test opens a TestServer in its own temporary folder inside try-with-resources, so
 * the server is stopped even when an assertion fails. Within one test, state carries from one run
 * call to the next, such as reply partners, block lists and the spy and privacy toggles. CancelTo
 * is registered as a listener on the plugin's event bus to watch or cancel message events.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy.BlockCommand;
import gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy.ReplyCommand;
import gg.melravel.bookshelf.command.impl.essentials.vanilla.privacy.WhisperCommand;
import gg.melravel.bookshelf.event.PlayerMessageEvent;

import java.io.File;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Whisper, reply, block, unblock, privacy and social spy on one server. */
class PrivateMessagesTest {
    /**
     * JUnit injects a fresh empty directory here for each test method, so server files from one
     * test never leak into another.
     */
    @TempDir
    File folder;

    /** Cancels every PlayerMessageEvent sent to the named target and counts the events seen. */
    public static class CancelTo implements Listener {
        /**
         * Compared by exact, case-sensitive name against the event's target.
         */
        final String name;
        /**
         * Counts every event delivered, whether or not it was cancelled.
         */
        volatile int seen;

        CancelTo(String name) {
            this.name = name;
        }

        /**
         * Bukkit finds this method by the annotation and its parameter type once the listener is
         * registered with the plugin manager.
         */
        @EventHandler
        public void on(PlayerMessageEvent event) {
            seen++;
            // A null target is never cancelled, and every event for another receiver is explicitly
            // left uncancelled.
            event.setCancelled(event.getTarget() != null && event.getTarget().getName().equals(name));
        }
    }

    @Test
    void whisperAliasesReplyAndSocialSpy() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            String out = server.run("join Alice", "join Bob", "join Carol op", "Carol /socialspy on",
                    "Alice /whisper Bob hello there");
            // Carol is op, which lets her turn social spy on; the spy copy is printed after the
            // two parties' own lines.
            assertTrue(out.contains("[Carol] You will now view incoming private messages from players"), out);
            assertTrue(out.contains("[Alice] You whisper to Bob: hello there\n[Bob] Alice whispers to you: hello there\n"
                    + "[Carol] [SS: Alice whispers to Bob: hello there]"), out);
            // Each alias must behave exactly like /whisper, including the spy copy to Carol.
            for (String alias : new String[] {"msg", "w", "tell", "pm"}) {
                out = server.run("Alice /" + alias + " Bob via " + alias);
                assertTrue(out.contains("[Bob] Alice whispers to you: via " + alias + "\n[Carol] [SS: Alice whispers to Bob: via " + alias + "]"), out);
            }
            // The reply goes to the latest partner: Carol wrote to Bob after Alice did.
            out = server.run("Carol /whisper Bob from carol", "Bob /r <b>hi</b> carol");
            assertTrue(out.contains("[Bob] You reply to Carol: <b>hi</b> carol\n[Carol] Bob replies to you: <b>hi</b> carol\n"
                    + "[Carol] [SS: Bob replies to Carol: <b>hi</b> carol]"), out);
            // Carol's latest partner is Bob, and Alice's is still Bob from her whispers, so both
            // replies land on Bob.
            out = server.run("Carol /reply back", "Alice /r to bob");
            assertTrue(out.contains("[Bob] Carol replies to you: back"), out);
            assertTrue(out.contains("[Bob] Alice replies to you: to bob"), out);

            // A bare /ss toggles spy off, so the later "/ss off" reports it is already off and
            // "maybe" is rejected.
            out = server.run("Carol /ss", "Alice /whisper Bob unspied", "Carol /ss off", "Carol /ss maybe");
            assertTrue(out.contains("[Carol] You will no longer view incoming private messages from players"), out);
            assertFalse(out.contains("[SS:"), out);
            assertTrue(out.contains("[Carol] Your social spy is already off\n[Carol] Invalid Option! Use \"on\" or \"off\""), out);
            assertTrue(server.run("console /socialspy").contains("[CONSOLE] Only players can use this command"));

            assertEquals("[Alice] You cannot message yourself\n[Alice] No player was found\n", server.run("Alice /whisper Alice hi", "Alice /whisper Nobody hi"));
            // Join, tab-list and sidebar lines are stripped in multiline mode, so only Dave's
            // refusal is left to compare.
            assertEquals("[Dave] There is no one to reply to\n", server.run("join Dave", "Dave /r anyone").replaceAll("(?m)^.*(joined the game|tab:|sidebar:).*\n", ""));
            out = server.run("quit Bob", "Alice /r gone", "Alice /whisper Bob gone");
            // Once Bob has quit, the reply to him and a new whisper both end in the same not-found
            // message.
            assertTrue(out.endsWith("[Alice] No player was found\n[Alice] No player was found\n"), out);
        }
    }

    @Test
    void blockPrivacyAndVanishRefuse() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice", "join Bob", "join Carol op", "Alice /whisper Bob hi");
            // The duplicate block and the self-block are refused, and Alice's whisper and reply
            // are both turned away.
            String out = server.run("Bob /block Alice", "Bob /block Alice", "Bob /block Bob", "Alice /whisper Bob x", "Alice /r x");
            assertEquals("[Bob] Alice has been blocked\n[Bob] You've already blocked that player\n[Bob] You cannot block yourself\n"
                    + "[Alice] You cannot message that player\n[Alice] You cannot message that player\n", out);
            // Only the blocker's list counts: Bob can still write to Alice.
            assertTrue(server.run("Bob /w Alice still").contains("[Alice] Bob whispers to you: still"));
            // The vanish bypass (op) skips the block list.
            server.run("Bob /block Carol");
            // Carol joined as op, so her whisper to Bob goes through even though she is on his
            // block list.
            assertTrue(server.run("Carol /w Bob op").contains("[Bob] Carol whispers to you: op"));
            out = server.run("Bob /unblock Alice", "Bob /unblock Alice", "Bob /unblock Bob", "Alice /whisper Bob back");
            assertTrue(out.startsWith("[Bob] Alice has been unblocked\n[Bob] That player is not blocked\n[Bob] You cannot unblock yourself\n"
                    + "[Alice] You whisper to Bob: back\n"), out);

            // With privacy on, the whisper and the reply are refused with the same message a block
            // gives.
            out = server.run("Bob /privacy on", "Bob /privacy on", "Alice /whisper Bob x", "Alice /r x");
            assertEquals("[Bob] You will no longer receive private messages\n[Bob] Your privacy setting is already on\n"
                    + "[Alice] You cannot message that player\n[Alice] You cannot message that player\n", out);
            out = server.run("Bob /privacy off", "Bob /privacy off", "Bob /privacy maybe", "Alice /whisper Bob open");
            assertTrue(out.startsWith("[Bob] You can now receive private messages\n[Bob] Your privacy setting is already off\n"
                    + "[Bob] Invalid Option! Use \"on\" or \"off\"\n[Alice] You whisper to Bob: open\n"), out);

            // A vanished player looks absent to whisper, reply, block and unblock.
            server.run("Carol /whisper Alice psst", "Carol /vanish", "tick");
            // Carol whispered to Alice first, so the failed reply shows that vanish hides a player
            // who is still the reply partner.
            out = server.run("Alice /whisper Carol x", "Alice /r x", "Alice /block Carol", "Alice /unblock Carol");
            assertEquals("[Alice] No player was found\n[Alice] There is no one to reply to\n[Alice] No player was found\n[Alice] No player was found\n", out);
            // After unvanish the old reply partner is reachable again.
            assertTrue(server.run("Carol /unvanish", "Alice /r seen").contains("[Carol] Alice replies to you: seen"));
        }
    }

    @Test
    void muteStopsSocialOnlyWhenSetAndEventCancelsReply() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            // Bob and Carol both message Alice before the mute, so Alice has someone to reply to
            // once she is muted and has rejoined.
            server.run("join Alice", "join Bob", "join Carol op", "Carol /ss on", "Bob /w Alice hi", "Carol /w Alice yo", "quit Alice", "console /mute Alice -r spam", "join Alice");
            String out = server.run("Alice /r muted", "Alice /whisper Bob muted");
            // The two commands together are expected to print exactly one muted notice and nothing
            // to Bob.
            assertEquals("[Alice] \n[Alice]   YOU ARE MUTED\n[Alice]   Reason: spam\n[Alice]   Expires In: Never\n[Alice] \n", out);

            // A listener cancelling PlayerMessageEvent drops the reply without a word to anyone.
            CancelTo listener = new CancelTo("Alice");
            // The listener is registered against the loaded plugin, so it receives the plugin's
            // PlayerMessageEvent.
            server.server.getPluginManager().registerEvents(listener, server.server.getPluginManager().getPlugin("Bookshelf"));
            server.run("console /unmute Alice", "Alice /w Bob x");
            // Bob's reply targets Alice, so the listener cancels it and nothing at all is printed.
            assertEquals("", server.run("Bob /r cancelled"));
            out = server.run("Alice /w Carol y", "Alice /r passes");
            assertTrue(out.contains("[Carol] Alice replies to you: passes"), out);
            // Only the two replies are counted: the whisper to Bob and the whisper to Carol do not
            // raise the count.
            assertEquals(2, listener.seen);
        }
        // A second server in a subfolder starts with should-mute-social switched from true to
        // false in the infractions settings.
        try (TestServer server = new TestServer(new File(folder, "off"), "managers/infractions.yml", "should-mute-social: true", "should-mute-social: false")) {
            server.run("join Alice", "join Bob", "Bob /w Alice hi", "quit Alice", "console /mute Alice -r spam", "join Alice");
            String out = server.run("Alice /r still talks", "Alice /w Bob too");
            // With that setting off, a muted player's reply and whisper both reach Bob.
            assertTrue(out.contains("[Bob] Alice replies to you: still talks") && out.contains("[Bob] Alice whispers to you: too"), out);
        }
    }

    /** The unregistered whisper, block and reply of essentials/vanilla/privacy, registered over the served ones. */
    @Test
    void vanillaWhisperRefusedKeepsTheReplyTarget() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            BookshelfPlugin plugin = (BookshelfPlugin) server.server.getPluginManager().getPlugin("Bookshelf");
            // Registering these three after start replaces the commands already served under the
            // same names.
            for (CommandAPICommand c : List.of(new WhisperCommand(plugin), new BlockCommand(plugin), new ReplyCommand(plugin))) c.register();
            String out = server.run("join Alice", "join Bob", "join Carl", "Carl /w Bob hi", "Bob /block Alice", "Alice /w Bob x", "Bob /r back");
            // Alice's refused whisper must not become Bob's reply partner, so his reply still goes
            // to Carl.
            assertTrue(out.contains("[Alice] You cannot message that player\n") && out.contains("[Carl] Bob replies to you: back"), out);
        }
    }
}
