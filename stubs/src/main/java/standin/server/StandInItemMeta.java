// Stand-in game server: item meta (every meta is Damageable, as in the game; containers also carry a block state).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInItemMeta implements Damageable, Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;
    private Integer maxDamage;
    private DataContainer data = new DataContainer();

    /**
     * Only these three materials get block-state meta here, and every other material gets this
     * plain meta; in Paper many more block items, such as furnaces, hoppers and dyed shulker
     * boxes, get block-state meta, and items like books or heads get their own meta types.
     */
    public static ItemMeta of(Material type) {
        return type == Material.CHEST || type == Material.BARREL || type == Material.SHULKER_BOX
                ? new StateMeta(type) : new StandInItemMeta();
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        return enchants.getOrDefault(ench, 0);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
            return false;
        }
        return !Objects.equals(enchants.put(ench, level), level);
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean hasMaxDamage() {
        return maxDamage != null;
    }

    @Override
    public int getMaxDamage() {
        if (maxDamage == null) {
            throw new IllegalStateException("We don't have max_damage! Check hasMaxDamage first!");
        }
        return maxDamage;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        this.maxDamage = maxDamage;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = new DataContainer();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInItemMeta o && getClass() == o.getClass() && Objects.equals(displayName, o.displayName)
                && Objects.equals(lore, o.lore) && enchants.equals(o.enchants) && damage == o.damage
                && Objects.equals(maxDamage, o.maxDamage) && data.values.equals(o.data.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, damage, maxDamage, data.values);
    }

    @Override
    public String toString() {
        return "meta{name=" + displayName + ", enchants=" + enchants + ", damage=" + damage + "}";
    }

    static class StateMeta extends StandInItemMeta implements BlockStateMeta {
        private final Material type;
        private StandInContainer state;

        StateMeta(Material type) {
            this.type = type;
        }

        @Override
        public BlockState getBlockState() {
            StandInContainer copy = new StandInContainer(type);
            if (state != null) {
                copy.getInventory().setContents(state.getInventory().getContents());
            }
            return copy;
        }

        @Override
        public void setBlockState(BlockState blockState) {
            state = new StandInContainer(type);
            state.getInventory().setContents(((StandInContainer) blockState).getInventory().getContents());
        }

        @Override
        public StateMeta clone() {
            StateMeta copy = (StateMeta) super.clone();
            if (state != null) {
                copy.setBlockState(state);
            }
            return copy;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && obj instanceof StateMeta o && type == o.type
                    && java.util.Arrays.equals(contents(), o.contents());
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        private Object[] contents() {
            return state == null ? new Object[0] : state.getInventory().getContents();
        }
    }

    /**
     * Values are stored as given, and the type argument serves only as a class check on the
     * complex type; Paper converts each value through the type to a primitive tag and back,
     * rejects a null value, and has() and get() compare the primitive type, so two types sharing
     * one primitive read each other's values there but not here.
     */
    static class DataContainer implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key);
            if (value != null && !type.getComplexType().isInstance(value)) {
                throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                        + ") cannot store " + type.getComplexType().getSimpleName());
            }
            return type.getComplexType().cast(value);
        }

        @Override
        public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
            C value = has(key, type) ? get(key, type) : null;
            return value == null ? defaultValue : value;
        }

        @Override
        public void remove(NamespacedKey key) {
            values.remove(key);
        }
    }
}
