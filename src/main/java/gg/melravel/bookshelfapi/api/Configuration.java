/*
 * Wraps one YAML file under the plug-in's data folder. initialize() copies the bundled default
 * when no file exists, then loads the file into memory. The getters and setters work on that
 * in-memory copy, and save() writes it back to disk. initialize() must run before any other
 * method, because the configuration field is null until then. Player entries are stored as
 * sections keyed by the UUID's string form.
 */
package gg.melravel.bookshelfapi.api;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * A YAML file at the given path under the data folder, first copied from the one bundled in the
 * jar. Player data is kept as one section per unique id.
 */
public class Configuration {
    private final JavaPlugin plugin;
    private final String path;
    private final File file;
    private YamlConfiguration configuration;

    public Configuration(JavaPlugin plugin, String path) {
        this.plugin = plugin;
        this.path = path;
        this.file = new File(plugin.getDataFolder(), path);
    }

    /**
     * Creates the file when missing and (re)loads it.
     */
    public void initialize() {
        // With replace set to false, saveResource copies the jar's file only when none exists, so
        // edits on disk are kept. Calling initialize() again rereads the file and drops any set()
        // calls not yet saved.
        if (!file.exists()) plugin.saveResource(path, false);
        configuration = YamlConfiguration.loadConfiguration(file);
    }

    public int getInt(String key) {
        return configuration.getInt(key);
    }

    public int getInt(String key, int def) {
        return configuration.getInt(key, def);
    }

    public boolean getBoolean(String key) {
        return configuration.getBoolean(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return configuration.getBoolean(key, def);
    }

    public String getString(String key) {
        return configuration.getString(key);
    }

    public String getString(String key, String def) {
        return configuration.getString(key, def);
    }

    public List<String> getStringList(String key) {
        return configuration.getStringList(key);
    }

    public void set(String key, Object value) {
        configuration.set(key, value);
    }

    /**
     * Keys by uuid.toString(), as getSection does, so a section written here is found again with
     * the same UUID.
     */
    public void set(UUID uuid, ConfigurationSection section) {
        configuration.set(uuid.toString(), section);
    }

    public @Nullable ConfigurationSection getSection(UUID uuid) {
        return configuration.getConfigurationSection(uuid.toString());
    }

    /**
     * A failed write is logged.
     */
    public void save() {
        try {
            configuration.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save " + path + ": " + e.getMessage());
        }
    }
}
