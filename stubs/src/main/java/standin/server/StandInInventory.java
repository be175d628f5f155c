// Stand-in game server: an inventory of item slots (null = empty); getItem returns the stored stack itself, as the game's mirror does.
package standin.server;

import java.util.Arrays;
import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryType type;
    // Where the block of a placed container is; null for any other inventory.
    Location location;

    public StandInInventory(InventoryType type) {
        this.items = new ItemStack[type.getDefaultSize()];
        this.type = type;
    }

    public Component title() {
        return type.defaultTitle();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return item == null || item.isEmpty() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i].clone();
            int storage = getStorageContents().length;
            for (int slot = 0; slot < storage && stack.getAmount() > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(stack) && present.getAmount() < present.getMaxStackSize()) {
                    int moved = Math.min(stack.getAmount(), present.getMaxStackSize() - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    stack.setAmount(stack.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < storage && stack.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(stack.getAmount(), stack.getMaxStackSize()));
                    setItem(slot, placed);
                    stack.setAmount(stack.getAmount() - placed.getAmount());
                }
            }
            if (stack.getAmount() > 0) {
                leftover.put(i, stack);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    // Items in the inventory, for the line printed when it is opened.
    int count() {
        return (int) Arrays.stream(getContents()).filter(item -> item != null).count();
    }
}
