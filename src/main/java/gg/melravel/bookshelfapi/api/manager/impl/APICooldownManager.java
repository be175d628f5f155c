package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.manager.ICooldownManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps, per player and key, the time a cooldown ends. Commands set cooldowns from storage
 * callbacks too, so the map is concurrent.
 */
public class APICooldownManager implements ICooldownManager {
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();

    public APICooldownManager(JavaPlugin plugin) {}

    @Override
    public void setCooldown(Player player, String key, long milliseconds) {
        cooldowns.put(player.getUniqueId() + ":" + key, System.currentTimeMillis() + milliseconds);
    }

    @Override
    public boolean hasCooldown(Player player, String key) {
        return cooldowns.getOrDefault(player.getUniqueId() + ":" + key, 0L) > System.currentTimeMillis();
    }
}
