// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    PLAYER(Player.class),
    ZOMBIE(Monster.class),
    COW(Animals.class),
    PIG(Animals.class),
    ITEM(Item.class),
    ARROW(Projectile.class),
    LIGHTNING_BOLT(LightningStrike.class);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public boolean isSpawnable() {
        return this != PLAYER;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
