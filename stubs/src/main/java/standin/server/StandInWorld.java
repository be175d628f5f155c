// Stand-in game server: a world with time, weather, game rules, entities and blocks (a map over flat or void terrain).
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps a world's blocks, containers, game rules, entities, clock and weather in memory, reading
 * its environment and terrain from a level.dat properties file or writing one on first creation.
 * Each tick advances the clock and weather, then lets the nearest living player pick up items
 * within 1.5 blocks or become the target of monsters within 16. Unset blocks follow a fixed
 * bedrock, dirt and grass layer pattern unless the terrain is void.
 */
public class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Environment environment;
    private final boolean flat;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, StandInContainer> containers = new HashMap<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>(Map.of(GameRule.DO_DAYLIGHT_CYCLE, true));
    final List<Entity> entities = new ArrayList<>();
    private long fullTime;
    private boolean storm;
    private int weatherDuration;

    StandInWorld(StandInServer server, WorldCreator creator) {
        this.server = server;
        this.name = creator.name();
        File levelDat = new File(new File(server.folder, name), "level.dat");
        Properties level = new Properties();
        try {
            if (levelDat.isFile()) {
                level.load(Files.newBufferedReader(levelDat.toPath()));
            } else {
                level.setProperty("environment", creator.environment().name());
                level.setProperty("terrain", creator.generator() != null ? "void" : creator.type() == WorldType.FLAT ? "flat" : "normal");
                levelDat.getParentFile().mkdirs();
                level.store(Files.newBufferedWriter(levelDat.toPath()), "Stand-in world");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read or write " + levelDat, e);
        }
        this.environment = Environment.valueOf(level.getProperty("environment", "NORMAL"));
        this.flat = !level.getProperty("terrain", "flat").equals("void");
    }

    void tick() {
        if (Boolean.TRUE.equals(gameRules.get(GameRule.DO_DAYLIGHT_CYCLE))) {
            fullTime++;
        }
        if (weatherDuration > 0 && --weatherDuration == 0) {
            storm = !storm;
        }
        // Players pick up items within 1.5 blocks; a monster targets the nearest player within 16.
        for (Entity entity : List.copyOf(entities)) {
            Player near = getPlayers().stream().filter(player -> !player.isDead())
                    .min(Comparator.comparingDouble(player -> player.getLocation().distanceSquared(entity.getLocation()))).orElse(null);
            double distance = near == null ? Double.MAX_VALUE : near.getLocation().distanceSquared(entity.getLocation());
            if (entity instanceof Item item && distance <= 2.25 && new PlayerAttemptPickupItemEvent(near, item, 0).callEvent()) {
                item.remove();
                server.print(near.getName(), "picked up " + item.getName());
            } else if (entity instanceof StandInEntity.MonsterImpl monster && distance <= 256 && monster.target != near
                    && new EntityTargetEvent(monster, near, EntityTargetEvent.TargetReason.CLOSEST_PLAYER).callEvent()) {
                monster.target = near;
                server.print(monster.getName(), "targets " + near.getName());
            }
        }
    }

    Material typeAt(int x, int y, int z) {
        Material type = blocks.get(List.of(x, y, z));
        if (type != null || !flat) {
            return type == null ? Material.AIR : type;
        }
        if (environment == Environment.NETHER) {
            return y == 0 || y == 127 ? Material.BEDROCK : Material.AIR;
        }
        return y == -64 ? Material.BEDROCK : y == -63 || y == -62 ? Material.DIRT : y == -61 ? Material.GRASS_BLOCK : Material.AIR;
    }

    private static List<Integer> key(Block block) {
        return List.of(block.getLocation().getBlockX(), block.getLocation().getBlockY(), block.getLocation().getBlockZ());
    }

    void setType(Block block, Material type) {
        blocks.put(key(block), type);
        containers.remove(key(block));
    }

    StandInContainer container(Block block) {
        return containers.computeIfAbsent(key(block), k -> {
            StandInContainer container = new StandInContainer(block.getType());
            ((StandInInventory) container.getInventory()).location = block.getLocation();
            return container;
        });
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public int getMinHeight() {
        return environment == Environment.NORMAL ? -64 : 0;
    }

    @Override
    public int getMaxHeight() {
        return environment == Environment.NORMAL ? 320 : 256;
    }

    @Override
    public long getTime() {
        return fullTime % 24000;
    }

    @Override
    public void setTime(long time) {
        long margin = (time - fullTime) % 24000;
        fullTime += margin < 0 ? margin + 24000 : margin;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // A rule that was never set gives null in this stub, whereas a Bukkit world reports the
        // rule's default value.
        return (T) gameRules.get(rule);
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        gameRules.put(rule, newValue);
        return true;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<Player> getPlayers() {
        return entities.stream().filter(entity -> entity instanceof Player).map(entity -> (Player) entity).toList();
    }

    @Override
    public boolean hasStorm() {
        return storm;
    }

    @Override
    public void setStorm(boolean hasStorm) {
        this.storm = hasStorm;
        this.weatherDuration = 0;
    }

    @Override
    public void setWeatherDuration(int duration) {
        this.weatherDuration = duration;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, !flat ? 64 : environment == Environment.NETHER ? 1 : -60, 0.5);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        if (!type.isSpawnable()) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type.getKey());
        }
        StandInEntity entity = StandInEntity.create(server, type, location);
        entities.add(entity);
        return entity;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        // The ItemStack argument is ignored here, unlike Bukkit, where the dropped item entity
        // carries that stack.
        return (Item) spawnEntity(location, EntityType.ITEM);
    }

    @Override
    public LightningStrike strikeLightningEffect(Location loc) {
        return (LightningStrike) StandInEntity.create(server, EntityType.LIGHTNING_BOLT, loc);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }
}
