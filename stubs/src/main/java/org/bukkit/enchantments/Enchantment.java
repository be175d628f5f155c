// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = define("protection", 4, Enchantment::isArmor);
    public static final Enchantment SHARPNESS = define("sharpness", 5, type -> type.name().endsWith("_SWORD") || type.name().endsWith("_AXE"));
    public static final Enchantment KNOCKBACK = define("knockback", 2, type -> type.name().endsWith("_SWORD"));

    public abstract int getMaxLevel();

    public abstract boolean canEnchantItem(ItemStack item);

    /**
     * Only the three constants defined below are registered, so any other key gives null here,
     * where Paper looks up every vanilla enchantment in its registry.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    private static boolean isArmor(Material type) {
        String name = type.name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    private static Enchantment define(String name, int maxLevel, Predicate<Material> target) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        Enchantment enchantment = new Enchantment() {
            @Override
            public NamespacedKey getKey() {
                return key;
            }

            @Override
            public int getMaxLevel() {
                return maxLevel;
            }

            @Override
            public boolean canEnchantItem(ItemStack item) {
                return target.test(item.getType());
            }

            @Override
            public String toString() {
                return "Enchantment[" + key + "]";
            }
        };
        BY_KEY.put(key, enchantment);
        return enchantment;
    }
}
