/*
 * Read access to registered custom items, either all of them or one looked up by id, giving null
 * when no item matches.
 */
package gg.melravel.bookshelfapi.api.manager;

import gg.melravel.bookshelfapi.api.item.CustomItem;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface ICustomItemManager {
    Collection<CustomItem> getItems();

    @Nullable CustomItem getItemById(String id);
}
