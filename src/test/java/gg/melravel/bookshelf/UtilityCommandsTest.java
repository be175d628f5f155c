/*
 * Checks the utility commands by typing lines into a TestServer and matching the printed chat
 * lines, then reading the real state of players, items, entities and worlds through the Bukkit
 * API. Some tests first edit config.yml to switch a command from false to true before the server
 * starts. Players join as "Alice op" with full rights and plain "Bob", so Bob's refusals show that
 * commands need op or an explicit permission. Most tests close the server and then require that no
 * exception was ever printed.
 */
package gg.melravel.bookshelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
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
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The utility commands. */
class UtilityCommandsTest {
    @TempDir
    File folder;

    private TestServer start() throws Exception {
        // Switches give and summon from false to true in config.yml before start, since these
        // tests type /give and /summon; Alice joins as op and Bob without rights.
        TestServer server = new TestServer(folder, "config.yml", "give: false", "give: true", "config.yml", "summon: false", "summon: true");
        server.run("join Alice op", "join Bob");
        return server;
    }

    /**
     * Drops styling and keeps only the text, so tagged lore and names can be compared as plain
     * strings.
     */
    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * Checks containment only, so order and extra lines don't matter; the failure message shows
     * the full output.
     */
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
        // Midnight set the time to 18000, and the assertion expects 18001, one tick later.
        assertEquals(18001, world.getTime());

        Location start = alice.getLocation();
        alice.teleport(new Location(world, 50, -60, 50));
        has(s.run("Alice /back"), "[Alice] Teleported your back location!");
        // Only X is compared: /back returns Alice to where she stood before the teleport.
        assertEquals(start.getX(), alice.getLocation().getX());
        bob.teleport(new Location(world, 7, -60, 7));
        has(s.run("Alice /back Bob"), "[Alice] Teleported Bob to their back location!");
        assertEquals(start.getX(), bob.getLocation().getX());
        // Alice's back location is pointed into a world that is then unloaded, so /back can no
        // longer resolve it and she stays in the main world.
        World gone = s.server.createWorld(new WorldCreator("gone"));
        alice.teleport(gone.getSpawnLocation());
        alice.teleport(start);
        s.server.unloadWorld(gone, false);
        has(s.run("Alice /back"), "[Alice] Couldn't parse Alice's back location! Possible corrupted location?");
        assertEquals(world, alice.getWorld());
        // Bob has no op, so the command is unknown to him rather than refused.
        has(s.run("console /back", "Bob /back"), "[CONSOLE] Only players can use this command", "[Bob] Unknown or incomplete command");

        bob.setFireTicks(100);
        alice.setFireTicks(100);
        has(s.run("Alice /ext", "Alice /extinguish Bob"), "[Alice] You've been extinguished!", "[Alice] Bob has been extinguished!");
        // Both fire tick counts must be zero, so their sum is compared with 0.
        assertEquals(0, bob.getFireTicks() + alice.getFireTicks());
        // A burning arrow checks that @e reaches non-player entities too.
        world.spawnEntity(new Location(world, 3, -60, 3), EntityType.ARROW).setFireTicks(50);
        has(s.run("Alice /ext @e", "console /extinguish"), "[Alice] Arrow has been extinguished!", "[CONSOLE] Only players can use this command");

        bob.setFoodLevel(3);
        String out = s.run("Alice /feed Bob -s", "console /feed");
        has(out, "[Alice] Bob has been fed!", "[CONSOLE] Only players can use this command");
        // With -s the target gets no message, so no line for Bob may appear.
        assertFalse(out.contains("[Bob]"), out);
        assertEquals(20, bob.getFoodLevel());

        has(s.run("Alice /fly"), "[Alice] You are now flying");
        assertTrue(alice.getAllowFlight() && alice.isFlying());
        has(s.run("Alice /fly Bob true", "Alice /fly Bob true", "Alice /fly Alice"),
                "[Bob] Bob is now flying", "[Alice] Bob can already fly", "[Alice] You are no longer flying");
        // "/fly Alice" toggles Alice's flight off, while Bob, given an explicit true, keeps
        // flying.
        assertTrue(bob.isFlying() && !alice.getAllowFlight());
        has(s.run("console /fly"), "[CONSOLE] Only players can use this command");

        has(s.run("Alice /flyspeed high", "Alice /flyspeed 5 Bob", "Alice /flyspeed 50", "Alice /flyspeed fast", "console /flyspeed low"),
                "[Alice] Your fly speed has been set to High.", "[Alice] Bob's fly speed has been set to 5.0.",
                "[Alice] Not a valid fly speed value", "[CONSOLE] Only players can use this command");
        // Named levels and numbers both work: "high" gives 1.0, and a number is scaled by a tenth,
        // so 5 gives Bob 0.5, while 50 is rejected.
        assertEquals(1f, alice.getFlySpeed());
        assertEquals(0.5f, bob.getFlySpeed());
        has(s.run("Alice /walkspeed low", "console /walkspeed 3 Bob -s", "Alice /walkspeed 30", "console /walkspeed normal"),
                "[Alice] Your walk speed has been set to Low.", "[CONSOLE] Bob's walk speed has been set to 3.0.",
                "[Alice] Not a valid walk speed value", "[CONSOLE] A player is required to run this command here");
        // "low" gives walk speed 0.12, and 3 gives 0.3, checked with a tolerance for float
        // rounding.
        assertEquals(0.12f, alice.getWalkSpeed());
        assertEquals(0.3f, bob.getWalkSpeed(), 1e-6);

        bob.setHealth(4);
        bob.setFireTicks(80);
        has(s.run("console /heal Bob -e", "console /heal"), "[Bob] You've been healed!", "[CONSOLE] Bob has been healed!",
                "[CONSOLE] A player is required to run this command here");
        assertEquals(20, bob.getHealth());
        // After "/heal Bob -e" Bob is at 20 health and his 80 fire ticks are gone.
        assertEquals(0, bob.getFireTicks());

        bob.getEnderChest().addItem(new ItemStack(Material.STONE));
        has(s.run("Alice /ec Bob", "console /endersee"), "[Alice] opened inventory: Ender Chest (1 items)",
                "[CONSOLE] This command has no implementations for console");
        bob.getInventory().addItem(new ItemStack(Material.STONE), new ItemStack(Material.DIRT));
        // The invsee output carries a warning and an install hint before the opened inventory,
        // which holds the 2 items added.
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

        // Cloning 2 swords to Bob, a bad type, self-cloning through @s and the console are all
        // tried in one run.
        has(s.run("Alice /clone Bob hand 2", "Alice /clone Bob bogus", "Alice /clone @s hand", "console /clone Bob hand"),
                "[Alice] Cloned 2 Diamond Sword to Bob.", "[Alice] Invalid type.", "[CONSOLE] Only players can use this command");
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItem(1).getType());
        // The clone leaves Alice's own stack at 1.
        assertEquals(1, alice.getInventory().getItemInMainHand().getAmount());

        has(s.run("Alice /disenchant sharpness", "Alice /disenchant sharpness", "Alice /disenchant knockback Bob", "Alice /disenchant"),
                "[Alice] Removed enchantment Sharpness from Alice's item", "[Alice] Alice's item does not have that enchantment",
                "[Alice] Removed enchantment Knockback from Bob's item", "[Alice] Removed 1 enchantments from Alice's item");
        assertTrue(alice.getInventory().getItemInMainHand().getEnchantments().isEmpty());
        // Bob's clone had both enchantments and lost only Knockback, so one is left; the bare
        // /disenchant took Alice's last one.
        assertEquals(1, bob.getInventory().getItemInMainHand().getEnchantments().size());

        has(s.run("Alice /durability 1500", "Alice /durability 1562", "Alice /durability -1"),
                "[Alice] Changed the durability of your item to 1500", "[Alice] That durability is too high!", "[Alice] Integer must not be less than 0");
        // A diamond sword's max durability is 1561, so setting durability 1500 leaves damage 1561
        // - 1500 = 61; 1562 is over the max and -1 under the minimum.
        assertEquals(61, ((Damageable) alice.getInventory().getItemInMainHand().getItemMeta()).getDamage());
        has(s.run("Alice /fix"), "[Alice] Successfully repaired your item!");
        assertEquals(0, ((Damageable) alice.getInventory().getItemInMainHand().getItemMeta()).getDamage());
        has(s.run("Alice /durability random"), "[Alice] Changed the durability of your item to");

        // The clone copies the whole inventory, so the sword lands in Bob's main hand.
        has(s.run("Alice /clone Bob inventory"), "[Alice] Cloned your inventory to Bob.");
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getItemInMainHand().getType());
        has(s.run("Alice /hat Bob", "Alice /hat", "Alice /hat", "console /hat"), "[Alice] 1 entities are now wearing that item!",
                "[Alice] You are now wearing that item!", "[Alice] Please hold the item you want to wear.", "[CONSOLE] Only players can use this command");
        assertEquals(Material.DIAMOND_SWORD, bob.getInventory().getHelmet().getType());
        assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getHelmet().getType());
        // Wearing moves the held item to the helmet slot, so her hand is empty and the next /hat
        // is refused.
        assertTrue(alice.getInventory().getItemInMainHand().isEmpty());
        has(s.run("Alice /fix", "Alice /disenchant", "Alice /durability 1"), "[Alice] Please hold an item to fix.",
                "[Alice] Alice is not holding any item", "[Alice] You cannot change the durability of nothing!");

        // All 36 main-inventory slots are filled with stacks of 5 stone, leaving no empty slot.
        for (int i = 0; i < 36; i++) alice.getInventory().setItem(i, new ItemStack(Material.STONE, 5));
        // Kept barrels need 2 free slots and there are none, "bag" is not a type, and the 36
        // stacks fill 27 slots of one shulker and 9 of a second, so 2 shulkers.
        has(s.run("Alice /bundle barrel -k", "Alice /bundle bag", "Alice /bundle SHULKER"),
                "[Alice] You need at least 2 empty slots in your inventory to receive all bundles!",
                "[Alice] Please specify a valid type to bundle your inventory into!", "[Alice] Bundled your inventory into 2 shulkers!");
        ItemStack first = alice.getInventory().getItem(0);
        assertEquals(Material.SHULKER_BOX, first.getType());
        BlockInventoryHolder box = (BlockInventoryHolder) ((BlockStateMeta) first.getItemMeta()).getBlockState();
        // Slot 26 is the last slot of the 27-slot box, so stone there shows the first box was
        // filled to the end.
        assertEquals(Material.STONE, box.getInventory().getItem(26).getType());
        assertTrue(alice.getInventory().getItem(2) == null || alice.getInventory().getItem(2).isEmpty());
        // The 2 shulker items now fit in one chest, and -k keeps the inventory as it was.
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
        // Alice turned god mode on for herself and Bob, so the list names both.
        has(s.run("Alice /godmode list"), "[Alice] Players with god mode enabled: Alice, Bob");
        String out = s.run("Bob damage 100", "Alice hit Bob");
        assertFalse(out.contains("died"), out);
        // With god mode on, a 100-point hit and a player hit leave Bob at full 20 health.
        assertEquals(20, bob.getHealth());
        has(s.run("Alice /godmode clear"), "[Alice] Disabled god mode for 1 players.", "[Alice] Disabled god mode for 2 players.");
        has(s.run("Alice /godmode list", "Alice /godmode Alice false", "console /godmode", "console /godmode Bob", "Bob /godmode"),
                "[Alice] No players have god mode enabled.",
                "[CONSOLE] Only players can use this command", "[CONSOLE] God mode has been enabled for Bob!", "[Bob] Unknown or incomplete command");
        // Once Bob's god mode is turned off, the same 100 damage kills him.
        has(s.run("console /godmode Bob false", "Bob damage 100"), "[CONSOLE] God mode has been disabled for Bob!", "[Bob] Bob died");
        s.close();
    }

    @Test
    void godModeWithHitsAllowedTakesDamageButDoesNotDie() throws Exception {
        // With hits allowed in god mode, damage still lands but cannot be fatal.
        TestServer s = new TestServer(folder, "config.yml", "allow_hitting_in_god_mode: false", "allow_hitting_in_god_mode: true");
        s.run("join Alice op", "join Bob", "Alice /godmode Bob true", "Bob damage 5");
        Player bob = s.server.player("Bob");
        // 20 - 5 = 15: the first 5 damage is taken in full.
        assertEquals(15, bob.getHealth());
        String out = s.run("Bob damage 100", "tick 30");
        assertFalse(out.contains("died"), out);
        // After 100 damage and 30 ticks Bob is still alive with some health left.
        assertTrue(bob.getHealth() > 0 && !bob.isDead());
        s.close();
    }

    @Test
    void itemAndPlayerCommands() throws Exception {
        TestServer server = start();
        Player alice = server.server.player("Alice"), bob = server.server.player("Bob");

        // Nothing held, console, no permission
        has(server.run("Alice /lore hi", "Alice /rename hi", "Alice /maxdurability get", "console /lore hi", "console /itemcooldown stick 3", "Bob /lore hi", "Alice /itemcooldown stick x"),
                "[Alice] You cannot change the lore of nothing!", "[Alice] You cannot rename nothing!", "[Alice] You are not holding an item!",
                "[CONSOLE] Only players can use this command", "[Bob] Unknown or incomplete command", "[Alice] Invalid integer 'x'");

        has(server.run("Alice /give diamond_pickaxe", "Alice /lore one <red>two", "Alice /rename <gold>Pick"), "[Alice] Changed the lore of your item!", "[Alice] Changed the name of your item!");
        ItemStack pick = alice.getInventory().getItemInMainHand();
        // The lore text is split on spaces into one line per word, and the red tag is dropped in
        // plain text.
        assertEquals("[one, two]", pick.getItemMeta().lore().stream().map(UtilityCommandsTest::plain).toList().toString());
        assertEquals("Pick", plain(pick.getItemMeta().displayName()));

        // A diamond pickaxe starts at 1561; set 100 changes it, reset restores 1561, and 0 is
        // below the minimum of 1.
        has(server.run("Alice /maxdurability get", "Alice /maxdurability set 100", "Alice /maxdurability get", "Alice /maxdurability reset", "Alice /maxdurability set 0"),
                "[Alice] The max durability for this item is 1561", "[Alice] Set max durability of that item to 100", "[Alice] The max durability for this item is 100",
                "[Alice] Reset max durability of this item to 1561", "[Alice] Integer must not be less than 1");

        // The cooldown has its own permission node, not the one of /hat
        has(server.run("perm Bob lodestone.bookshelf.commands.utility.itemcooldown", "Bob /itemcooldown ender_pearl 3"), "[Bob] Set cooldown of Ender Pearl to 3 seconds");
        // A positive cooldown on ender pearls shows the command took effect, not only its message.
        assertTrue(bob.getCooldown(Material.ENDER_PEARL) > 0);

        // A bare /nv toggles: on, "on" again reports already enabled, bare again disables it, and
        // "maybe" is rejected.
        has(server.run("Alice /nv", "Alice /nv on", "Alice /nv", "Alice /nv maybe"),
                "[Alice] Night vision enabled.", "[Alice] Night vision is already enabled.", "[Alice] Night vision disabled.", "[Alice] Invalid argument. Use 'on' or 'off'.");
        has(server.run("Alice /nv on Bob", "Alice /nv off Bob", "Alice /nv off Bob", "console /nv on Bob", "console /nv", "console /nv on Zed"),
                "[Alice] Night vision enabled for Bob.", "[Alice] Night vision disabled for Bob.", "[Alice] Night vision is already disabled for Bob.",
                "[CONSOLE] Night vision enabled for Bob.", "[CONSOLE] This command can only be run by a player.");
        // Bob ends with night vision from the console command; Alice's was toggled off.
        assertTrue(bob.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        assertFalse(alice.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        bob.setSaturation(0);
        has(server.run("Alice /saturate Bob -s", "console /saturate"), "[Alice] Bob has been saturated!", "[CONSOLE] Only players can use this command");
        // Saturation goes from 0 to the full 20.
        assertEquals(20f, bob.getSaturation());

        has(server.run("Alice /smite Bob 3", "Alice /smite Bob 0", "console /smite Bob"),
                "[Alice] Bob has been smitten for 3 damage!", "[Alice] Integer must not be less than 1", "[CONSOLE] This command has no implementations for console");
        // 20 - 3 = 17, checked within a small range rather than exactly.
        assertTrue(bob.getHealth() < 17.1 && bob.getHealth() > 16.5, "" + bob.getHealth());
        has(server.run("Alice /gmc", "Alice /smite Alice"), "[Alice] Alice has been smitten for 5 damage!");
        // In creative mode the smite still reports 5 damage, but Alice's health stays at 20.
        assertEquals(20, alice.getHealth());

        has(server.run("Alice /velocity 1 2 3 Bob", "console /velocity 1 2 3", "console /velocity 1 2 x Bob"),
                "[Alice] Set Bob's velocity to 1.0, 2.0, 3.0", "[CONSOLE] A player is required to run this command", "[CONSOLE] Invalid double 'x'");
        // The three arguments are X, Y and Z, so Y is 2.0.
        assertEquals(2.0, bob.getVelocity().getY());

        // Sudo runs with temporary op and takes it back
        has(server.run("Alice /sudo Bob pvp off", "console /sudo @a feed", "Alice /sudo Zed feed"),
                "[Bob] PVP is now disabled!", "[Alice] Successfully executed command as Bob", "[CONSOLE] Successfully executed command as Alice",
                "[Bob] You've been fed!", "[Alice] No targets found");
        // The temporary op given for sudo must be taken back from Bob.
        assertFalse(bob.isOp());
        server.close();
    }

    @Test
    void entitiesAndKills() throws Exception {
        TestServer server = start();
        World world = server.server.getWorlds().get(0);
        Player bob = server.server.player("Bob");
        server.run("Alice /summon cow ~ ~ ~ 3", "console /summon zombie 5 -60 5 2", "Alice /summon pig");
        // 3 cows, 2 zombies and 1 pig make 6 non-player entities.
        assertEquals(6, world.getEntities().stream().filter(e -> !(e instanceof Player)).count());
        has(server.run("console /summon zombie"), "[CONSOLE] You must be a player to execute this command");

        // Cows give 3 kills, the 2 zombies count as hostiles and the pig as the 1 mob, so nothing
        // is left for "all".
        has(server.run("Alice /kill @e[type=cow]", "Alice /killall hostiles", "Alice /killall mobs world -r", "Alice /killall bogus", "Alice /killall all"),
                "[Alice] Killed 3 entities.", "[Alice] Removed 2 Hostiles", "[Alice] Removed 1 Mobs", "[Alice] Invalid Option!", "[Alice] Removed 0 All");
        assertEquals(0, world.getEntities().stream().filter(e -> !(e instanceof Player)).count());

        // Players are always killed, also from the console, and are not counted
        has(server.run("Alice /kill Bob"), "[Bob] Bob died", "[Alice] Killed 0 entities.");
        server.run("Bob respawn");
        has(server.run("console /kill Bob"), "[CONSOLE] Bob died");
        assertTrue(bob.isDead());
        // Bob, without op, cannot use /kill on Alice.
        has(server.run("Bob respawn", "Bob /kill Alice"), "[Bob] Unknown or incomplete command");
        server.close();
    }

    @Test
    void pvpWeatherAndPlaces() throws Exception {
        TestServer server = start();
        Player alice = server.server.player("Alice"), bob = server.server.player("Bob");
        World world = server.server.getWorlds().get(0);

        // A hit between players is stopped while PVP is off; the setting is saved
        has(server.run("Alice /pvp off", "Alice hit Bob", "Alice /pvp off", "Alice /pvp maybe", "Bob /pvp"),
                "[Alice] PVP is now disabled!", "[Alice] PVP is already disabled!", "[Alice] Invalid argument! Use 'on' or 'off'", "[Bob] Unknown or incomplete command");
        // The hit is stopped while PVP is off, so Bob keeps 20 health.
        assertEquals(20, bob.getHealth());
        assertTrue(server.run("console /pvp").contains("[CONSOLE] PVP is now enabled!"));
        server.run("Alice hit Bob");
        // With PVP back on, the same hit takes 1 point.
        assertEquals(19, bob.getHealth());

        world.setStorm(true);
        has(server.run("console /toggledownfall"), "[CONSOLE] Set the weather to clear");
        assertFalse(world.hasStorm());

        // Top: the highest spot in the column, or the lowest above with -l
        has(server.run("Alice /top", "Alice /give stone 3", "Alice click 0 -61 0", "Alice click 0 -60 0", "Alice click 0 -59 0", "Alice /top Alice -l", "console /top"),
                "[Alice] There is nothing above you!", "[Alice] Whoosh!", "[CONSOLE] Only players can use this command");
        // After the placed stones, "/top -l" leaves Alice at Y -57, which the warp below then
        // stores.
        assertEquals(-57, alice.getLocation().getY());

        // Warps
        has(server.run("Alice /warp list", "Alice /warp create home", "Alice /warp create home", "Alice /spawn", "Alice /warp home", "Alice /warp list", "Alice /warp nope"),
                "[Alice] There are no available warps.", "[Alice] Created a warp called \"home\" at 0.5, -57.0, 0.5.", "[Alice] That warp already exists!",
                "[Alice] You have been teleported to the spawn of world", "[Alice] Warped Alice to home at 0.5, -57.0, 0.5",
                "[Alice] There are 1 available warps.", "[Alice] - home", "[Alice] That warp doesn't exist!");
        // The warp saved at Y -57 puts Alice back at -57 after /spawn moved her.
        assertEquals(-57, alice.getLocation().getY());
        has(server.run("Alice /warp delete home", "Alice /warp delete home", "console /warp home"),
                "[Alice] Successfully deleted the warp known as home!", "[Alice] That warp doesn't exist!", "[CONSOLE] This command has no implementations for console");

        // Worlds: flat and void, go (the landing Y is reported), delete
        has(server.run("Alice /world create flatty flat", "Alice /world create voidy void", "Alice /world create create", "Alice /world flatty"),
                "[Alice] World \"flatty\" has been created in", "[Alice] World \"voidy\" has been created in",
                "[Alice] World name cannot be \"delete\" or \"create\"", "[Alice] Teleported to flatty at 0.5, -59, 0.5");
        // The void world is unsafe to land in until Alice is in creative, after which she lands at
        // Y 160.
        has(server.run("Alice /world voidy", "Alice /gmc", "Alice /world voidy", "Alice /world nope", "console /world world", "Alice /spawn world"),
                "[Alice] The location you're at is not safe to teleport to.", "[Alice] Teleported to voidy at 0.5, 160, 0.5",
                "[Alice] That world is invalid.", "[CONSOLE] Only players can use this command");
        // Alice is in voidy when it is deleted, so the delete must also move her out to the main
        // world.
        server.run("Alice /world voidy");
        assertTrue(new File(folder, "voidy").exists());
        has(server.run("Alice /world delete voidy", "Alice /world delete voidy", "Alice /world delete world"),
                "[Alice] World \"voidy\" has been deleted in", "[Alice] World \"voidy\" does not exist", "[Alice] Cannot delete the default world");
        assertEquals("world", alice.getWorld().getName());
        // Deleting a world removes its folder from disk as well.
        assertFalse(new File(folder, "voidy").exists());
        server.close();
    }

    @Test
    void powerTool() throws Exception {
        TestServer server = start();
        Player bob = server.server.player("Bob");
        has(server.run("Alice /pt list", "console /pt list", "Alice /give stick", "Alice /pt list"),
                "[Alice] You must be holding an item to use this command", "[CONSOLE] Only players can use this command", "[Alice] This item is not a power tool");

        // List after each step: [feed], then [feed, -t Bob nightvision], then [-c nightvision on
        // {sender}, feed, -t Bob nightvision]; insert at 9 fails; set 1 swaps feed for "-d 3
        // saturate"; set and remove at 7 both fail.
        has(server.run("Alice /pt add feed", "Alice /pt add -t Bob nightvision", "Alice /pt insert 0 -c nightvision on {sender}", "Alice /pt insert 9 feed",
                        "Alice /pt set 1 -d 3 saturate", "Alice /pt set 7 feed", "Alice /pt remove 7", "Alice /pt list"),
                "[Alice] /feed  added to power tool", "[Alice] /-c nightvision on {sender} inserted at index 0", "[Alice] There isn't a command at that index",
                "[Alice] Set command at index 1 to -d 3 saturate", "Power Tool Commands:\n[Alice] - -c nightvision on {sender}\n[Alice] - -d 3 saturate\n[Alice] - -t Bob nightvision\n");
        has(server.run("Alice /pt insert -1 feed"), "[Alice] There isn't a command at that index");

        // Using it: -c as the console, -t as that player, -d after that many ticks
        server.run("perm Bob lodestone.bookshelf.commands.utility.nightvision");
        String out = server.run("Alice use");
        has(out, "[CONSOLE] Night vision enabled for Alice.", "[Bob] Night vision enabled.");
        // The saturate command carries -d 3, so it hasn't run yet on the use itself.
        assertFalse(out.contains("saturated"), out);
        // Three ticks later the delayed saturate runs.
        has(server.run("tick 3"), "[Alice] You've been saturated!");

        // After reloads each command still runs once per use
        has(server.run("Alice /pt remove 1", "Alice /pt remove 0", "Alice /bookshelf reload", "Alice /bookshelf reload"), "[Alice] Removed command from that index");
        Thread.sleep(150);
        out = server.run("Alice use");
        // After removing indexes 1 and 0 only "-t Bob nightvision" is left, so a single use must
        // print "Night vision" exactly once even after two reloads.
        assertEquals(1, out.split("Night vision", -1).length - 1, out);
        // That one run toggled off the night vision Bob got from the first use.
        assertFalse(bob.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        has(server.run("Alice /pt clear", "Alice /pt list"), "[Alice] Cleared all commands from power tool", "[Alice] This item is not a power tool");
        Thread.sleep(150);
        assertFalse(server.run("Alice use").contains("Night vision"));
        server.close();
    }

    @Test
    void powerToolOnAPlayerRunsItsTargetCommands() throws Exception {
        TestServer server = start();
        // Both commands use the {target} placeholder, and the second runs from the console through
        // -c.
        server.run("Alice /give stick", "Alice /pt add saturate {target}", "Alice /pt add -c heal {target}");
        // Using the stick on Bob fills {target} with Bob's name for both commands.
        has(server.run("Alice use Bob"), "[Bob] You've been saturated!", "[CONSOLE] Bob has been healed!");
        server.close();
    }
}
