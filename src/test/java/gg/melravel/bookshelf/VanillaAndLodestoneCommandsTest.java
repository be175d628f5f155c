/*
 * Starts a fresh TestServer in a JUnit temp folder for each test and drives it with scripted
 * input: "join", "perm" and "tick" lines, or a sender name followed by a command. Each test then
 * checks the text the server returns, where every delivered line is prefixed with its recipient in
 * brackets and ends in a newline. The tests cover vanilla-named commands that config flags and a
 * reload turn on and off, their error replies, Bookshelf's own commands, and a failed
 * WorldGuardless patch. Config edits are plain text replacements in config.yml, so they only take
 * effect after a reload.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gg.melravel.bookshelf.event.BookshelfReloadEvent;
import gg.melravel.bookshelf.event.PlayerCraftCustomItemEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VanillaAndLodestoneCommandsTest {
    /**
     * The reply a sender gets when a command is switched off or when they lack its permission;
     * both cases are asserted below.
     */
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    @TempDir
    File folder;

    /**
     * Each expected line only has to appear somewhere in the output, followed by a newline. Order
     * and any extra lines are ignored.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line + "\n"), line + " in:\n" + out);
    }

    /**
     * Registers under the plugin named Bookshelf, so Bookshelf must already be loaded when this is
     * called.
     */
    private static void listen(TestServer server, Listener listener) {
        server.server.getPluginManager().registerEvents(listener, server.server.getPluginManager().getPlugin("Bookshelf"));
    }

    /**
     * String.replace rewrites every occurrence. If the text is absent, the file is left as it was
     * and no error is raised, so a mistyped key simply leaves the command in its old state.
     */
    private static void edit(TestServer server, String from, String to) throws Exception {
        File config = new File(server.folder, "plugins/Bookshelf/config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }

    @Test
    void vanillaNamedCommandsAreOffUntilConfigAndReloadSwitchThemOn() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            List<Object> reloads = new ArrayList<>();
            listen(server, new Listener() {
                @EventHandler
                public void on(BookshelfReloadEvent event) {
                    reloads.add(event);
                }
            });
            server.run("join Alice op");
            // The line is passed as the assertion message so a failure names the command. Alice is
            // op here, which shows that the off flag wins over permissions.
            for (String line : new String[] {"/give stone", "/enchant sharpness", "/time get", "/title @a full hi", "/clone Alice hand", "/summon pig"}) {
                assertEquals("[Alice] " + UNKNOWN + "\n", server.run("Alice " + line), line);
            }
            // Bookshelf's own command still works while every vanilla-named command is off.
            has(server.run("console /bookshelf version"), "[CONSOLE] Running Bookshelf v2.0.0");

            edit(server, "unsafe_enchantments: false", "unsafe_enchantments: true");
            // The two leading spaces match the nested per-command keys.
            for (String name : new String[] {"give", "enchant", "time", "title", "clone", "summon"}) edit(server, "  " + name + ": false", "  " + name + ": true");
            has(server.run("Alice /bookshelf reload"), "[Alice] Bookshelf has been reloaded!");
            // Exactly one reload event was fired for the one reload.
            assertEquals(1, reloads.size());
            // Every command answers once after the commands were registered again.
            assertEquals("[Alice] Your ping is 0 ms!\n", server.run("Alice /ping"));
            assertEquals("[Alice] Gave 1 Diamond Sword to Alice.\n", server.run("Alice /give diamond_sword"));
            // unsafe_enchantments lets an item take any enchantment at any level.
            has(server.run("Alice /enchant protection 9"), "[Alice] Applied enchantment Protection to Alice's item");
            Player alice = server.server.player("Alice");
            // The hand holds the sword from /give. Protection at level 9 is accepted here only
            // because unsafe_enchantments is true; the second test shows the same command refused
            // without it.
            assertEquals(9, alice.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.PROTECTION));
            assertTrue(server.run("Alice /time get").startsWith("[Alice] The time for world is "));
            // The summon reply itself is not checked, only that the command is now registered.
            assertFalse(server.run("Alice /summon pig").contains(UNKNOWN));

            edit(server, "  give: true", "  give: false");
            server.run("console /bookshelf reload");
            assertEquals(2, reloads.size());
            // Both inputs run in one call and their output is joined, so has needs the unknown
            // line only once.
            has(server.run("Alice /give stone", "Alice /i stone"), "[Alice] " + UNKNOWN);
            // Only give was switched off; title stays registered after the second reload.
            has(server.run("Alice /title Alice full hi"), "[Alice] Showing full title for Alice");
        }
    }

    @Test
    void giveEnchantTimeAndTitleWithTheirErrors() throws Exception {
        // The extra arguments come in threes: config.yml, an off line and an on line. After that
        // the test uses give, enchant, time and title with no reload.
        try (TestServer server = new TestServer(folder, "config.yml", "  give: false", "  give: true", "config.yml", "  enchant: false", "  enchant: true",
                "config.yml", "  time: false", "  time: true", "config.yml", "  title: false", "  title: true")) {
            server.run("join Alice op", "join Bob");
            Player alice = server.server.player("Alice"), bob = server.server.player("Bob");

            has(server.run("Alice /give diamond_sword 2"), "[Alice] Gave 2 Diamond Sword to Alice.");
            // Swords do not stack: the two land in the first two slots.
            assertEquals(new ItemStack(Material.DIAMOND_SWORD), alice.getInventory().getItem(1));
            // With no level given, the enchantment is applied at level 1.
            has(server.run("Alice /enchant sharpness"), "[Alice] Applied enchantment Sharpness to Alice's item");
            assertEquals(1, alice.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.SHARPNESS));
            has(server.run("Alice /enchant sharpness 9"), "[Alice] 9 is higher than the maximum level of 5 supported by that enchantment");
            has(server.run("Alice /enchant protection"), "[Alice] Diamond Sword cannot support that enchantment");
            // -f (with its bypass permission, which ops hold) forces both.
            has(server.run("Alice /enchant sharpness 9 -f"), "[Alice] Applied enchantment Sharpness to Alice's item");
            assertEquals(9, alice.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.SHARPNESS));
            // Bob gets only the enchant permission, which is why /give still answers unknown for
            // him at the next steps.
            server.run("perm Bob lodestone.bookshelf.commands.vanilla.enchant");
            has(server.run("Bob /enchant sharpness"), "[Bob] Bob is not holding any item");
            bob.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
            // Bob has no bypass permission, so -f is rejected as a bad argument and the stone
            // stays bare.
            has(server.run("Bob /enchant protection 1 -f"), "[Bob] Incorrect argument for command");
            assertTrue(bob.getInventory().getItemInMainHand().getEnchantments().isEmpty());
            has(server.run("Bob /give stone"), "[Bob] " + UNKNOWN);
            // give is registered but has no console implementation.
            has(server.run("console /give stone"), "[CONSOLE] This command has no implementations for console");

            World world = server.server.getWorld("world");
            // freeze toggles the daylight rule: this call disables it and the later call
            // re-enables it.
            has(server.run("Alice /time freeze"), "[Alice] Disabled daylight cycling");
            assertEquals(false, world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
            // The console has no world of its own, so the world is named explicitly.
            has(server.run("console /time get world"), "[CONSOLE] The time for world is " + world.getTime());
            has(server.run("Alice /time scroll night 100"), "[Alice] Scrolling time to night with a speed of 100");
            server.run("tick 200");
            // After 200 ticks of scrolling, the time rests at exactly 13000.
            assertEquals(13000, world.getTime());
            has(server.run("Alice /time freeze"), "[Alice] Enabled daylight cycling");
            // The scroll speed has a minimum of 1.
            has(server.run("Alice /time scroll day 0"), "[Alice] Integer must not be less than 1, found 0");

            // The <red> tag does not appear in the delivered text. Only "Hi / Sub" is shown, and
            // the trailing numbers do not appear in it.
            has(server.run("Alice /title @a full <red>Hi Sub 1 2 3"), "[Alice] title: Hi / Sub", "[Bob] title: Hi / Sub", "[Alice] Showing full title for 2 players");
            has(server.run("console /title Bob full Hi"), "[Bob] title: Hi", "[CONSOLE] Showing full title for Bob");
            // An unknown name matches no target instead of giving a syntax error.
            has(server.run("Alice /title Zed full Hi"), "[Alice] No targets found");
            // Leaving out the title mode makes the argument parse fail.
            has(server.run("Alice /title @a Hi"), "[Alice] Incorrect argument for command");
        }
    }

    @Test
    void tellrawRideAndDismount() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice op", "join Bob");
            Player alice = server.server.player("Alice"), bob = server.server.player("Bob");

            // MiniMessage input is accepted, and its tags are not shown in the delivered text.
            has(server.run("Alice /tellraw @a <red>hello"), "[Alice] hello", "[Bob] hello");
            // A JSON component is rendered to its text and sent only to the named player.
            assertEquals("[Bob] json\n", server.run("Alice /tellraw Bob {\"text\":\"json\"}"));
            // Malformed JSON gets the command's own error, and nothing is sent.
            for (String bad : new String[] {"{bad}", "[1,]", "{\"text\":\"x\",\"color\":\"nocolor\"}"}) {
                assertEquals("[Alice] Invalid JSON or MiniMessage\n", server.run("Alice /tellraw @a " + bad), bad);
            }
            has(server.run("Bob /tellraw @a hi"), "[Bob] " + UNKNOWN);

            // The first argument becomes the passenger of the second, so Bob ends up riding Alice.
            has(server.run("Alice /ride Bob Alice"), "[Alice] 1 entities is now riding Alice.");
            assertEquals(List.of(bob), alice.getPassengers());
            // An unknown rider yields a count of 0 instead of an error.
            has(server.run("console /ride Zed Alice"), "[CONSOLE] 0 entities is now riding Alice.");
            // The rider argument accepts only a single entity, so a multi-target selector is
            // refused.
            has(server.run("Alice /ride Bob @a"), "[Alice] Only one entity is allowed, but the provided selector allows more than one");
            has(server.run("console /dismount @a"), "[CONSOLE] Alice stopped riding 1 passengers.");
            assertTrue(alice.getPassengers().isEmpty());
            // With no passengers left, dismount prints nothing at all.
            assertEquals("", server.run("Alice /dismount @a"));
            has(server.run("Bob /ride Bob Alice", "Bob /dismount Alice"), "[Bob] " + UNKNOWN);
        }
    }

    @Test
    void bookshelfInstallCraftPingAndClearpack() throws Exception {
        try (TestServer server = new TestServer(folder)) {
            List<PlayerCraftCustomItemEvent> crafts = new ArrayList<>();
            listen(server, new Listener() {
                @EventHandler
                public void on(PlayerCraftCustomItemEvent event) {
                    crafts.add(event);
                    // Cancels only a stack of 7, which is the amount used by the /ci call further
                    // down.
                    event.setCancelled(event.getItemStack().getAmount() == 7);
                }
            });
            server.run("join Alice op", "join Bob");
            Player alice = server.server.player("Alice");

            has(server.run("Alice /bookshelf version"), "[Alice] Running Bookshelf v2.0.0");
            has(server.run("Bob /bookshelf version"), "[Bob] " + UNKNOWN);
            // The download addresses cannot be reached: each jar reports its own failure.
            String out = server.run("Alice /bookshelf install invsee");
            // Splitting with a limit of -1 keeps trailing empty pieces, so the piece count minus
            // one equals the number of failure lines. It must be exactly 3.
            assertEquals(3, out.split("\\[Alice] \\[InvSee\\+\\+] Failed to download dependency", -1).length - 1, out);
            assertFalse(new File(folder, "plugins/InvSee++.jar").exists());
            // No WorldGuard jar exists in this folder, so the patch stops before doing anything.
            has(server.run("Alice /bookshelf install worldguardless"), "[Alice] [WorldGuardless] WorldGuard.jar not found. Cannot patch.");
            // The server still answers commands after both failed installs.
            assertEquals("[Alice] Your ping is 0 ms!\n", server.run("Alice /ping"));

            has(server.run("Alice /craft MOB_DELETER 2"), "[Alice] You've been given x2 of Mob Deleter");
            ItemStack stick = alice.getInventory().getItemInMainHand();
            assertEquals(Material.STICK, stick.getType());
            assertEquals(2, stick.getAmount());
            // The craft event fires once per successful /craft.
            assertEquals(1, crafts.size());
            assertEquals("MOB_DELETER", crafts.get(0).getCustomItem().id());
            assertEquals(alice, crafts.get(0).getPlayer());
            // A cancelled event gives nothing.
            assertEquals("", server.run("Alice /ci MOB_DELETER 7"));
            // The cancelled craft leaves the earlier stack of 2 untouched.
            assertEquals(2, alice.getInventory().getItemInMainHand().getAmount());
            has(server.run("Alice /craft nope"), "[Alice] That custom id doesn't exist!");
            // The amount has a minimum of 1.
            has(server.run("Alice /craft MOB_DELETER 0"), "[Alice] Integer must not be less than 1, found 0");
            has(server.run("Bob /craft MOB_DELETER"), "[Bob] " + UNKNOWN);

            has(server.run("Bob /ping Alice"), "[Bob] Alice's ping is 0 ms!");
            server.run("Alice /vanish");
            // Once Alice is vanished, Bob's lookup no longer finds her, yet her own /ping still
            // works.
            has(server.run("Bob /ping Alice"), "[Bob] No player was found");
            has(server.run("Alice /ping"), "[Alice] Your ping is 0 ms!");

            has(server.run("Alice /clearpack"), "[Alice] resource packs cleared");
            // The confirmation goes to the target, not to Alice.
            has(server.run("Alice /clearpack Bob"), "[Bob] resource packs cleared");
            has(server.run("Alice /clearpack Zed"), "[Alice] That player doesn't exist!");
            has(server.run("Bob /clearpack"), "[Bob] " + UNKNOWN);
            has(server.run("console /clearpack"), "[CONSOLE] This command has no implementations for console");
        }
    }

    @Test
    void worldguardlessKeepsWorldGuardWholeWithoutItsReplacementClass() throws Exception {
        // Builds a minimal jar with a WorldGuard plugin.yml and three arbitrary bytes at the class
        // path under test, so that patching cannot succeed.
        File jar = new File(folder, "plugins/worldguard-7.0.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("plugin.yml"));
            out.write("name: WorldGuard\nversion: 7.0\n".getBytes());
            out.putNextEntry(new JarEntry("com/sk89q/worldguard/commands/GeneralCommands.class"));
            out.write(new byte[] {1, 2, 3});
        }
        // A snapshot of the jar, compared byte for byte after the server has closed.
        byte[] before = Files.readAllBytes(jar.toPath());
        try (TestServer server = new TestServer(folder)) {
            has(server.run("join Alice op", "Alice /bookshelf install worldguardless"), "[Alice] [WorldGuardless] Failed to patch WorldGuardless, please read console!");
        }
        assertArrayEquals(before, Files.readAllBytes(jar.toPath()));
        // A failed patch leaves no patched jar behind.
        assertFalse(new File(folder, "plugins/WorldGuard-patched.jar").exists());
    }
}
