/*
 * Checks the plugin's scheduled and startup jobs on a TestServer: the scoreboard and tab refresh
 * across config reloads, the mob deleter item, the custom armor-equip and respawn events, the
 * update checker against a local HTTP server, and world loading, config migration, metrics and
 * shutdown. Settings are changed either through constructor replacements before start or by
 * editing the plugin's files on disk followed by a reload. Listeners are registered under the
 * Bookshelf plugin looked up by name, and the last test follows the Redis subscriptions through
 * startup and close.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.fppt.jedismock.RedisServer;
import com.github.retrooper.packetevents.bookshelf.PacketEvents;
import com.sun.net.httpserver.HttpServer;

import gg.melravel.bookshelf.event.PlayerEquipArmorEvent;
import gg.melravel.bookshelf.event.PlayerRespawnEvent;
import gg.melravel.bookshelfapi.BookshelfAPI;
import gg.melravel.bookshelfapi.IBookshelfAPI;
import gg.melravel.bookshelfapi.api.VersionUpdater;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;

class PlatformJobsTest {
    @TempDir
    File folder;

    private static void has(String out, String... lines) {
        // The added newline makes each expected text end a printed line.
        for (String line : lines) assertTrue(out.contains(line + "\n"), line + " in:\n" + out);
    }

    private static Plugin plugin(TestServer server) {
        // Looked up by name and cast to BookshelfPlugin where its managers are needed.
        return server.server.getPluginManager().getPlugin("Bookshelf");
    }

    private void edit(String path, String from, String to) throws Exception {
        File file = new File(folder, "plugins/Bookshelf/" + path);
        // String.replace changes every occurrence in the file, and if from is missing the file is
        // left as it was, so a mistaken edit only shows up in the checks that follow.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(from, to));
    }

    @Test
    void scoreboardShowsRefreshesAndFollowsReload() throws Exception {
        try (TestServer server = new TestServer(folder, "managers/scoreboard.yml", "use_config: true", "use_config: false")) {
            // The config files already have their current version, so no migration runs.
            assertFalse(server.output().contains("Updating configuration"));
            // use_config false: neither joining nor a reload gives a board.
            assertFalse(server.run("join Carol", "console /bookshelf reload", "tick").contains("sidebar"));
            server.run("quit Carol");
            // The edit takes effect only after the reload below; Carol has quit first, so she is
            // not part of the check.
            edit("managers/scoreboard.yml", "use_config: false", "use_config: true");
            server.run("console /bookshelf reload");
            BookshelfPlugin bookshelf = (BookshelfPlugin) plugin(server);

            // The sidebar lines are joined with " | ", so the empty third line shows as two
            // adjacent separators.
            has(server.run("join Alice op"), "[Alice] tab: Bookshelf / Have fun", "[Alice] sidebar: Bookshelf | Welcome to the server! |  | Have fun");
            // The tab list is read again on each refresh (every 20 ticks); the lines stay as built.
            bookshelf.scoreboard().set("tab.header", List.of("<red>Changed"));
            // Twenty-one ticks take the server past one refresh at the 20-tick interval.
            has(server.run("tick 21"), "[Alice] tab: Changed / Have fun");

            edit("managers/scoreboard.yml", "enabled: true", "enabled: false");
            // Disabling clears the tab header and footer to empty text and removes the sidebar;
            // the tick lets that refresh run.
            has(server.run("Alice /bookshelf reload", "tick"), "[Alice] tab:  / ", "[Alice] sidebar removed");
            assertFalse(server.run("join Bob").contains("sidebar"));
            assertTrue(bookshelf.getScoreboardManager().getAllScoreboards().isEmpty());

            edit("managers/scoreboard.yml", "enabled: false", "enabled: true");
            edit("managers/scoreboard.yml", "<gray>Have fun", "<gray>Bye");
            // After the reload Alice's sidebar shows the same lines as before, while Bob's tab
            // footer shows the edited text.
            has(server.run("Alice /bookshelf reload", "tick"), "[Alice] sidebar: Bookshelf | Welcome to the server! |  | Have fun", "[Bob] tab: Bookshelf / Bye");
            server.run("quit Bob");
            // Leaving drops Bob's board, looked up here by UUID, while Alice, still online, keeps
            // hers.
            assertFalse(bookshelf.getScoreboardManager().hasScoreboard(server.server.getOfflinePlayer("Bob").getUniqueId()));
            assertTrue(bookshelf.getScoreboardManager().hasScoreboard(server.server.player("Alice")));
        }
    }

    @Test
    void mobDeleterRemovesMobsSparesPlayersAndIsListed() throws Exception {
        try (TestServer server = new TestServer(folder, "config.yml", "summon: false", "summon: true")) {
            IBookshelfAPI api = BookshelfAPI.getAPI();
            // MOB_DELETER is the only registered item, and an unknown id gives null rather than an
            // error.
            assertEquals(List.of("MOB_DELETER"), api.getItemManager().getItems().stream().map(item -> item.id()).toList());
            assertNotNull(api.getItemManager().getItemById("MOB_DELETER"));
            assertNull(api.getItemManager().getItemById("NOPE"));

            server.run("join Alice op", "join Bob", "Alice /summon zombie", "Alice /summon zombie");
            // A plain hit only hurts the zombie.
            server.run("Alice hit zombie");
            // A hit without the item leaves both zombies alive.
            assertEquals(2, server.server.getWorld("world").getEntities().stream().filter(e -> e.getType().name().equals("ZOMBIE")).count());
            has(server.run("Alice /craft MOB_DELETER"), "[Alice] You've been given x1 of Mob Deleter");
            server.run("Alice hit zombie");
            // Holding the crafted item, a single hit removes one zombie.
            assertEquals(1, server.server.getWorld("world").getEntities().stream().filter(e -> e.getType().name().equals("ZOMBIE")).count());
            Player bob = server.server.player("Bob");
            server.run("Alice hit Bob");
            assertTrue(bob.isOnline() && !bob.isDead());
            // The item does not affect players: Bob stays online and alive, with full health of
            // 20.
            assertEquals(20, bob.getHealth());
        }
    }

    /**
     * Records each armor-equip and respawn event as text, so a test can compare the order, and
     * cancels every armor event while cancel is set.
     */
    public static class Watcher implements Listener {
        final List<String> seen = new ArrayList<>();
        boolean cancel;

        @EventHandler
        public void on(PlayerEquipArmorEvent event) {
            seen.add(event.getPlayer().getName() + " " + event.getItemStack().getType() + " " + event.getEquipmentSlot());
            event.setCancelled(cancel);
        }

        @EventHandler
        public void on(PlayerRespawnEvent event) {
            seen.add("respawn " + event.getPlayer().getName());
        }
    }

    @Test
    void armourEventsFireAndCancelAndRespawnFollowsDeath() throws Exception {
        // The give command is switched on in the config, because every armor piece below is
        // obtained with /give.
        try (TestServer server = new TestServer(folder, "config.yml", "give: false", "give: true")) {
            Watcher watcher = new Watcher();
            // Registered under the Bookshelf plugin so that its handlers get the plugin's own
            // events.
            server.server.getPluginManager().registerEvents(watcher, plugin(server));
            server.run("join Alice op");
            Player alice = server.server.player("Alice");

            // Right-click in the air with a helmet: fired and worn; a cancelled one stays in hand.
            server.run("Alice /give diamond_helmet", "Alice use");
            assertEquals(Material.DIAMOND_HELMET, alice.getInventory().getHelmet().getType());
            watcher.cancel = true;
            // With cancel set, the click on a block still fires an event but leaves the chestplate
            // in hand and the chest slot empty.
            server.run("Alice /give iron_chestplate", "Alice click 0 -61 0");
            assertEquals(Material.IRON_CHESTPLATE, alice.getInventory().getItemInMainHand().getType());
            assertTrue(alice.getInventory().getItem(EquipmentSlot.CHEST).isEmpty());
            // A left-click with it raises nothing, so it is not cancelled.
            assertTrue(new PlayerInteractEvent(alice, Action.LEFT_CLICK_AIR, alice.getInventory().getItemInMainHand(), null, BlockFace.SELF).callEvent());
            // Shift-click cancelled, then allowed.
            server.run("Alice invclick 0 shift");
            assertTrue(alice.getInventory().getItem(EquipmentSlot.CHEST).isEmpty());
            watcher.cancel = false;
            // Both shift-clicks fire: the first, cancelled, moves nothing, and the second puts the
            // chestplate on.
            server.run("Alice invclick 0 shift");
            assertEquals(Material.IRON_CHESTPLATE, alice.getInventory().getItem(EquipmentSlot.CHEST).getType());
            // Number key over the boots slot; a plain stick and a shift-click on worn armor raise nothing.
            server.run("Alice /give golden_boots", "Alice invclick 36 hotbar 0", "Alice /give stick", "Alice use", "Alice invclick 0 shift",
                    "Alice invclick 38 shift");
            assertEquals(Material.GOLDEN_BOOTS, alice.getInventory().getItem(EquipmentSlot.FEET).getType());
            // Leggings carried on the cursor into their slot.
            server.run("Alice /give leather_leggings", "Alice invclick 1", "Alice invclick 37");
            assertEquals(Material.LEATHER_LEGGINGS, alice.getInventory().getItem(EquipmentSlot.LEGS).getType());
            // The chestplate appears three times: the cancelled right-click, the cancelled
            // shift-click and the allowed one.
            assertEquals(List.of("Alice DIAMOND_HELMET HEAD", "Alice IRON_CHESTPLATE CHEST", "Alice IRON_CHESTPLATE CHEST",
                    "Alice IRON_CHESTPLATE CHEST", "Alice GOLDEN_BOOTS FEET", "Alice LEATHER_LEGGINGS LEGS"), watcher.seen);

            // Bookshelf's own respawn event comes a few ticks after the player is alive again.
            watcher.seen.clear();
            // Damage of 100 is more than full health, so Alice dies.
            has(server.run("Alice damage 100", "tick 5"), "[Alice] Alice died");
            // Thirty ticks leave room for the respawn event, which comes a few ticks after the
            // respawn itself.
            server.run("Alice respawn", "tick 30");
            assertEquals(List.of("respawn Alice"), watcher.seen);
            // One who leaves while dead gets none.
            server.run("join Bob", "Bob damage 100", "quit Bob", "tick 30", "join Bob", "tick 30");
            assertEquals(List.of("respawn Alice"), watcher.seen);
        }
    }

    @Test
    void updateCheckTellsConsoleAndPermittedPlayersAndOnlyLogsOffline() throws Exception {
        // Bound to loopback on a free port; each context serves a fixed list of releases for one
        // VersionUpdater.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/new", exchange -> {
            // 2.0.10 must win over v2.0.9, so versions are compared part by part as numbers with
            // the leading v ignored; as plain strings "2.0.10" would sort below "2.0.9".
            byte[] body = "[{\"version_number\":\"v2.0.9\"},{\"version_number\":\"2.0.10\"},{\"version_number\":\"v1.9\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.createContext("/old", exchange -> {
            // Nothing here is newer than v2.0.0, since one entry is equal and the other older, so
            // the "Other" updater stays silent.
            byte[] body = "[{\"version_number\":\"v2.0.0\"},{\"version_number\":\"1.5.0\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (TestServer server = new TestServer(folder)) {
            // The start asks the public address, which cannot be reached here: a warning only.
            assertTrue(server.output().contains("[Bookshelf] WARNING: Could not check for Bookshelf updates"), server.output());
            Plugin bookshelf = plugin(server);
            // Saving the output so far lets the log check cover only what the two updaters
            // printed.
            String before = server.output();
            server.server.getPluginManager().registerEvents(new VersionUpdater((BookshelfPlugin) bookshelf, "Bookshelf", "https://page", base + "/new", "v2.0.0"), bookshelf);
            server.server.getPluginManager().registerEvents(new VersionUpdater((BookshelfPlugin) bookshelf, "Other", "https://other", base + "/old", "v2.0.0"), bookshelf);
            // Carol gets the bookshelf commands permission and Alice is an operator, so both are
            // told of the update at join, while Bob, with neither, is not.
            server.run("perm Carol lodestone.bookshelf.commands.bookshelf");
            String out = server.run("join Alice op", "join Bob", "join Carol");
            String log = server.output().substring(before.length());
            has(log, "[Bookshelf] WARNING: Bookshelf 2.0.10 is out (running v2.0.0): https://page");
            has(out, "[Alice] Bookshelf 2.0.10 is out! Download it here", "[Carol] Bookshelf 2.0.10 is out! Download it here");
            assertFalse(out.contains("[Bob] Bookshelf") || log.contains("Other"), log);
        } finally {
            http.stop(0);
        }
    }

    /**
     * Adds up the subscriber counts of the three plugin channels, retrying up to 100 times, 20 ms
     * apart, until the sum equals count, and then asserts it.
     */
    private static void awaitSubscribers(Jedis jedis, long count) throws InterruptedException {
        for (int i = 0; i < 100 && jedis.pubsubNumSub("bookshelf:infractions", "bookshelf:socialspy", "bookshelf:privatemsg")
                .values().stream().mapToLong(Long::longValue).sum() != count; i++) Thread.sleep(20);
        assertEquals(count, jedis.pubsubNumSub("bookshelf:infractions", "bookshelf:socialspy", "bookshelf:privatemsg").values().stream().mapToLong(Long::longValue).sum());
    }

    @Test
    void startLoadsWorldsMigratesConfigStartsMetricsAndShutsDown() throws Exception {
        // Only a folder that holds a level.dat is loaded as a world, so "extra" loads and
        // "notaworld" does not, and the default world is not loaded again.
        new File(folder, "extra").mkdirs();
        Files.writeString(new File(folder, "extra/level.dat").toPath(), "");
        new File(folder, "notaworld").mkdirs();
        RedisServer redis = RedisServer.newRedisServer(0, InetAddress.getLoopbackAddress()).start();
        try {
            // Version 0 forces the config migration, and the second replacement switches Redis on
            // at the local port.
            TestServer server = new TestServer(folder, "config.yml", "version: 1", "version: 0",
                    "config.yml", "enabled: false\n    host: 127.0.0.1\n    port: 6379", "enabled: true\n    host: 127.0.0.1\n    port: " + redis.getBindPort());
            String out = server.output();
            has(out, "[Bookshelf] INFO: Loading world: extra", "[Bookshelf] INFO: Successfully loaded: extra",
                    "[Bookshelf] INFO: Updating configuration to the latest version...", "[Bookshelf] WARNING: Successfully connected Redis");
            assertNotNull(server.server.getWorld("extra"));
            assertNull(server.server.getWorld("notaworld"));
            assertFalse(out.contains("Loading world: world"), out);
            // The migration writes the current version back at the top of the file.
            assertTrue(Files.readString(new File(folder, "plugins/Bookshelf/config.yml").toPath()).startsWith("version: 1\n"));
            // The bStats config appears once metrics start.
            assertTrue(new File(folder, "plugins/bStats/config.yml").exists());
            assertFalse(out.contains("SEVERE") || out.contains("Exception"), out);

            BookshelfPlugin bookshelf = (BookshelfPlugin) plugin(server);
            IBookshelfAPI api = BookshelfAPI.getAPI();
            // The registered API object is the plugin instance itself.
            assertSame(bookshelf, api);
            for (Object manager : new Object[] {api.getChatManager(), api.getItemManager(), api.getGameManager(), api.getPlayerManager(),
                    api.getVanishManager(), api.getScoreboardManager(), api.getMenuManager(), api.getCooldownManager()}) {
                assertNotNull(manager);
            }

            // A vanished player's chest opening is kept from others; onDisable terminates PacketEvents.
            server.server.getWorld("world").getBlockAt(1, -60, 1).setType(Material.CHEST);
            server.run("join Alice op", "join Bob", "Alice /vanish");
            assertFalse(server.run("Alice click 1 -60 1").contains("[Bob] packet"));
            try (Jedis jedis = new Jedis("127.0.0.1", redis.getBindPort())) {
                // The running plugin holds one subscription on each of the three channels, and
                // after close none remain, its Jedis pool is closed and PacketEvents is
                // terminated.
                awaitSubscribers(jedis, 3);
                server.close();
                awaitSubscribers(jedis, 0);
            }
            assertTrue(bookshelf.getNetworkManager().getJedisPool().isClosed());
            assertTrue(PacketEvents.getAPI().isTerminated());
        } finally {
            redis.stop();
        }
    }
}
