// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.attribute;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Attribute implements Keyed {
    GENERIC_MAX_HEALTH("generic.max_health", 20),
    GENERIC_KNOCKBACK_RESISTANCE("generic.knockback_resistance", 0),
    GENERIC_GRAVITY("generic.gravity", 0.08),
    GENERIC_SCALE("generic.scale", 1),
    PLAYER_BLOCK_INTERACTION_RANGE("player.block_interaction_range", 4.5),
    PLAYER_ENTITY_INTERACTION_RANGE("player.entity_interaction_range", 3);

    private final NamespacedKey key;
    private final double defaultValue;

    Attribute(String key, double defaultValue) {
        this.key = NamespacedKey.minecraft(key.toLowerCase(Locale.ROOT));
        this.defaultValue = defaultValue;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    // Stand-in helper: the game's base value of this attribute.
    public double defaultValue() {
        return defaultValue;
    }
}
