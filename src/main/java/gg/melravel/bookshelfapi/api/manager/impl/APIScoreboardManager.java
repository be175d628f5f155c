package gg.melravel.bookshelfapi.api.manager.impl;

import gg.melravel.bookshelfapi.api.board.AbstractBoard;
import gg.melravel.bookshelfapi.api.manager.IScoreboardManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps one board per player. A board is updated once when added and then on every interval of
 * startScoreboard. Subclasses add their own event handlers, so it registers itself as a listener.
 */
public class APIScoreboardManager implements IScoreboardManager, Listener {
    private final Map<UUID, AbstractBoard> boards = new HashMap<>();
    private BukkitTask task;

    public APIScoreboardManager(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void addPlayer(Player player, AbstractBoard scoreboard) {
        addPlayer(player.getUniqueId(), scoreboard);
    }

    @Override
    public void addPlayer(UUID uuid, AbstractBoard scoreboard) {
        boards.put(uuid, scoreboard);
        scoreboard.update();
    }

    @Override
    public void removePlayer(Player player) {
        removePlayer(player.getUniqueId());
    }

    /**
     * The player gets the server's main scoreboard and an empty tab header and footer back.
     */
    @Override
    public void removePlayer(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        if (boards.remove(uuid) == null || player == null) return;
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
    }

    @Override
    public boolean hasScoreboard(Player player) {
        return hasScoreboard(player.getUniqueId());
    }

    @Override
    public boolean hasScoreboard(UUID uuid) {
        return boards.containsKey(uuid);
    }

    @Override
    public Map<UUID, AbstractBoard> getAllScoreboards() {
        return boards;
    }

    @Override
    public void startScoreboard(JavaPlugin plugin, int interval) {
        endScoreboard();
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> boards.values().forEach(AbstractBoard::update), interval, interval);
    }

    @Override
    public void endScoreboard() {
        if (task != null) task.cancel();
        task = null;
    }
}
