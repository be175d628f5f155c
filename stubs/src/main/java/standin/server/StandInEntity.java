// Stand-in game server: an entity (living ones carry health, attributes, potion effects and equipment); the nested classes give each entity type its interfaces.
package standin.server;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    final StandInServer server;
    private final UUID uuid;
    private final EntityType type;
    Location location;
    boolean dead;
    private boolean removed;
    private final List<Entity> passengers = new ArrayList<>();
    private StandInEntity vehicle;
    private int fireTicks;
    private boolean glowing;
    private Vector velocity = new Vector();
    double health;
    private double lastDamage;
    Player killer;
    private final Map<Attribute, Instance> attributes = new EnumMap<>(Attribute.class);
    final Map<PotionEffectType, PotionEffect> potions = new LinkedHashMap<>();
    private final Map<PotionEffectType, Long> potionEnds = new LinkedHashMap<>();
    final StandInPlayerInventory equipment;

    StandInEntity(StandInServer server, UUID uuid, EntityType type, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
        this.equipment = new StandInPlayerInventory();
        this.health = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    static StandInEntity create(StandInServer server, EntityType type, Location location) {
        Class<? extends Entity> kind = type.getEntityClass();
        UUID id = UUID.randomUUID();
        // Types whose class is none of the four checked get the lightning interface here; Paper
        // gives each type its own.
        return kind == Monster.class ? new MonsterImpl(server, id, type, location)
                : kind == Animals.class ? new AnimalImpl(server, id, type, location)
                : kind == Item.class ? new ItemImpl(server, id, type, location)
                : kind == Projectile.class ? new ProjectileImpl(server, id, type, location)
                : new LightningImpl(server, id, type, location);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(net.kyori.adventure.identity.Identity source, Component message, net.kyori.adventure.audience.MessageType type) {
        server.print(getName(), StandInServer.plain(message));
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        // Only the first letter of the whole name is uppercased, so CAVE_SPIDER gives "Cave
        // spider"; Paper uses the custom name or the translated type name.
        String name = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public boolean hasPermission(String name) {
        // Ignores the name and is always false here; Paper also consults attachments and each
        // permission's default.
        return isOp();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of an entity");
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (!passengers.isEmpty() || removed) {
            return false;
        }
        if (vehicle != null) {
            vehicle.removePassenger(this);
        }
        moveTo(location);
        return true;
    }

    void moveTo(Location to) {
        ((StandInWorld) getWorld()).entities.remove(this);
        location = to.clone();
        ((StandInWorld) getWorld()).entities.add(this);
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public void remove() {
        removed = true;
        eject();
        if (vehicle != null) {
            vehicle.removePassenger(this);
        }
        ((StandInWorld) getWorld()).entities.remove(this);
    }

    @Override
    public boolean isDead() {
        return dead || removed;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        StandInEntity rider = (StandInEntity) passenger;
        // Riding itself gives false here, where Paper throws IllegalArgumentException; no mount
        // event is fired either.
        if (rider == this || rider.vehicle == this) {
            return false;
        }
        if (rider.vehicle != null) {
            rider.vehicle.removePassenger(rider);
        }
        rider.vehicle = this;
        return passengers.add(rider);
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        ((StandInEntity) passenger).vehicle = null;
        return passengers.remove(passenger);
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) {
            return false;
        }
        getPassengers().forEach(this::removePassenger);
        return true;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public void setVisualFire(boolean fire) {
        // nothing in the stand-in shows visual fire
    }

    @Override
    public Component customName() {
        // Fixed null here; Paper returns the custom name when one is set.
        return null;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setGlowing(boolean flag) {
        this.glowing = flag;
    }

    @Override
    public Vector getVelocity() {
        return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
    }

    // Living entities

    public double getHealth() {
        return Math.min(health, getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
    }

    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + max);
        }
        this.health = health;
        if (health == 0 && !isDead()) {
            die();
        }
    }

    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount);
        if (event.callEvent()) {
            hurt(event.getDamage(), null);
        }
    }

    public void damage(double amount, Entity source) {
        EntityDamageEvent.DamageCause cause = source instanceof Projectile ? EntityDamageEvent.DamageCause.PROJECTILE : EntityDamageEvent.DamageCause.ENTITY_ATTACK;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, cause, amount);
        if (event.callEvent()) {
            hurt(event.getDamage(), source instanceof Projectile projectile ? projectile.getShooter() : source);
        }
    }

    private void hurt(double amount, Object source) {
        if (isDead()) {
            return;
        }
        lastDamage = amount;
        if (source instanceof Player player) {
            killer = player;
        }
        // Damage is subtracted whole, without the armour, resistance and invulnerability ticks
        // Paper applies.
        health = Math.max(0, getHealth() - amount);
        if (health == 0) {
            die();
        }
    }

    void die() {
        // No death event fires and nothing drops here; Paper fires EntityDeathEvent first.
        dead = true;
        remove();
    }

    public double getLastDamage() {
        return lastDamage;
    }

    public Player getKiller() {
        return killer;
    }

    public StandInPlayerInventory getEquipment() {
        return equipment;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        if (attribute.name().startsWith("PLAYER_") && !(this instanceof Player)) {
            return null;
        }
        // Every entity gets every generic attribute, max health 10 for animals; Paper returns null
        // for attributes a type lacks and uses per-type values.
        double base = attribute == Attribute.GENERIC_MAX_HEALTH && this instanceof Animals ? 10 : attribute.defaultValue();
        return attributes.computeIfAbsent(attribute, key -> new Instance(base));
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // Replaces any effect of the type outright and fires no event; Paper keeps a stronger
        // existing effect and fires EntityPotionEffectEvent.
        potions.put(effect.getType(), effect);
        potionEnds.put(effect.getType(), effect.getDuration() < 0 ? Long.MAX_VALUE : server.scheduler.currentTick + effect.getDuration());
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return getPotionEffect(type) != null;
    }

    private PotionEffect getPotionEffect(PotionEffectType type) {
        PotionEffect effect = potions.get(type);
        if (effect == null || potionEnds.get(type) <= server.scheduler.currentTick) {
            return null;
        }
        long end = potionEnds.get(type);
        int remaining = end == Long.MAX_VALUE ? -1 : (int) (end - server.scheduler.currentTick);
        return new PotionEffect(type, remaining, effect.getAmplifier(), effect.isAmbient(), effect.hasParticles());
    }

    public void removePotionEffect(PotionEffectType type) {
        potions.remove(type);
        potionEnds.remove(type);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "}";
    }

    private static final class Instance implements AttributeInstance {
        private double base;

        Instance(double base) {
            this.base = base;
        }

        @Override
        public double getBaseValue() {
            return base;
        }

        @Override
        public void setBaseValue(double value) {
            this.base = value;
        }

        @Override
        public double getValue() {
            // No modifiers here, so value equals base; Paper adds the instance's modifiers.
            return base;
        }
    }

    static final class MonsterImpl extends StandInEntity implements Monster {
        Entity target;

        MonsterImpl(StandInServer server, UUID uuid, EntityType type, Location location) {
            super(server, uuid, type, location);
        }
    }

    static final class AnimalImpl extends StandInEntity implements Animals {
        AnimalImpl(StandInServer server, UUID uuid, EntityType type, Location location) {
            super(server, uuid, type, location);
        }
    }

    static final class LightningImpl extends StandInEntity implements LightningStrike {
        LightningImpl(StandInServer server, UUID uuid, EntityType type, Location location) {
            super(server, uuid, type, location);
        }
    }

    static final class ItemImpl extends StandInEntity implements Item {
        ItemImpl(StandInServer server, UUID uuid, EntityType type, Location location) {
            super(server, uuid, type, location);
        }
    }

    static final class ProjectileImpl extends StandInEntity implements Projectile {
        ProjectileImpl(StandInServer server, UUID uuid, EntityType type, Location location) {
            super(server, uuid, type, location);
        }

        @Override
        public ProjectileSource getShooter() {
            // Fixed null here, so a projectile hit never records a killer; Paper returns the
            // shooter.
            return null;
        }
    }
}
