// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR(-1, 64, 0),
    LAVA(-1, 64, 0),
    STONE(1),
    DIRT(1),
    GRASS_BLOCK(1),
    BEDROCK(1),
    CHEST(1),
    BARREL(1),
    SHULKER_BOX(0, 1, 1),
    CARVED_PUMPKIN(1),
    STICK(0),
    ENDER_PEARL(0, 16, 0),
    DIAMOND_SWORD(1561),
    DIAMOND_PICKAXE(1561),
    DIAMOND_AXE(1561),
    TURTLE_HELMET(275),
    ELYTRA(432),
    LEATHER_HELMET(55),
    LEATHER_CHESTPLATE(80),
    LEATHER_LEGGINGS(75),
    LEATHER_BOOTS(65),
    CHAINMAIL_HELMET(165),
    CHAINMAIL_CHESTPLATE(240),
    CHAINMAIL_LEGGINGS(225),
    CHAINMAIL_BOOTS(195),
    IRON_HELMET(165),
    IRON_CHESTPLATE(240),
    IRON_LEGGINGS(225),
    IRON_BOOTS(195),
    GOLDEN_HELMET(77),
    GOLDEN_CHESTPLATE(112),
    GOLDEN_LEGGINGS(105),
    GOLDEN_BOOTS(91),
    DIAMOND_HELMET(363),
    DIAMOND_CHESTPLATE(528),
    DIAMOND_LEGGINGS(495),
    DIAMOND_BOOTS(429),
    NETHERITE_HELMET(407),
    NETHERITE_CHESTPLATE(592),
    NETHERITE_LEGGINGS(555),
    NETHERITE_BOOTS(481);

    private final short maxDurability;
    private final int maxStackSize;
    // -1 a block one passes through, 1 a solid block, 0 an item only
    private final int block;

    Material(int durabilityOrBlock) {
        this(durabilityOrBlock > 1 ? durabilityOrBlock : 0, durabilityOrBlock > 1 ? 1 : 64, durabilityOrBlock > 1 ? 0 : durabilityOrBlock);
    }

    Material(int maxDurability, int maxStackSize, int block) {
        this.maxDurability = (short) Math.max(0, maxDurability);
        this.maxStackSize = maxStackSize;
        this.block = maxDurability < 0 ? -1 : block;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isBlock() {
        return block != 0;
    }

    public boolean isSolid() {
        return block == 1;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isEmpty() {
        return isAir();
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
