package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.BlockInventoryHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 9, first share: back, bundle, clone, time, disenchant ... invsee. */
class UtilityCommandsATest {
    @TempDir
    File folder;

    private static void has(String out, String... texts) {
        for (String text : texts) assertTrue(out.contains(text), text + " in:\n" + out);
    }

    @Test
    void timeBackAndPlayerStateCommands() throws Exception {
        TestServer s = new TestServer(folder);
        s.run("join Alice op", "join Bob");
        Player alice = s.server.player("Alice"), bob = s.server.player("Bob");
        World world = s.server.getWorld("world");
        world.setTime(6500);
        has(s.run("Alice /day", "console /night", "Alice /midnight"), "[Alice] Set the time to 1000",
                "[CONSOLE] Set the time to 13000", "[Alice] Set the time to 18000");
        assertEquals(18001, world.getTime());

        Location start = alice.getLocation();
        alice.teleport(new Location(world, 50, -60, 50));
        has(s.run("Alice /back"), "[Alice] Teleported your back location!");
        assertEquals(start.getX(), alice.getLocation().getX());
        bob.teleport(new Location(world, 7, -60, 7));
        has(s.run("Alice /back Bob"), "[Alice] Teleported Bob to their back location!");
        assertEquals(start.getX(), bob.getLocation().getX());
        World gone = s.server.createWorld(new WorldCreator("gone"));
        alice.teleport(gone.getSpawnLocation());
        alice.teleport(start);
        s.server.unloadWorld(gone, false);
        has(s.run("Alice /back"), "[Alice] Couldn't parse Alice's back location! Possible corrupted location?");
        assertEquals(world, alice.getWorld());
        has(s.run("console /back", "Bob /back"), "[CONSOLE] Only players can use this command", "[Bob] Unknown or incomplete command");

        bob.setFireTicks(100);
        alice.setFireTicks(100);
        has(s.run("Alice /ext", "Alice /extinguish Bob"), "[Alice] You've been extinguished!", "[Alice] Bob has been extinguished!");
        assertEquals(0, bob.getFireTicks() + alice.getFireTicks());
        world.spawnEntity(new Location(world, 3, -60, 3), EntityType.ARROW).setFireTicks(50);
        has(s.run("Alice /ext @e", "console /extinguish"), "[Alice] Arrow has been extinguished!", "[CONSOLE] Only players can use this command");

        bob.setFoodLevel(3);
        String out = s.run("Alice /feed Bob -s", "console /feed");
        has(out, "[Alice] Bob has been fed!", "[CONSOLE] Only players can use this command");
        assertFalse(out.contains("[Bob]"), out);
        assertEquals(20, bob.getFoodLevel());

        has(s.run("Alice /fly"), "[Alice] You are now flying");
        assertTrue(alice.getAllowFlight() && alice.isFlying());
        has(s.run("Alice /fly Bob true", "Alice /fly Bob true", "Alice /fly Alice"),
                "[Bob] Bob is now flying", "[Alice] Bob can already fly", "[Alice] You are no longer flying");
        assertTrue(bob.isFlying() && !alice.getAllowFlight());
        has(s.run("console /fly"), "[CONSOLE] Only players can use this command");

        has(s.run("Alice /flyspeed high", "Alice /flyspeed 5 Bob", "Alice /flyspeed 50", "Alice /flyspeed fast", "console /flyspeed low"),
                "[Alice] Your fly speed has been set to High.", "[Alice] Bob's fly speed has been set to 5.0.",
                "[Alice] Not a valid fly speed value", "[CONSOLE] Only players can use this command");
        assertEquals(1f, alice.getFlySpeed());
        assertEquals(0.5f, bob.getFlySpeed());
        has(s.run("Alice /walkspeed low", "console /walkspeed 3 Bob -s", "Alice /walkspeed 30", "console /walkspeed normal"),
                "[Alice] Your walk speed has been set to Low.", "[CONSOLE] Bob's walk speed has been set to 3.0.",
                "[Alice] Not a valid walk speed value", "[CONSOLE] A player is required to run this command here");
        assertEquals(0.12f, alice.getWalkSpeed());
        assertEquals(0.3f, bob.getWalkSpeed(), 1e-6);

        bob.setHealth(4);
        bob.setFireTicks(80);
        has(s.run("console /heal Bob -e", "console /heal"), "[Bob] You've been healed!", "[CONSOLE] Bob has been healed!",
                "[CONSOLE] A player is required to run this command here");
        assertEquals(20, bob.getHealth());
        assertEquals(0, bob.getFireTicks());

        bob.getEnderChest().addItem(new ItemStack(Material.STONE));
        has(s.run("Alice /ec Bob", "console /endersee"), "[Alice] opened inventory: Ender Chest (1 items)",
                "[CONSOLE] This command has no implementations for console");
        bob.getInventory().addItem(new ItemStack(Material.STONE), new ItemStack(Material.DIRT));
        has(s.run("Alice /invsee Bob"), "[Alice] WARNING! This feature was lazily coded!", "\"/bookshelf install invsee\"",
                "[Alice] opened inventory: Player (2 items)");
        s.close();
        assertFalse(s.output().contains("Exception"), s.output());
    }

    @Test
    void itemCommands() throws Exception {
        TestServer s = new TestServer(folder, "config.yml", "  clone: false", "  clone: true");
        s.run("join Alice op", "join Bob");
        Player alice = s.server.player("Alice"), bob = s.server.player("Bob");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 3);
        sword.addUnsafeEnchantment(Enchantment.KNOCKBACK, 1);
        alice.getInventory().setItemInMainHand(sword);

        has(s.run("Alice /clone Bob hand 2", "Alice /clone Bob bogus", "Alice /clone @s hand", "console /clone Bob hand"),
                "[Alice] Cloned 2 Diamond Sword to Bob.", "[Alice] Invalid type.", "[CONSOLE] Only players can use this command");
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItem(1).getType());
        assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());

        has(s.run("Alice /disenchant sharpness", "Alice /disenchant sharpness", "Alice /disenchant knockback Bob", "Alice /disenchant"),
                "[Alice] Removed enchantment Sharpness from Alice's item", "[Alice] Alice's item does not have that enchantment",
                "[Alice] Removed enchantment Knockback from Bob's item", "[Alice] Removed 1 enchantments from Alice's item");
        assertTrue(alice.getInventory().getItemInMainHand().getEnchantments().isEmpty());
        assertEquals(1, bob.getInventory().getItemInMainHand().getEnchantments().size());

        has(s.run("Alice /durability 1500", "Alice /durability 1562", "Alice /durability -1"),
                "[Alice] Changed the durability of your item to 1500", "[Alice] That durability is too high!", "[Alice] Integer must not be less than 0");
        assertEquals(61, ((Damageable) alice.getInventory().getItemInMainHand().getItemMeta()).getDamage());
        has(s.run("Alice /fix"), "[Alice] Successfully repaired your item!");
        assertEquals(0, ((Damageable) alice.getInventory().getItemInMainHand().getItemMeta()).getDamage());
        has(s.run("Alice /durability random"), "[Alice] Changed the durability of your item to");

        has(s.run("Alice /clone Bob inventory"), "[Alice] Cloned your inventory to Bob.");
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItemInMainHand().getType());
        has(s.run("Alice /hat Bob", "Alice /hat", "Alice /hat", "console /hat"), "[Alice] 1 entities are now wearing that item!",
                "[Alice] You are now wearing that item!", "[Alice] Please hold the item you want to wear.", "[CONSOLE] Only players can use this command");
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getHelmet().getType());
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getHelmet().getType());
        assertTrue(alice.getInventory().getItemInMainHand().isEmpty());
        has(s.run("Alice /fix", "Alice /disenchant", "Alice /durability 1"), "[Alice] Please hold an item to fix.",
                "[Alice] Alice is not holding any item", "[Alice] You cannot change the durability of nothing!");

        for (int i = 0; i < 36; i++) alice.getInventory().setItem(i, new ItemStack(Material.STONE, 5));
        has(s.run("Alice /bundle barrel -k", "Alice /bundle bag", "Alice /bundle SHULKER"),
                "[Alice] You need at least 2 empty slots in your inventory to receive all bundles!",
                "[Alice] Please specify a valid type to bundle your inventory into!", "[Alice] Bundled your inventory into 2 shulkers!");
        ItemStack first = alice.getInventory().getItem(0);
        assertEquals(Material.SHULKER_BOX, first.getType());
        BlockInventoryHolder box = (BlockInventoryHolder) ((BlockStateMeta) first.getItemMeta()).getBlockState();
        assertEquals(Material.STONE, box.getInventory().getItem(26).getType());
        assertTrue(alice.getInventory().getItem(2) == null || alice.getInventory().getItem(2).isEmpty());
        has(s.run("Alice /bundle chest -k", "console /bundle chest"), "[Alice] Bundled your inventory into 1 chest! (kept inventory)",
                "[CONSOLE] A player is required to run this command here");
        alice.getInventory().clear();
        has(s.run("Alice /bundle chest"), "[Alice] Your inventory is empty! Nothing to bundle.");
        s.close();
        assertFalse(s.output().contains("Exception"), s.output());
    }

    @Test
    void godMode() throws Exception {
        TestServer s = new TestServer(folder);
        s.run("join Alice op", "join Bob");
        Player bob = s.server.player("Bob");
        has(s.run("Alice /godmode list", "Alice /god", "Alice /godmode Bob true"),
                "[Alice] No players have god mode enabled.", "[Alice] God mode has been enabled for Alice!",
                "[Alice] God mode has been enabled for Bob!");
        has(s.run("Alice /godmode list"), "[Alice] Players with god mode enabled: Alice, Bob");
        String out = s.run("Bob damage 100", "Alice hit Bob");
        assertFalse(out.contains("died"), out);
        assertEquals(20, bob.getHealth());
        has(s.run("Alice /godmode clear"), "[Alice] Disabled god mode for 1 players.", "[Alice] Disabled god mode for 2 players.");
        has(s.run("Alice /godmode list", "Alice /godmode Alice false", "console /godmode", "console /godmode Bob", "Bob /godmode"),
                "[Alice] No players have god mode enabled.",
                "[CONSOLE] Only players can use this command", "[CONSOLE] God mode has been enabled for Bob!", "[Bob] Unknown or incomplete command");
        has(s.run("console /godmode Bob false", "Bob damage 100"), "[CONSOLE] God mode has been disabled for Bob!", "[Bob] Bob died");
        s.close();
    }

    @Test
    void godModeWithHitsAllowedTakesDamageButDoesNotDie() throws Exception {
        TestServer s = new TestServer(folder, "config.yml", "allow_hitting_in_god_mode: false", "allow_hitting_in_god_mode: true");
        s.run("join Alice op", "join Bob", "Alice /godmode Bob true", "Bob damage 5");
        Player bob = s.server.player("Bob");
        assertEquals(15, bob.getHealth());
        String out = s.run("Bob damage 100", "tick 30");
        assertFalse(out.contains("died"), out);
        assertTrue(bob.getHealth() > 0 && !bob.isDead());
        s.close();
    }
}
