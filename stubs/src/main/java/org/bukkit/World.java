// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

public interface World extends WorldInfo {
    long getTime();

    void setTime(long time);

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    List<Entity> getEntities();

    List<Player> getPlayers();

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    void setWeatherDuration(int duration);

    Location getSpawnLocation();

    int getMaxHeight();

    int getMinHeight();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    LightningStrike strikeLightningEffect(Location loc);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void playSound(Location location, String sound, float volume, float pitch);

    enum Environment {
        NORMAL, NETHER
    }
}
