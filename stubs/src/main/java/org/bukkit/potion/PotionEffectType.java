// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType NIGHT_VISION = define("night_vision");

    private static PotionEffectType define(String name) {
        NamespacedKey key = NamespacedKey.minecraft(name);
        return new PotionEffectType() {
            @Override
            public NamespacedKey getKey() {
                return key;
            }
        };
    }
}
