/*
 * Collects a type, a title and lore lines through chained setters. build() then makes a stack with
 * them and tags it with the item's id. The constructor is package-private, so builders come only
 * from within this package, as CustomItem.getBuilder() does.
 */
package gg.melravel.bookshelfapi.api.item;

import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds a custom item's stack. Title and lore are MiniMessage, shown without the default
 * italics.
 */
public class ItemBuilder {
    private final String id;
    private Material type;
    private Component title;
    private final List<Component> lore = new ArrayList<>();

    ItemBuilder(String id) {
        this.id = id;
    }

    public ItemBuilder type(Material type) {
        this.type = type;
        return this;
    }

    public ItemBuilder title(String title) {
        this.title = MiniMessageHelper.deserialize(title).decoration(TextDecoration.ITALIC, false);
        return this;
    }

    /**
     * Each call appends to the lore, so lore("a").lore("b") gives two lines in that order.
     */
    public ItemBuilder lore(String... lines) {
        for (String line : lines) {
            lore.add(MiniMessageHelper.deserialize(line).decoration(TextDecoration.ITALIC, false));
        }
        return this;
    }

    public ItemStack build() {
        // type has no default, so it must be set before build() is called.
        ItemStack item = new ItemStack(type);
        item.editMeta(meta -> {
            if (title != null) meta.displayName(title);
            if (!lore.isEmpty()) meta.lore(lore);
            // The id is written on every build, whether or not a title or lore was set.
            meta.getPersistentDataContainer().set(CustomItem.ID_KEY, PersistentDataType.STRING, id);
        });
        return item;
    }
}
