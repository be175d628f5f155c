package gg.melravel.bookshelfapi.api.compat;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Reaches attributes by constant name, so a name missing on this server version does nothing.
 * Later versions dropped the GENERIC_/PLAYER_ prefixes, so the name is also tried without it.
 */
public class AttributeCompat {
    public static void setAttribute(Player player, String name, double value) {
        AttributeInstance instance = getInstance(player, name);
        if (instance != null) instance.setBaseValue(value);
    }

    public static double getAttribute(Player player, String name) {
        AttributeInstance instance = getInstance(player, name);
        return instance == null ? 0 : instance.getBaseValue();
    }

    private static @Nullable AttributeInstance getInstance(Player player, String name) {
        for (String field : new String[] {name, name.replaceFirst("^(GENERIC|PLAYER)_", "")}) {
            try {
                return player.getAttribute((Attribute) Attribute.class.getField(field).get(null));
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
