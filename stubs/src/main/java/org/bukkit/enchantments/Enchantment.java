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
    public static final Enchantment FEATHER_FALLING = define("feather_falling", 4, type -> type.name().endsWith("_BOOTS"));
    public static final Enchantment SHARPNESS = define("sharpness", 5, type -> type.name().endsWith("_SWORD") || type.name().endsWith("_AXE"));
    public static final Enchantment KNOCKBACK = define("knockback", 2, type -> type.name().endsWith("_SWORD"));
    public static final Enchantment FIRE_ASPECT = define("fire_aspect", 2, type -> type.name().endsWith("_SWORD"));
    public static final Enchantment LOOTING = define("looting", 3, type -> type.name().endsWith("_SWORD"));
    public static final Enchantment EFFICIENCY = define("efficiency", 5, Enchantment::isTool);
    public static final Enchantment SILK_TOUCH = define("silk_touch", 1, Enchantment::isTool);
    public static final Enchantment FORTUNE = define("fortune", 3, Enchantment::isTool);
    public static final Enchantment POWER = define("power", 5, type -> type == Material.BOW);
    public static final Enchantment INFINITY = define("infinity", 1, type -> type == Material.BOW);
    public static final Enchantment UNBREAKING = define("unbreaking", 3, type -> type.getMaxDurability() > 0);
    public static final Enchantment MENDING = define("mending", 1, type -> type.getMaxDurability() > 0);

    public abstract int getMaxLevel();

    public abstract boolean canEnchantItem(ItemStack item);

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    private static boolean isArmor(Material type) {
        String name = type.name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    private static boolean isTool(Material type) {
        return type.name().endsWith("_PICKAXE") || type.name().endsWith("_AXE");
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
