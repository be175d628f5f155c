// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit;

public enum Sound implements Keyed {
    BLOCK_CHEST_OPEN("block.chest.open"),
    BLOCK_ENDER_CHEST_OPEN("block.ender_chest.open"),
    ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
