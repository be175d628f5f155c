// Stand-in of the Paper API for running Bookshelf outside a game server.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private double reviveHealth;

    /**
     * The drops list is ignored and not kept, unlike Paper's event, which returns it from
     * getDrops.
     */
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) {
        super(entity);
    }

    public double getReviveHealth() {
        return reviveHealth;
    }

    public void setReviveHealth(double reviveHealth) {
        this.reviveHealth = reviveHealth;
    }
}
