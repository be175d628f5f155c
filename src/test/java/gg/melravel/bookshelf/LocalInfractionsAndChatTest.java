/*
 * Exercises moderation through a running test server: ban, IP ban, mute, warn and kick commands
 * with their join refusals, kick texts and chat blocking. Later tests cover the reason, duration
 * and bypass checks, and finally concurrent writes made straight to the local storage classes.
 * Server tests send command and join lines and search the printed output; timed cases sleep just
 * past a one-second expiry.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage.InfractionType;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage.PlayerInfraction;
import gg.melravel.bookshelf.storage.infraction.impl.LocalPlayerInfractionStorage;
import gg.melravel.bookshelf.storage.player.impl.LocalPlayerDataStorage;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The infraction commands on local storage, refusals at join, and the chat manager.
 */
class LocalInfractionsAndChatTest {
    /**
     * A fresh folder per test keeps stored infractions from carrying over between tests.
     */
    @TempDir
    File folder;

    /**
     * Plain substring match, so a part may sit inside a longer line.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part + " in:\n" + out);
    }

    private static void hasNot(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), part + " in:\n" + out);
    }

    @Test
    void eachJobRunsAsTheStartJoinsIt() throws Exception {
        TestServer server = new TestServer(folder);
        server.run("join Alice op", "join Bob", "join Carl");

        // A timed ban kicks the online target at once with the remaining time, and the same text
        // refuses the rejoin.
        has(server.run("Alice /ban Bob griefing -d 1h"), "[Alice] Bob has been banned for 1 hour for 'griefing'",
                "[Bob] kicked: YOU ARE BANNED | griefing | Expires In: 1 hour");
        has(server.run("join Bob"), "[Bob] kicked: YOU ARE BANNED | griefing | Expires In: 1 hour");
        // The list shows how old the ban is, 0s right after it was made, and who issued it.
        has(server.run("Alice /banlist"), "[Alice] ----- Active Bans -----", "[Alice] • Bob 0s ago - By Alice", "Page 1/1");
        has(server.run("Alice /unban Bob sorry", "join Bob"), "[Alice] Bob has been unbanned for 'sorry'", "[Bob] Bob joined the game");

        // Without -d the ban is permanent, and the op's missing reason becomes the default text.
        has(server.run("Alice /ban Carl", "join Carl"),
                "[Alice] Carl has been banned indefinitely for 'Banned by an operator'",
                "[Carl] kicked: YOU ARE PERMANENTLY BANNED | Banned by an operator");

        String out = server.run("Alice /banip 127.0.0.1 vpn", "join Bob");
        has(out, "[Alice] IP 127.0.0.1 has been banned indefinitely for 'vpn'",
                "[Bob] kicked: YOU ARE PERMANENTLY BANNED | vpn", "[Bob] kicked: YOUR IP IS PERMANENTLY BANNED | vpn");
        // Bob, online on the banned address, is kicked and then refused again at join, with both
        // texts in this output, while the op who issued the ban is not kicked.
        hasNot(out, "[Alice] kicked");
        has(server.run("Alice /unbanip 127.0.0.1", "join Bob"), "[Alice] IP 127.0.0.1 has been unbanned.", "[Bob] Bob joined the game");

        out = server.run("Alice /mute Bob spam -d 10m", "Bob say hi");
        has(out, "[Alice] Bob has been muted for 10 minutes for 'spam'", "[Bob]   YOU ARE MUTED", "[Bob]   Expires In: 10 minutes");
        // The muted message never reaches anyone's chat.
        hasNot(out, "Bob: hi");
        has(server.run("Alice /unmute Bob", "Bob say hi"),
                "[Alice] Bob has been unmuted for 'Unmuted by an operator'", "[Bob] Your mute has been uplifted!", "[Alice] Bob: hi");

        // After a warn, chat is held until the player types the acknowledgment phrase, which
        // clears the hold.
        has(server.run("Alice /warn Bob", "Bob say I understand"),
                "[Alice] Bob has been warned for 'Warned by an operator'", "[Bob]   YOU WERE WARNED", "[Bob] You have acknowledged the warn.");
        has(server.run("Alice /warnlist"), "[Alice] ----- Active Warnings -----", "[Alice] • Bob 0s ago - By Alice");

        has(server.run("Alice /kick Bob rude"),
                "[Bob] kicked: YOU HAVE BEEN KICKED | rude", "[Alice] Bob has been kicked for 'rude'");
        server.close();
        // The full log is searched after close, so errors that were only logged still fail the
        // test.
        hasNot(server.output(), "SEVERE", "Exception");
    }

    @Test
    void bansEndOnTimeAndMutesAndWarnsHoldChatBack() throws Exception {
        // The chat format in managers/chat.yml is changed so that chat reads "[M] name » text",
        // the form the assertions below look for.
        TestServer server = new TestServer(folder, "managers/chat.yml", "<prefix><player><suffix><gray>: ", "<gold>[M] <player> » ");
        // Bob, Carl and Dave leave right after first joining, so they are known players who are
        // offline when punished.
        server.run("join Alice op", "join Bob", "join Carl", "join Dave", "quit Bob", "quit Carl", "quit Dave");

        has(server.run("Alice /ban Bob x -d 1s", "join Bob"), "[Bob] kicked: YOU ARE BANNED | x | Expires In: 1 second");
        // Sleeping 1.1 s lets the 1-second ban expire, so the next join gets through.
        Thread.sleep(1100);
        has(server.run("join Bob", "Bob say hello"), "[Bob] Bob joined the game", "[Alice] [M] Bob » hello");

        // Muted offline, so the first chat and the first whisper each get the notice.
        String out = server.run("Alice /mute Carl spam", "Alice /mute Dave flood -d 1h", "join Carl", "join Dave",
                "Carl /msg Alice hey", "Dave say hi", "Dave /msg Alice hey", "Carl say hi");
        has(out, "[Carl]   YOU ARE MUTED", "[Carl]   Reason: spam", "[Carl]   Expires In: Never",
                "[Dave]   Reason: flood", "[Dave]   Expires In: 1 hour");
        // No whisper or chat from either muted player got through.
        hasNot(out, "hey", "» hi");

        out = server.run("Alice /warn Bob be nice", "Bob say hi", "Bob say I understand", "Bob say back");
        has(out, "[Bob]   Reason: be nice", "[Bob] Type \"I understand\" to acknowledge the warn!",
                "[Bob] You have acknowledged the warn.", "[Alice] [M] Bob » back");
        // Neither the first message nor the acknowledgment phrase is broadcast; only the message
        // after it is.
        hasNot(out, "» hi", "» I understand");
        server.close();
    }

    @Test
    void unbanAndUnmuteLiftTheRecordInForceNotAnExpiredOne() throws Exception {
        TestServer server = new TestServer(folder);
        // Short 1-second records are made first and left to expire before the long ones are added.
        server.run("join Alice op", "join Bob", "join Carol", "Alice /ban Bob short -d 1s", "Alice /mute Carol short -d 1s");
        Thread.sleep(1100);
        // Unban and unmute must lift the long records, or the join and the chat would still be
        // refused.
        has(server.run("Alice /ban Bob long", "Alice /mute Carol long", "Alice /unban Bob sorry", "Alice /unmute Carol sorry",
                "join Bob", "Carol say hello"), "[Bob] Bob joined the game", "[Alice] Carol: hello");
        server.close();
    }

    @Test
    void requiredReasonsDurationsAndBypassesAreChecked() throws Exception {
        // The infractions config is altered through the extra arguments; the refusals below show
        // that reasons and durations are then required.
        TestServer server = new TestServer(folder, "managers/infractions.yml", ": true", ": false");
        // Mod gets only the listed command nodes, Carl gets the bypass node, and Bob gets nothing.
        server.run("join Alice op", "join Mod", "join Bob", "join Carl", "perm Carl lodestone.bookshelf.moderation.bypass");
        for (String node : new String[] {"infractions.ban", "infractions.banip", "infractions.unbanip", "infractions.kick",
                "infractions.banlist", "infractions.warnlist", "moderation.mute", "moderation.unmute", "moderation.unban", "moderation.warn"}) {
            server.run("perm Mod lodestone.bookshelf.commands." + node);
        }

        // Carl's bypass node protects him from each of the four actions.
        has(server.run("Mod /ban Carl x -d 1h", "Mod /mute Carl x -d 1h", "Mod /kick Carl x", "Mod /warn Carl x"),
                "You cannot ban this player", "You cannot mute this player", "You cannot kick this player", "You cannot warn this player");
        has(server.run("Mod /ban Zed x -d 1h", "Mod /unmute Zed x"), "[Mod] That player does not exist");
        // Each refused command names what is missing, and the incomplete addresses fail
        // validation.
        has(server.run("Mod /ban Bob -d 1h", "Mod /ban Bob griefing", "Mod /mute Bob -d 1h", "Mod /mute Bob spam",
                        "Mod /kick Bob", "Mod /warn Bob", "Mod /unban Bob", "Mod /unmute Bob", "Mod /banip 1.2.3", "Mod /unbanip 1.2"),
                "You must provide a reason to ban that player!", "You must provide how long to ban that player for!",
                "You must provide a reason to mute that player!", "You must provide how long to mute that player for!",
                "You must provide a reason to kick that player!", "You must provide a reason to warn that player!",
                "You must provide a reason to unban that player!", "You must provide a reason to unmute that player!",
                "[Mod] Invalid IP address!");
        // Nothing was stored by the refusals, and Bob is still here.
        has(server.run("Mod /banlist", "Mod /warnlist", "Bob say still here"),
                "[Mod] No active bans found", "[Mod] No active warnings found", "[Mod] Bob: still here");
        // Bob has no node, so his ban attempt has no effect.
        hasNot(server.run("Bob /ban Carl x -d 1h"), "has been banned");

        // The sender bypass (op here) needs neither reason nor duration.
        has(server.run("Alice /ban Bob"), "[Alice] Bob has been banned indefinitely for 'Banned by an operator'");
        has(server.run("Mod /unban Bob appeal", "join Bob"), "[Mod] Bob has been unbanned for 'appeal'", "[Bob] Bob joined the game");
        server.close();
    }

    @Test
    void localStoragesKeepEveryWriteMadeAtOnce() {
        LocalPlayerInfractionStorage infractions = new LocalPlayerInfractionStorage(folder);
        infractions.initialize().join();
        // Twenty writes are started together and then joined; every one must survive, so no write
        // overwrites another's result.
        CompletableFuture.allOf(IntStream.range(0, 20).mapToObj(i -> infractions.addInfraction(
                new PlayerInfraction(UUID.randomUUID(), InfractionType.BAN, "x", "Alice", 1, -1, true))).toArray(CompletableFuture[]::new)).join();
        assertEquals(20, infractions.getAllActiveInfractions(InfractionType.BAN).join().size());

        LocalPlayerDataStorage players = new LocalPlayerDataStorage(folder);
        UUID alice = UUID.randomUUID();
        CompletableFuture.allOf(IntStream.range(0, 20).mapToObj(i -> players.addBlockedPlayer(alice, UUID.randomUUID()))
                .toArray(CompletableFuture[]::new)).join();
        // A new storage on the same folder reads the blocks back, so all twenty reached the folder
        // and were not held only in memory.
        assertEquals(20, new LocalPlayerDataStorage(folder).getBlockedPlayers(alice).join().size());
    }
}
