// Stand-in of the Paper API for running Bookshelf outside a game server. Its members are
// synchronized, since the plug-in sets values from several async tasks at once.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemoryConfiguration root;
    private final String fullPath;

    protected MemorySection() {
        // Throws ClassCastException unless this is a MemoryConfiguration, where Bukkit accepts any
        // Configuration and throws IllegalStateException otherwise.
        this.root = (MemoryConfiguration) this;
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        // Only a MemorySection parent works here; Bukkit takes any section that has a root, and
        // throws IllegalArgumentException for a null parent or path.
        MemorySection section = (MemorySection) parent;
        this.root = section.root;
        this.fullPath = section.fullPath.isEmpty() ? path : section.fullPath + "." + path;
    }

    private ConfigurationSection defaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        return fullPath.isEmpty() ? defaults : defaults.getConfigurationSection(fullPath);
    }

    @Override
    public synchronized Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection defaults = defaultSection();
        if (defaults != null && root.copyDefaults()) {
            keys.addAll(defaults.getKeys(deep));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) {
            values.put(key, get(key));
        }
        return values;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null || root.copyDefaults() && contains(path);
    }

    @Override
    public Object get(String path) {
        ConfigurationSection defaults = defaultSection();
        return get(path, defaults == null ? null : defaults.get(path));
    }

    @Override
    public synchronized Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public synchronized void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection section = map.get(head) instanceof ConfigurationSection s ? s : value == null ? null : createSection(head);
            if (section != null) {
                section.set(path.substring(dot + 1), value);
            }
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof ConfigurationSection section) {
            // A section value is copied into a new child section here, recursing through nested
            // sections; Bukkit stores the given section object itself.
            ConfigurationSection copy = createSection(path);
            section.getValues(false).forEach(copy::set);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public synchronized ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection section = map.get(head) instanceof ConfigurationSection s ? s : createSection(head);
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (getList(path) != null) {
            for (Object object : getList(path)) {
                if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) {
                    result.add(object.toString());
                }
            }
        }
        return result;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public void addDefault(String path, Object value) {
        root.addDefault(fullPath.isEmpty() ? path : fullPath + "." + path, value);
    }

    @Override
    public String toString() {
        // Bukkit's MemorySection also names the root's class in this string.
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
