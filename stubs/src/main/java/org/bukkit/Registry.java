// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;

public interface Registry<T extends Keyed> {
    Registry<Enchantment> ENCHANTMENT = Enchantment::getByKey;
    Registry<EntityType> ENTITY_TYPE = key -> find(EntityType.values(), key);
    Registry<Material> MATERIAL = key -> find(Material.values(), key);

    T get(NamespacedKey key);

    private static <T extends Keyed> T find(T[] values, NamespacedKey key) {
        for (T value : values) {
            if (value.getKey().equals(key)) {
                return value;
            }
        }
        return null;
    }
}
