/*
 * Checks for a newer release and announces it. The constructor starts an async task that fetches
 * the version list and keeps the highest number according to compare(). Only when that number
 * differs from the running version is it stored in latestVersion. The join handler reads that
 * field, which is volatile because the async thread writes it. The listener is not registered
 * here, so join notices appear only if the caller registers it.
 */
package gg.melravel.bookshelfapi.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the list of published versions (a JSON array of objects with "version_number") once, off
 * the main thread. When one is newer than the running version, the console is told, and so is
 * every op or holder of the /bookshelf permission who joins.
 */
public class VersionUpdater implements Listener {
    private final String name;
    private final String pageUrl;
    private volatile String latestVersion;

    public VersionUpdater(JavaPlugin plugin, String name, String pageUrl, String versionApiUrl, String currentVersion) {
        this.name = name;
        this.pageUrl = pageUrl;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(versionApiUrl).openConnection();
                // Both timeouts are 5000 ms, so a slow or unreachable service ends up in the catch
                // below rather than holding the async thread with no limit.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String newest = currentVersion;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement version : JsonParser.parseReader(reader).getAsJsonArray()) {
                        String number = version.getAsJsonObject().get("version_number").getAsString();
                        if (compare(number, newest) > 0) newest = number;
                    }
                }
                // When no entry is above the running version, nothing is logged and latestVersion
                // stays null, so joins show nothing.
                if (newest.equals(currentVersion)) return;
                latestVersion = newest;
                plugin.getLogger().warning(String.format("%s %s is out (running %s): %s", name, newest, currentVersion, pageUrl));
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for " + name + " updates: " + e.getMessage());
            }
        });
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (latestVersion == null || !(player.isOp() || player.hasPermission("lodestone.bookshelf.commands.bookshelf"))) return;
        player.sendMessage(MiniMessageHelper.deserialize("<yellow>%s %s is out! <click:open_url:'%s'><underlined>Download it here</underlined></click>",
                name, latestVersion, pageUrl));
    }

    /**
     * Compares the numbers of two versions part by part, e.g. "v2.0.10" is above "2.0.9".
     */
    private static int compare(String a, String b) {
        // Everything except digits and dots is stripped before splitting, so a prefix such as "v"
        // or a suffix such as "-beta" does not affect the order.
        String[] left = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] right = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = part(left, i) - part(right, i);
            if (difference != 0) return difference;
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        // A missing or empty part counts as 0, so "1.2" equals "1.2.0", and "1..3" reads as 1, 0,
        // 3.
        return index < parts.length && !parts[index].isEmpty() ? Integer.parseInt(parts[index]) : 0;
    }
}
