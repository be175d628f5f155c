// Stand-in game server: a player; what is sent to them prints as [NAME] text. The server keeps them after they quit, for a rejoin.
package standin.server;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory();
    private final StandInInventory enderChest = new StandInInventory(InventoryType.ENDER_CHEST);
    private final StandInInventory crafting = new StandInInventory(InventoryType.CRAFTING);
    private final Map<Material, Long> cooldowns = new HashMap<>();
    private final Map<UUID, Set<Plugin>> hidden = new HashMap<>();
    private boolean online;
    private InetAddress address;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private float saturation = 5;
    private boolean allowFlight;
    private boolean flying;
    private float flySpeed = 0.1f;
    private float walkSpeed = 0.2f;
    private ItemStack cursor;
    private Scoreboard scoreboard;
    private String actionBar;
    private Component header = Component.empty();
    private Component footer = Component.empty();
    private String tab = " / ";
    private String sidebar;
    InventoryView openView;

    StandInPlayer(StandInServer server, UUID uuid, String name, Location spawn) {
        super(server, uuid, EntityType.PLAYER, spawn);
        this.name = name;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    void join(InetAddress address) {
        this.address = address;
        if (!server.worlds.containsValue((StandInWorld) getWorld())) {
            location = server.getWorlds().get(0).getSpawnLocation();
        }
        online = true;
        ((StandInWorld) getWorld()).entities.add(this);
    }

    void leave() {
        online = false;
        ((StandInWorld) getWorld()).entities.remove(this);
    }

    void quit(Component message) {
        server.quit(this, message);
    }

    void respawn(Location at) {
        dead = false;
        killer = null;
        health = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        foodLevel = 20;
        saturation = 5;
        setFireTicks(0);
        new ArrayList<>(potions.keySet()).forEach(this::removePotionEffect);
        moveTo(at);
    }

    // Prints the tab list and the sidebar when they changed during the tick.
    void tick() {
        String now = StandInServer.plain(header) + " / " + StandInServer.plain(footer);
        if (!now.equals(tab)) {
            tab = now;
            server.print(name, "tab: " + now);
        }
        now = ((StandInScoreboard) scoreboard).sidebar();
        if (!Objects.equals(now, sidebar)) {
            sidebar = now;
            server.print(name, now == null ? "sidebar removed" : "sidebar: " + now);
        }
    }

    InventoryView ownView() {
        return new StandInView(crafting, this);
    }

    @Override
    void die() {
        // The drops only go into the event; afterwards the inventory is neither emptied nor
        // dropped into the world, as Paper does unless the event keeps the inventory.
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        Component message = Component.text(killer == null ? name + " died" : name + " was slain by " + killer.getName());
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, message);
        if (!event.callEvent()) {
            health = event.getReviveHealth();
            return;
        }
        dead = true;
        health = 0;
        if (event.deathMessage() != null) {
            server.broadcast(event.deathMessage());
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(net.kyori.adventure.identity.Identity source, Component message, net.kyori.adventure.audience.MessageType type) {
        if (online) {
            server.print(name, StandInServer.plain(message));
        }
    }

    @Override
    public void sendActionBar(Component message) {
        String text = StandInServer.plain(message);
        if (online && !text.equals(actionBar)) {
            actionBar = text;
            server.print(name, "action bar: " + text);
        }
    }

    @Override
    public void showTitle(Title title) {
        String subtitle = StandInServer.plain(title.subtitle());
        if (online) {
            server.print(name, "title: " + StandInServer.plain(title.title()) + (subtitle.isEmpty() ? "" : " / " + subtitle));
        }
    }

    @Override
    public void sendPlayerListHeader(Component header) {
        this.header = header;
    }

    @Override
    public void sendPlayerListFooter(Component footer) {
        this.footer = footer;
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        // An op passes every node here; in Paper a node set to false, or one registered with a
        // false or not-op default, fails even for an op, and a node whose default is true passes
        // for everyone.
        return isOp() || server.permissions.getOrDefault(getUniqueId(), Set.of()).contains(node.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isOp() {
        return server.ops.contains(getUniqueId());
    }

    @Override
    public void setOp(boolean value) {
        if (value) {
            server.ops.add(getUniqueId());
        } else {
            server.ops.remove(getUniqueId());
        }
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (location.getWorld() == null) throw new IllegalArgumentException("location.world");
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        return event.callEvent() && super.teleport(event.getTo(), cause);
    }

    @Override
    public Component displayName() {
        return Component.text(name);
    }

    /**
     * The port is always 25565 here; Paper gives the address and port the client actually
     * connected from.
     */
    @Override
    public InetSocketAddress getAddress() {
        return online ? new InetSocketAddress(address, 25565) : null;
    }

    @Override
    public void kick(Component message) {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous player kick!");
        }
        if (online) {
            server.print(name, "kicked: " + StandInServer.plain(message));
            quit(Component.text(name + " left the game", NamedTextColor.YELLOW));
        }
    }

    @Override
    public boolean isSneaking() {
        return false;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        this.saturation = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
        this.flying &= flight;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = value;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public void setFlySpeed(float value) {
        this.flySpeed = checkSpeed(value);
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        this.walkSpeed = checkSpeed(value);
    }

    private static float checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is too " + (value < -1 ? "low" : "high"));
        }
        return value;
    }

    /**
     * Always 0 here, unlike Paper, which reports the measured latency of the connection.
     */
    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.containsKey(player.getUniqueId());
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        if (player != this) {
            hidden.computeIfAbsent(player.getUniqueId(), key -> new HashSet<>()).add(plugin);
        }
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        Set<Plugin> by = hidden.get(player.getUniqueId());
        if (by != null && by.remove(plugin) && by.isEmpty()) {
            hidden.remove(player.getUniqueId());
        }
    }

    @Override
    public void clearResourcePacks() {
        server.print(name, "resource packs cleared");
    }

    /**
     * Does nothing and prints nothing here; Paper plays the sound to this player.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public StandInPlayerInventory getEquipment() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired here, and the view already open is simply replaced; Paper
        // fires the open event, which can cancel the opening, and closes the previous view first.
        StandInInventory top = (StandInInventory) inventory;
        StandInView view = new StandInView(top, this);
        openView = view;
        server.print(name, "opened inventory: " + StandInServer.plain(top.title()) + " (" + top.count() + " items)");
        return view;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        cooldowns.put(material, server.scheduler.currentTick + ticks);
    }

    @Override
    public int getCooldown(Material material) {
        return (int) Math.max(0, cooldowns.getOrDefault(material, 0L) - server.scheduler.currentTick);
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        // No PlayerGameModeChangeEvent is fired here, and spectator mode leaves flying as it was;
        // Paper fires the event first and turns flying on for spectators.
        this.gameMode = mode;
        setAllowFlight(mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR);
    }
}
